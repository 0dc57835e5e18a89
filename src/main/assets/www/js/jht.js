/*
 * 页面调用 JhtCordovaPluginBridge 的脚本: the bridge is reached through cordova.exec (cordova.js, from
 * the cordova-android 10.1.1 npm package, is loaded before this script), plus the GET requests the
 * pages make to the app's server.
 */
var jht = (function () {
	var to = [];
	// the app's serverUrl string resource (res/values/strings.xml)
	var server = 'http://127.0.0.1:8080';
	var labels = { serviceId: '服务编号', title: '标题', userid: '用户编号', userId: '用户编号',
		patientPortraintId: '就诊人编号', medicalRecordId: '记录编号', freeClinic: '义诊', serviceState: '服务状态',
		name: '姓名', orderid: '预约单号', contactName: '联系人', contactPhone: '联系电话' };

	// deviceready listeners added after the event still run, so calls made at load wait for the bridge
	function exec(action, args, ok, fail) {
		document.addEventListener('deviceready', function () {
			cordova.exec(ok || function () {}, fail || toast, 'JhtCordovaPluginBridge', action, args);
		}, false);
	}

	function toast(msg) {
		exec('showToast', [msg, 0]);
	}

	function esc(s) {
		return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;');
	}

	// lines of text, or 暂无数据 when there are none
	function lines(id, texts) {
		var h = '';
		for (var i = 0; i < texts.length; i++)
			h += '<p>' + esc(texts[i]) + '</p>';
		document.getElementById(id).innerHTML = h || '<p>暂无数据</p>';
	}

	// one button per [text, gotoPage argument]
	function links(id, items) {
		var h = '';
		for (var i = 0; i < items.length; i++) {
			to.push(items[i][1]);
			h += '<p><button onclick="jht.go(jht.to[' + (to.length - 1) + '])">' + esc(items[i][0]) + '</button></p>';
		}
		document.getElementById(id).innerHTML = h || '<p>暂无数据</p>';
	}

	return {
		to: to,
		esc: esc,
		lines: lines,
		links: links,
		toast: toast,
		go: function (page) {
			exec('gotoPage', [page]);
		},
		// the page's params: getParams under the name the bridge keys the page by
		params: function (pageName, cb) {
			exec('getParams', [pageName], function (s) {
				var p = s ? JSON.parse(s) : {};
				var t = [];
				for (var k in labels)
					if (k in p)
						t.push(labels[k] + '：' + (p[k] == null ? '' : p[k]));
				lines('params', t);
				cb(p);
			});
		},
		// GET from the app's server; the reply when jht_error_code is 0, else a toast
		get: function (path, query, ok) {
			var q = [], x = new XMLHttpRequest();
			for (var k in query)
				q.push(k + '=' + encodeURIComponent(query[k]));
			x.open('GET', server + path + '?' + q.join('&'));
			x.onload = function () {
				var r = JSON.parse(x.responseText);
				if (r.jht_error_code == 0)
					ok(r);
				else
					toast(r.jht_error_msg);
			};
			x.onerror = function () {
				toast('网络连接失败或服务器异常');
			};
			x.send();
		}
	};
})();

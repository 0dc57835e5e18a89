/*
 * 页面调用 JhtCordovaPluginBridge 的最小脚本。cordova.js is not shipped in the cordova-android
 * AAR, so this script is our own: it speaks only the part of Cordova's exec protocol that the pages
 * need (the gap_init prompt for the bridge secret, _cordovaNative.exec, and
 * cordova.callbackFromNative for results that come later, such as the date picked), plus the GET
 * requests the pages make to the app's server.
 */
var jht = (function () {
	var secret = +prompt('', 'gap_init:3'), calls = {}, n = 0, to = [];
	// the app's serverUrl string resource (res/values/strings.xml)
	var server = 'http://127.0.0.1:8080';
	var labels = { serviceId: '服务编号', title: '标题', userid: '用户编号', userId: '用户编号',
		patientPortraintId: '就诊人编号', medicalRecordId: '记录编号', freeClinic: '义诊', serviceState: '服务状态',
		name: '姓名', orderid: '预约单号', contactName: '联系人', contactPhone: '联系电话' };

	window.cordova = {
		callbackFromNative: function (id, ok, status, args, keep) {
			var c = calls[id];
			if (!c) return;
			if (!keep) delete calls[id];
			(ok ? c.ok : c.fail)(args[0]);
		}
	};

	function exec(action, args, ok, fail) {
		var id = 'JhtCordovaPluginBridge' + (++n);
		calls[id] = { ok: ok || function () {}, fail: fail || toast };
		var m = _cordovaNative.exec(secret, 'JhtCordovaPluginBridge', action, id, JSON.stringify(args));
		// results that are already there come back from exec() as "<length> <message>" frames
		while (m) {
			var sp = m.indexOf(' '), len = +m.slice(0, sp), f = m.substr(sp + 1, len);
			m = m.slice(sp + 1 + len);
			var a = f.indexOf(' ', 2), b = f.indexOf(' ', a + 1), p = f.slice(b + 1), k = p.charAt(0);
			cordova.callbackFromNative(f.slice(a + 1, b), f.charAt(0) == 'S', +f.slice(2, a),
				[k == 's' ? p.slice(1) : k == 'N' ? null : JSON.parse(p)], f.charAt(1) == '1');
		}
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

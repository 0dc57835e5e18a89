/*
 * Shares a link with title, summary, target URL, image URL and app name to QQ through the Tencent
 * SDK. The constructor creates the Tencent instance, and toShareQQ fills the request bundle and
 * reports the outcome as a toast.
 */
package com.bravitor.main.share;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.canson.utils.QLToastUtils;

public class QQShareFriends {

    private static final String appId = "YOUR_QQ_APP_ID";
    private static final String appKey = "YOUR_QQ_APP_KEY";
    private static final String SCOPE = "get_simple_userinfo";
    private Activity activity;
    private Handler handler;

    public QQShareFriends(Activity context, Handler handler) {
        this.activity = context;
        this.handler = handler;
        // A new Tencent instance is made for each QQShareFriends object, using the application
        // context.
        mTencent = Tencent.createInstance(appId, activity.getApplicationContext());
    }

    public Tencent mTencent;

    public void toShareQQ(String title, String summary, String url, String imgurl, String sitename) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 2);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imgurl);
        params.putString("appName", sitename);
        params.putInt("cflag", 2);
        // Only errors and success are overridden; a cancel falls through to the empty base method
        // and shows nothing.
        mTencent.shareToQQ(activity, params, new BaseUiListener() {

            @Override
            public void onError(UiError error) {
                // Error code -6 gets the "QQ client not installed" toast; any other error shows
                // its message, detail and code.
                if (error.errorCode == -6) {
                    QLToastUtils.showToast(activity, "未安装手机QQ客户端");
                } else {
                    QLToastUtils.showToast(activity, "errorMsg:" + error.errorMessage + "errorDetail:"
                            + error.errorDetail + " errorCode=" + error.errorCode);
                }


            }

            @Override
            public void onComplete(Object response) {
                QLToastUtils.showToast(activity, "分享成功");
            }
        });
    }

    /**
     * Empty base callbacks let the share call override only the results it reacts to.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(UiError error) {

        }

        @Override
        public void onComplete(Object response) {

        }

    }
}

/*
 * Shows a dialog pinned to the bottom edge at full screen width, with one button per share target.
 * Every click routes to one share path and then dismisses the dialog. The WeChat paths check that
 * WeChat is installed, load the picture, and then call WXShareUtil.webShare. QQ goes through
 * QQShareFriends with the app name, and both Weibo paths post the title and URL as one text.
 */
package com.bravitor.main.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.bravitor.main.R;
import com.bravitor.share.weibo.SinaWeibo;
import com.bravitor.share.weibo.TencentWeibo;

import org.canson.utils.QLToastUtils;
import org.canson.view.image.QLAsyncImage;
import org.canson.view.imageloader.ImageLoader;

/**
 * Bottom sheet that shares a link with title, summary and picture to WeChat, QQ or Weibo. The context must be
 * an Activity, because the constructor casts it.
 */
public class ShareDialog extends Dialog {

    private Activity context;
    private OnCustomDialogListener customDialogListener;
    private ImageLoader mLoader;
    private String title;
    private String summary;
    private String picurl;
    private String url;

    /**
     * Title, summary, picture URL and link are kept for whichever target is tapped later.
     */
    public ShareDialog(Context context, String title, String summary, String picurl, String url, final OnCustomDialogListener customDialogListener) {
        super(context);
        this.context = (Activity) context;
        this.customDialogListener = customDialogListener;
        mLoader = new ImageLoader(context);
        this.title = title;
        this.summary = summary;
        this.picurl = picurl;
        this.url = url;
    }


    public interface OnCustomDialogListener {
        public void back();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog);


        // This button matches no case in the listener, so tapping it only reaches the final
        // dismiss.
        Button clickBtn = (Button) findViewById(R.id.button);
        clickBtn.setOnClickListener(clickListener);
        findViewById(R.id.share_weixin).setOnClickListener(clickListener);
        findViewById(R.id.share_friends).setOnClickListener(clickListener);
        findViewById(R.id.share_qq).setOnClickListener(clickListener);
        findViewById(R.id.share_sina).setOnClickListener(clickListener);
        findViewById(R.id.share_tencent).setOnClickListener(clickListener);
        // The window width is set to the display's width, so the sheet spans the screen.
        WindowManager m = context.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();    //宽度设置为屏幕
        getWindow().setAttributes(p);     //设置生效
        getWindow().setGravity(Gravity.BOTTOM);
        //去掉内边距，保证按钮可以水平满屏
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        //设置显示动画
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);


    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_weixin:
                    // Without WeChat installed only a toast is shown, and the dialog still closes.
                    if (!WXShareUtil.getWXAPI(context).isWXAppInstalled()) {
                        QLToastUtils.showToast(context, "未安装微信客户端！");
                    } else {
                        // The share is sent from the load callback with the loaded bitmap rather
                        // than here; the dialog's dismiss below does not wait for it.
                        new QLAsyncImage(context).loadImage(picurl, new QLAsyncImage.ImageCallback() {
                            @Override
                            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                                // The last argument 0 makes webShare send to a single chat
                                // (WXSceneSession).
                                WXShareUtil.webShare(context, title,
                                        summary, bitmap, url, 0, 0);
                            }
                        });
                    }
                    break;
                case R.id.share_friends:
                    if (!WXShareUtil.getWXAPI(context).isWXAppInstalled()) {
                        QLToastUtils.showToast(context, "未安装微信客户端！");
                    } else {
                        new QLAsyncImage(context).loadImage(picurl, new QLAsyncImage.ImageCallback() {
                            @Override
                            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                                // Flag 1 makes webShare post to the timeline instead of a single
                                // chat.
                                WXShareUtil.webShare(context, title,
                                        summary, bitmap, url, 0, 1);
                            }
                        });
                    }
                    break;
                case R.id.share_qq:
                    // Passing a null handler is harmless, because QQShareFriends only stores it.
                    new QQShareFriends(context, null).toShareQQ(title, summary, url, picurl, context.getString(R.string.app_name));
                    break;
                case R.id.share_sina:
                    // The text joins title and link with one space; title "Hi" and link u give "Hi
                    // u".
                    SinaWeibo.toShare(context, title + " " + url, picurl);
                    break;
                case R.id.share_tencent:
                    TencentWeibo.shareWeibo(context, title + " " + url, picurl);
                    break;
                default:
                    break;

            }
            // Runs after every branch, including the plain button and unknown ids, so any tap
            // closes the dialog.
            dismiss();
        }
    };

}

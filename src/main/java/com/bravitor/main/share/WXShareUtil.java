/*
 * Static helpers around the WeChat SDK, all sharing one lazily created IWXAPI in wxApi.
 * registerApp creates that instance if needed and registers the app id. shareText and webShare
 * each check the network, register, build a message and send it through wxApi, so registration
 * always comes before sendReq. Bitmap2Bytes shrinks a picture until its PNG bytes fit a size
 * limit. setTransaction stores an incoming bundle that getTransaction later parses, so it must be
 * called first.
 */
package com.bravitor.main.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.bravitor.main.R;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.canson.utils.NetworkUtil;
import org.canson.utils.QLToastUtils;

public class WXShareUtil {

    public interface IGetShareDataListener {
        /**
         * 返回分享所需的数据是否已获取到.
         */
        public boolean getDataDone();
    }


    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Shared by every method; sendReq in the share methods relies on registerApp having set it.
     */
    private static IWXAPI wxApi;
    /**
     * Held only between setTransaction and getTransaction.
     */
    private static Bundle bundle;

    /**
     * 获取微信核心API
     *
     * @param context
     */
    public static IWXAPI getWXAPI(Context context) {
        // Created lazily and reused. Like registerApp it keeps the application context, so the
        // shared instance holds no activity.
        if (wxApi == null) {
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID, true);
        }
        return wxApi;
    }

    /**
     * 将该app注册到微信
     *
     * @param context
     */
    public static void registerApp(Context context) {
        // Same lazy creation as getWXAPI, so whichever runs first makes the one instance that both
        // reuse.
        if (wxApi == null) {
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID, true);
        }

        // 将该app注册到微信
        wxApi.registerApp(WX_APP_ID);
    }

    /**
     * 注销app注册.
     */
    public static void unregisterApp() {
        // A no-op if the instance was never made; the instance itself is kept after unregistering.
        if (wxApi != null) {
            wxApi.unregisterApp();
        }
    }

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        if (bm == null) {
            return null;
        }
        byte[] result = null;
        Log.e("", "-=-=-=-=-=-=-=-=-=-=-=-=-=Bitmap2Bytes()");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 90 here.
        bm.compress(Bitmap.CompressFormat.PNG, 90, baos);
        result = baos.toByteArray();
        // 超过大小时缩小到3/4后重新压缩
        if (result.length > 72 * 512) {
            int h = bm.getWidth() * 3 / 4;
            Bitmap bitmap = Bitmap.createScaledBitmap(bm, h, h, true);
            // The caller's bitmap is recycled whenever it is too large, so it must not be used
            // after this call.
            bm.recycle();
            result = Bitmap2Bytes(bitmap);
        }
        return result;
    }

    private static String buildTransaction(String type) {
        // For "text" this gives "text" followed by the current time in milliseconds; null gives
        // the bare millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 分享文本.
     *
     * @param context
     * @param text
     */
    public static void shareText(Context context, String text, int SceneTime) {
        // Without a connection only a toast is shown and nothing is sent.
        if (!(NetworkUtil.isNetworkConnectivity(context))) {
            QLToastUtils.showToast(context, "请检测网络！");
        } else {
            // 将该app注册到微信
            registerApp(context);

            // 初始化一个WXTextObject对象
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;

            // 用WXTextObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = text;

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
            req.message = msg;
            // Here 0 means the timeline and any other value a single chat, which is the reverse of
            // webShare's flag.
            if (SceneTime == 0)
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            else
                req.scene = SendMessageToWX.Req.WXSceneSession;

            // 调用api接口发送数据到微信
            wxApi.sendReq(req);
        }
    }

    /**
     * 分享网页
     *
     * @param context
     * @param summary
     * @param bm
     * @param url
     */
    public static void webShare(Context context, String title, String summary, Bitmap bm, String url, int SceneTime, int flag) {
        if (!(NetworkUtil.isNetworkConnectivity(context))) {
            QLToastUtils.showToast(context, "请检测网络！");
        } else {
            registerApp(context);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = summary;
            if (bm != null) {
                // The thumbnail is a fixed 100 x 100 copy, and the caller's bitmap is recycled
                // afterwards.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bm, 100, 100, true);
                bm.recycle();
                msg.setThumbImage(thumbBmp);
            } else {
                // With no picture the app logo becomes the thumbnail, so a message never lacks
                // one.
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
                msg.setThumbImage(thumb);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Uses the bare millisecond time instead of buildTransaction, so it has no type
            // prefix.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // flag 0 sends to a single chat; any other value posts to the timeline.
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        }
    }

    public static void setTransaction(Bundle bund) {
        bundle = bund;
    }

    public static String getTransaction() {
        // Reads the bundle saved by setTransaction, which must have been called before this.
        GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
        return req.transaction;
    }

}

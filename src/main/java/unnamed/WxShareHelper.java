/*
 * Shares a web page link to a WeChat chat or to the timeline through the WeChat Open SDK.
 * showShareDialog first checks that the installed app supports timeline sharing, then lets the
 * user choose a target. Each choice starts a background thread that obtains a registered IWXAPI,
 * downloads the icon, scales it into a 120x120 PNG thumbnail and sends a SendMessageToWX request.
 * Failures at every stage are caught, logged or silently end the share, and callers get no result
 * back.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WxShareHelper {
    private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    /**
     * The lowest getWXAppSupportAPI value at which the installed app accepts timeline shares. It
     * is compared in both showShareDialog and shareToTimeline.
     */
    public static final int WX_TIMELINE_API_LEVEL = Build.TIMELINE_SUPPORTED_SDK_INT;

    /**
     * 获得已注册的IWXAPI
     */
    public static IWXAPI getWxApi(Context context) {
        return createWxApi(context, true);
    }

    /**
     * 创建IWXAPI
     * @param register true 时不带 appId 创建后再注册 appId，注册失败返回 null；false 时以 appId 创建且不注册
     * @return IWXAPI 实例，失败时为 null
     */
    public static IWXAPI createWxApi(Context context, boolean register) {
        // With register true, the API is created without an app ID and registerApp supplies it. If
        // registerApp returns false, the method returns null.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, register ? null : WX_APP_ID);
        if (wxApi!=null) {
            if (!register) {
                return wxApi;
            }
            if (wxApi.registerApp(WX_APP_ID)) {
                return wxApi;
            }
        }
        return null;
    }

    /**
     * Opens a network connection for the icon, so it must run off the Android main thread, where
     * network I/O throws NetworkOnMainThreadException. A null wxApi makes it a no-op.
     */
    static void sendWebpage(IWXAPI wxApi, String icon, String shareUrl, String shareTitle, String shareDesc, boolean toTimeline) {
        if (wxApi != null) {
            try {
                WXWebpageObject wxWebpageObject = new WXWebpageObject();
                wxWebpageObject.webpageUrl = shareUrl;
                WXMediaMessage message = new WXMediaMessage(wxWebpageObject);
                message.title = shareTitle;
                message.description = shareDesc;
                // Without the icon the page is still shared, with no thumbnail.
                try {
                    InputStream iconStream = new URL(icon).openStream();
                    Bitmap thumb = BitmapFactory.decodeStream(iconStream);
                    iconStream.close();
                    // The decoded bitmap is recycled once scaled, and bitmapToThumb recycles the
                    // scaled copy, so neither may be used afterwards.
                    Bitmap bmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
                    thumb.recycle();
                    message.thumbData = WxShareHelper.bitmapToThumb(bmp, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction string links the app's response to this request; the millisecond
                // time keeps successive shares distinct.
                req.transaction = "webpage" + System.currentTimeMillis();
                req.message = message;
                if (toTimeline) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                }
                wxApi.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showShareDialog(final Context context, final String iconUrl, final String url, final String title, final String desc) {
        IWXAPI wxApi = getWxApi(context);
        // If the app is missing, registration fails or the app is too old for timeline shares, no
        // dialog appears and nothing is reported.
        if (wxApi != null && wxApi.getWXAppSupportAPI() >= WxShareHelper.WX_TIMELINE_API_LEVEL) {
            final String[] items = { "分享给好友", "分享给朋友圈" };
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("请选择");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index into items: 0 sends the link to a chat, 1 posts it to the
                    // timeline.
                    if (which == 0) {
                        WxShareHelper.shareToFriend(context, iconUrl, url, title, desc);
                    } else if (which == 1) {
                        WxShareHelper.shareToTimeline(context, iconUrl, url, title, desc);
                    }
                }
            });
            builder.show();
        }
    }

    public static void shareToFriend(final Context context, final String iconUrl, final String url, final String title, final String desc) {
        new Thread() {
            public void run() {
                IWXAPI wxApi = getWxApi(context);
                if (wxApi != null) {
                    sendWebpage(wxApi, iconUrl, url, title, desc, false);
                }
            }
        }.start();
    }

    public static void shareToTimeline(final Context context, final String iconUrl, final String url, final String title, final String desc) {
        new Thread() {
            public void run() {
                IWXAPI wxApi = getWxApi(context);
                // The support level is checked again because shareToTimeline can be called
                // directly, without going through the dialog's check.
                if (wxApi != null && wxApi.getWXAppSupportAPI() >= WxShareHelper.WX_TIMELINE_API_LEVEL) {
                    sendWebpage(wxApi, iconUrl, url, title, desc, true);
                }
            }
        }.start();
    }

    private static byte[] bitmapToThumb(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect. With recycle true, the
        // bitmap is freed after compressing and the caller must not reuse it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

}

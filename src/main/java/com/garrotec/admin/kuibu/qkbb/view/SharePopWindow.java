/*
 * Shows a popup at the bottom of the screen with two WeChat share targets and a cancel entry, and
 * sends a webpage share request through the WeChat API. The constructor registers the app, takes
 * the process-wide Volley queue, stores the share content and immediately shows the popup over the
 * given view. Choosing a target calls shareToWeb. When imageName is set, it downloads the
 * thumbnail with Volley and sends from the response callback; when imageName is null, it uses a
 * bundled logo and sends at once. Both paths build the same message, and a boolean flag picks chat
 * session or timeline as the scene.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.funcation.BitmapHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.xutils.common.util.LogUtil;

public class SharePopWindow {

    private Context mContext;
    private View view;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    private RequestQueue mQueue;

    private static RequestQueue sQueue;

    /**
     * The queue is created once, lazily, from the application context so it does not keep an
     * activity alive. The method is synchronized so that two first calls at the same moment still
     * create only one queue.
     */
    private static synchronized RequestQueue sharedQueue(Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sQueue;
    }

    private String imageName;
    private String webPageUrl;
    private String title;
    private String description;

    public SharePopWindow(Context context, String imageName, String webPageUrl, String title, String description, View view) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        mQueue = sharedQueue(context);
        mContext = context;
        this.imageName = imageName;
        this.webPageUrl = webPageUrl;
        this.title = title;
        this.description = description;
        this.view = view;
        // Any exception from inflating or showing the popup is printed and swallowed, so the
        // caller still gets an object even when no popup appeared.
        try{
            showfxPopupWindow(view);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void showfxPopupWindow (View view) throws Exception {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.found_share_popwindow, null);
        TextView sharetofriend = (TextView)contentView.findViewById(R.id.tv_share_popwindow_friend);
        TextView sharetoweixinfriend = (TextView)contentView.findViewById(R.id.tv_share_popwindow_weixinfriend);
        TextView cancel = (TextView)contentView.findViewById(R.id.tv_share_popwindow_cancel);
        LinearLayout layout = (LinearLayout)contentView.findViewById(R.id.ll_popwindow_bg);

        //设置PopupWindow的View
        final PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // This label passes false, which sends to the timeline, and the one below passes true for
        // a chat session. Each dismisses the popup right after starting the share, so in the
        // download path the request is sent after the popup has closed.
        sharetofriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeb(false);
                popupWindow.dismiss();
            }
        });
        sharetoweixinfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeb(true);
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Returning false passes every touch on to the popup's normal handling; the listener only
        // logs.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("sharepop", "onTouch : ");
                return false;
            }
        });

        // A background drawable, here a transparent colour, lets a focusable PopupWindow close on
        // an outside touch on older platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void shareToWeb(final boolean isfriend) {
        new OSShelp(mContext);
        if (imageName != null) {
            // Width and height limits of 0 make Volley decode the image at full size, in RGB_565.
            // The listener runs later, so it reads the title, description and URL fields as they
            // are when the response arrives.
            ImageRequest imageRequest = new ImageRequest(imageName, new com.android.volley.Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = webPageUrl;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = description;
                    Bitmap imageBitmap = BitmapHelper.getBitmapByBytes(Util.bmpToByteArray(response, true));
                    msg.thumbData = Util.bmpToByteArray(imageBitmap, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    LogUtil.e(isfriend + "");
                    // True selects WXSceneSession, a single chat; false selects WXSceneTimeline.
                    req.scene = isfriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    api.sendReq(req);
                }
            }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // When the thumbnail fails to load, no share request is sent; the user only
                    // sees a short toast.
                    Log.e("sharepop", "thumbnail load failed", error);
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                }
            });
            mQueue.add(imageRequest);
        } else {
            // With no image URL, the bundled logo is decoded on the calling thread and the same
            // message is built and sent straight away.
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webPageUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.kuibulogo);
            msg.description = description;
            Bitmap imageBitmap = BitmapHelper.getBitmapByBytes(Util.bmpToByteArray(bitmap, true));
            msg.thumbData = Util.bmpToByteArray(imageBitmap, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            LogUtil.e(isfriend + "");
            req.scene = isfriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }

    private String buildTransaction(final String type) {
        // The type is followed by the current milliseconds, so "webpage" at millisecond 1234 gives
        // "webpage1234", and a null type gives only the digits. Two calls in the same millisecond
        // produce the same string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


}

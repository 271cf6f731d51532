package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridView;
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
import com.garrotec.admin.kuibu.qkbb.JavaBean.GroupFriend;
import com.garrotec.admin.kuibu.qkbb.adapter.GameFriendsAdapter;
import com.garrotec.admin.kuibu.qkbb.adapter.GroupListAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.BitmapHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.Util;
import com.garrotec.admin.kuibu.qkbb.view.CustomProgressDialog;
import com.garrotec.admin.kuibu.qkbb.view.LockWindow;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.xutils.common.util.LogUtil;

public class GameInfomation extends Activity {
 private CustomProgressDialog progressDialog;
 private WebView webView;
 private GridView  gridView;
 private GameFriendsAdapter adapter;
 private Button button;
 private String roadid;
 private String roadname;
 private String imageName;
 private String detailurl;
 private String description;
 private TitleBarView titlevarview;
 private List<GroupFriend>list;
 private String TAG="GameInfomation";
 private JSONArray frinedinformations;
 /**
  * From the Intent, default 10; only the value 20 switches joining to the LockWindow dialog.
  */
 private int ispublic;
 private String starttime;
 private Handler handler;
 private String user_token;
 /**
  * Used both to create the WeChat API object and to register the app with it.
  */
 private static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
 private IWXAPI api;
 /**
  * Volley queue created in onCreate and used only for share thumbnail requests; stopped in
  * onDestroy.
  */
 private  RequestQueue mQueue;
 private int steplength;
 private int roadsteplenth;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued image requests are not run after the
        // activity is gone.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_game_infomation);

  api = WXAPIFactory.createWXAPI(this,
          APP_ID, true);
  api.registerApp(APP_ID);
  mQueue = Volley.newRequestQueue(this);

  progressDialog= CustomProgressDialog.createDialog(this);
  handler=new Handler(){
   @Override
   public void handleMessage(Message msg) {
    super.handleMessage(msg);
    if(msg.what==0){
    }
   }
  };
  init();

 }



 public void init(){
  list=new ArrayList<GroupFriend>();
  Intent intent=getIntent();
  roadid=intent.getStringExtra("roadid");
  roadname=intent.getStringExtra("roadname");
  imageName=intent.getStringExtra("imagename");
  detailurl=intent.getStringExtra("detailurl");
  description=intent.getStringExtra("description");
  starttime=intent.getStringExtra("starttime");
  ispublic=intent.getIntExtra("ispublic",10);
  // Default 75 when the extra is missing; forwarded unchanged to LockWindow, Join and LookThisWay.
  steplength=intent.getIntExtra("steplength",75);
  Log.e(TAG, "init: " + detailurl);
    roadsteplenth=intent.getIntExtra("roadsteplenth",0);
  titlevarview=(TitleBarView)findViewById(R.id.game_info_titlebarview);
  titlevarview.setCenterTexiView(roadname);
  titlevarview.settextColor( Color.GRAY);
  titlevarview.setLeftButton(R.mipmap.fanhui_04);
  titlevarview.setRightButton("分享");
  // Exceptions from building or showing the popup are caught and only printed, so a share failure
  // never crashes the activity.
  titlevarview.setRightButtonClick(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
       try {
           showfxPopupWindow(v);
       } catch (Exception e) {
           e.printStackTrace();
       }




   }
    });
  titlevarview.setLeftButtonOnclick(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
   GameInfomation.this.finish();
   }
  });

    user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
   webView=(WebView)findViewById(R.id.game_info_webview);
   WebSettings settings = webView.getSettings();
   // 支持javascript
   settings.setJavaScriptEnabled(true);
   settings.setLoadWithOverviewMode(true);
   settings.setUseWideViewPort(true);
   settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
   settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
   // 缩放控件
    settings.setDisplayZoomControls(true);

   settings.setDomStorageEnabled(true); // 设置适应Html5
    // The t parameter carries the current time in milliseconds, making each load's URL distinct so
    // a cached copy is not reused.
    String url="http://www.walkrace.example/activepage/" + detailurl + ".html" + "?roadid=" + roadid+"&t="+System.currentTimeMillis();

    Log.e(TAG, "init: "+url );
   webView.loadUrl(url);
   // Set after loadUrl; it governs links the page follows, which is where the custom join and
   // preview links come from.
   webView.setWebViewClient(new WebViewClient() {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Log.e(TAG, "shouldOverrideUrlLoading: " + url);
     // Matched exactly; any query or trailing text makes the link do nothing.
     if(url.equals("kuibu://join")){
     GroupListAdapter groupListAdapter=new GroupListAdapter(GameInfomation.this);
     groupListAdapter.setStarttime(starttime);
      groupListAdapter.setRoadname(roadname);
         Log.e(TAG, "shouldOverrideUrlLoading: "+roadname );
      if (ispublic==20){
         String sex=SDCardHelper.loadFileFromSdCard("性别", getApplication());
          // Falls back to "男" when no "性别" value has been saved.
          if(sex==null){
              sex="男";
          }
       LockWindow lockWindow=new LockWindow(GameInfomation.this,sex,roadname,roadid,starttime,steplength,roadsteplenth,GameInfomation.this);
       lockWindow.showDialogs();
      }else {
       // Non-lock path: joins with null first arguments, an empty string and false, plus this
       // activity as the last argument.
       groupListAdapter.Join(null,null,roadname,roadid,false,ispublic,"",steplength,roadsteplenth,GameInfomation.this);
      }

     }
    // Starts LookThisWay with the same road fields it needs to join from there.
    if(url.equals("kuibu://preview")){
    Intent intent=new Intent(GameInfomation.this,LookThisWay.class);
     intent.putExtra("roadid", roadid);
     intent.putExtra("roadname",roadname);
     intent.putExtra("starttime",starttime);
     intent.putExtra("ispublic", ispublic);
     intent.putExtra("steplength",steplength);
     intent.putExtra("roadsteplenth",roadsteplenth);
      startActivity(intent);

    }

     // Returning true for every URL means the WebView never navigates on its own, so links other
     // than the two above are ignored.
     return true;
    }

   });

  }






    /**
     * Inflates the share layout into a focusable popup anchored at the bottom of the screen; each
     * choice dismisses it after acting.
     */
    private void showfxPopupWindow(View view) throws Exception {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.found_share_popwindow, null);
        TextView sharetofriend = (TextView)contentView.findViewById(R.id.tv_share_popwindow_friend);
        TextView sharetoweixinfriend=(TextView)contentView.findViewById(R.id.tv_share_popwindow_weixinfriend);
        TextView cancel=(TextView)contentView.findViewById(R.id.tv_share_popwindow_cancel);
        LinearLayout linearLayout=(LinearLayout)contentView.findViewById(R.id.ll_popwindow_bg);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        sharetofriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first option calls shareToWeb(false), which targets the timeline, and the
                // second calls shareToWeb(true), which targets a chat session.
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
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("tester", "onTouch : ");

                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        // A non-null background lets the PopupWindow handle outside touches and the back key to
        // dismiss itself.
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }




    private void shareToWeb(final boolean isfriend) {
        String url=null;
        OSShelp osshelp=new OSShelp(GameInfomation.this);
        // With no image name nothing is sent and no message is shown, so sharing quietly does
        // nothing.
        if(imageName!=null) {
            url = osshelp.getBitmap(imageName);
            // Max width and height 0 ask Volley for the image at full size, decoded as RGB_565 to
            // halve memory per pixel.
            ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                        WXWebpageObject webpage = new WXWebpageObject();
                        // The shared link points to the road's public page for this roadid, not to
                        // the detailurl page shown in the WebView.
                        webpage.webpageUrl ="http://www.walkrace.example/pagemodel/map/road/road.html?roadid="+roadid;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = roadname;
                        msg.description = description;
                    // The downloaded bitmap goes through Util.bmpToByteArray and
                    // BitmapHelper.getBitmapByBytes, and the result is converted again to bytes
                    // for thumbData.
                    Bitmap bitmap= BitmapHelper.getBitmapByBytes(Util.bmpToByteArray(response,true));
                        msg.thumbData = Util.bmpToByteArray(bitmap, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // Tag "webpage" plus the current milliseconds, so each request gets its
                        // own transaction id.
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        LogUtil.e(isfriend+"");
                        if(isfriend){
                        req.scene = SendMessageToWX.Req.WXSceneSession;}
                        else {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        }
                        api.sendReq(req);


                    }


            }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(GameInfomation.this, "分享失败", Toast.LENGTH_SHORT).show();
                }
            });
            // The listeners above run only after this request completes on the queue, so the share
            // itself is asynchronous.
            mQueue.add(imageRequest);

    }

    }

    private String buildTransaction (final String type) {
        // Appends the current time in milliseconds to the type: "webpage" at 123 ms gives
        // "webpage123"; a null type yields just "123".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}

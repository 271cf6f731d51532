/*
 * Runs the route tab: it lists recommended route games in a paging grid and a banner, builds
 * category tabs that swap a child fragment, shows live step, distance and calorie figures, and
 * shows a bar while a route is being recorded. The first view creation starts three asynchronous
 * GET requests: categories (tabs), recommended games (grid and banner) and the user's joined roads
 * (cache files plus listroad). Joined state is passed through storage: getGameist saves the roads
 * response as "roadjson" and one groupid/instid file per roadid, bodyJson reads "roadjson" to mark
 * games as joined, and the click handlers read the per-road file to open playback. The requests
 * run in parallel, so the first recommend parse may read a "roadjson" left by an earlier run
 * rather than the one being fetched. Step counts come from a local broadcast; recording progress
 * and refresh requests come as EventBus events.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.MyLocationService;
import com.garrotec.admin.kuibu.qkbb.activity.CreatRoute;
import com.garrotec.admin.kuibu.qkbb.activity.GameInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.MyMakeRoad;
import com.garrotec.admin.kuibu.qkbb.activity.PlayBack;
import com.garrotec.admin.kuibu.qkbb.activity.RecordRoute;
import com.garrotec.admin.kuibu.qkbb.activity.SearchRoad;
import com.garrotec.admin.kuibu.qkbb.adapter.RecommendGridViewAdapter;
import com.garrotec.admin.kuibu.qkbb.eventbus.LastRefresh;
import com.garrotec.admin.kuibu.qkbb.eventbus.LocationInfo;
import com.garrotec.admin.kuibu.qkbb.eventbus.LocationPause;
import com.garrotec.admin.kuibu.qkbb.eventbus.Refresh;
import com.garrotec.admin.kuibu.qkbb.funcation.FragmentTabManager;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.NetworkHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.CreateRouteDialog;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;
import com.youth.banner.Banner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import rx.Observable;

public class Route_fragment extends Fragment {
    /**
     * Root view, inflated once and reused, so init runs only on the first onCreateView.
     */
    private View view;
    private FragmentTabManager fragmentTabManager;
    private EditText mEt_search;
    private ImageView mIv_head;
    private RelativeLayout mLl_myroutes;
    private LinearLayout mLl_createroutes;
    private LinearLayout layout;
    private RelativeLayout routeRelative;
    private List<String> icon;
    /**
     * Counts the category tabs filled so far in setTitleName; it is also the value stored as each
     * tab's tag.
     */
    private int index;
    /**
     * Read from the "user_token" storage file and sent as a query parameter on every request.
     */
    private String user_token;
    /**
     * namelist, categoryid, icon and tagList are parallel lists filled by getTitlename, one entry
     * per category in response order, so one index addresses all four.
     */
    private List<String> namelist;
    public List<String> categoryid;
    private Fragment fragment;
    private TitleBarView titleBarView;
    private PullToRefreshGridView gridView;
    private RecommendGridViewAdapter adapter;
    /**
     * Grid items from the games array; page 1 replaces them and later pages append.
     */
    public List<Game> listbody;
    /**
     * Banner items from the banners array; bodyJson clears this list on every successful parse.
     */
    public List<Game> listhead;
    /**
     * The user's joined roads from getGameist, passed to the search screen.
     */
    public List<Game> listroad;
    private List<String> tagList;
    private TextView mTv_steps, mTv_mileage, mTv_hot;
    /**
     * Page number of the recommend request: reset to 1 on resume or pull-down, and incremented on
     * pull-up.
     */
    private int pager;
    private Banner banner;
    private ArrayList<String> titleList;
    private ArrayList<String> imageUrl;
    /**
     * Step length read as centimetres: SetText divides it by 100 to get metres per step, and uses
     * 75 when no valid value is stored.
     */
    private int steplength;
    /**
     * UserGameData array from the cached "roadjson", used to look up the joined status of each
     * road.
     */
    private JSONArray roadArray;
    private Observable<Long> observable;
    private TextView timeText, routeLenthText;
    /**
     * Kept so that a later init and onDestroy can unregister the receiver registered last.
     */
    private BroadcastReceiver broadcastReceiver;

    public FragmentTabManager getFragmentTabManager() {
        return fragmentTabManager;
    }

    /**
     * Must be set before a tab tagged "foot" is tapped, because that click hands the new
     * FootFragment to this manager.
     */
    public void setFragmentTabManager(FragmentTabManager fragmentTabManager) {
        this.fragmentTabManager = fragmentTabManager;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.e("onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.e("onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("onResume");
        // findView creates listhead and listbody, so once init has run this reloads page 1 on
        // every resume, including the first one right after onCreateView.
        if (NetworkHelper.isNetworkAvailable(getActivity())) {
            if (listhead != null && listbody != null) {
                listhead.clear();
                listbody.clear();
                pager = 1;
                getRoteMessage(pager);
            }
        } else {
            //提示网络不可用
            Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
            // Stops any pull indicator that is still spinning, since no request will complete it.
            gridView.onRefreshComplete();

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cached view keeps its listeners and data, so requests and listener wiring are not
        // repeated when the fragment view is recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_route, null);
            init();
        }
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        // Until it happens, this fragment's @Subscribe methods receive nothing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A cached view may still be attached to the container used last time, and returning a
        // view that already has a parent makes the framework throw when it adds the view.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }


    /**
     * Sets up the screen: findView must run first, because it creates the lists and the grid that
     * the asynchronous callbacks of getTitlename, getRoteMessage and getGameist write into.
     * initLine then restores the recording bar. A "refresh" event calls this again, which re-binds
     * views, re-adds listeners and repeats all requests.
     */
    public void init() {
        findView();
        getTitlename();

        getRoteMessage(1);
        getGameist();
        initLine();

        // The bar is visible only while a recording is active. Tapping it reopens the recorder
        // with isFrist false rather than starting a new recording.
        routeRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecordRoute.class);
                intent.putExtra("isFrist", false);
                getActivity().startActivity(intent);
            }
        });


        banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
            @Override
            public void OnBannerClick(View view, int position) {

                // The banner position is treated as one-based here: the first slide reported as 1
                // reads listhead index 0.
                position = position - 1;
                Game game = listhead.get(position);
                //判断是否加入过，如果有就打开地图接口
                String json = isPlainFileName(game.getRoadid())
                        ? SDCardHelper.loadFileFromSdCard(game.getRoadid(), getActivity()) : null;
                LogUtil.e(position + "");
                Log.e("jsonSD", "onItemClick: " + json);
                // isJoinde is non-null only when bodyJson found this roadid in the cached
                // UserGameData. Joined games open playback with the stored ids; all others open
                // the information screen.
                if (game.getIsJoinde() != null) {
                    //如果有
                    try {
                        // The per-road file holds the groupid and instid that getGameist wrote.
                        // Any failure reading them is caught and logged, and no screen opens.
                        JSONObject jsonObject = new JSONObject(json);
                        Intent intent = new Intent(getActivity(), PlayBack.class);
                        intent.putExtra("roadid", game.getRoadid());
                        intent.putExtra("groupid", jsonObject.getString("groupid"));
                        intent.putExtra("instid", jsonObject.getString("instid"));
                        intent.putExtra("roadname", game.getRoadname());
                        intent.putExtra("roadsteplenth", game.getRoadsteplength());
                        intent.putExtra("steplength", game.getSteplength());
                        intent.putExtra("starttime", game.getStarttime());
                        intent.putExtra("imagename", game.getPictureurl());
                        intent.putExtra("description", game.getDescription());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //没有，打开信息介绍接口
                    Intent intent = new Intent(getActivity(), GameInfomation.class);
                    intent.putExtra("roadid", game.getRoadid());
                    intent.putExtra("roadname", game.getRoadname());
                    intent.putExtra("roadsteplenth", game.getRoadsteplength());
                    Log.e("onItemClick", "onItemClick: " + game.getDetailurl());
                    intent.putExtra("detailurl", game.getDetailurl());
                    intent.putExtra("starttime", game.getStarttime());
                    intent.putExtra("steplength", game.getSteplength());
                    intent.putExtra("ispublic", game.getIspublic());
                    intent.putExtra("imagename", game.getPictureurl());
                    intent.putExtra("description", game.getDescription());
                    Log.e("xiaomiss", "roadid" + game.getRoadid() + "roadname" + game.getRoadname() + "roadsteplenth" +
                            game.getRoadsteplength() + "detailurl" + game.getDetailurl() + "starttime" +
                            game.getStarttime());
                    startActivity(intent);
                }

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads the item from the adapter that the grid uses, which holds listbody.
                Game game = (Game) parent.getAdapter().getItem(position);
                //判断是否加入过，如果有就打开地图接口
                String json = isPlainFileName(game.getRoadid())
                        ? SDCardHelper.loadFileFromSdCard(game.getRoadid(), getActivity()) : null;

                try {
                    // Same choice as the banner: joined games go to playback, others to the game
                    // information screen.
                    if (game.getIsJoinde() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            Intent intent = new Intent(getActivity(), PlayBack.class);
                            intent.putExtra("roadid", game.getRoadid());
                            intent.putExtra("groupid", jsonObject.getString("groupid"));
                            intent.putExtra("instid", jsonObject.getString("instid"));
                            intent.putExtra("roadname", game.getRoadname());
                            intent.putExtra("roadsteplenth", game.getRoadsteplength() );
                            intent.putExtra("starttime", game.getStarttime());
                            intent.putExtra("ispublic", game.getIspublic());
                            intent.putExtra("steplength", game.getSteplength());
                            intent.putExtra("imagename", game.getPictureurl());
                            intent.putExtra("description", game.getDescription());
                            try {
                                // Passes the joined status as an int. For example "3" becomes 3,
                                // while a value that is not a number, such as "abc", falls back to
                                // 20.
                                intent.putExtra("activestatus", Integer.parseInt(game.getIsJoinde()));
                            }catch (NumberFormatException e){
                                intent.putExtra("activestatus", 20);
                                e.printStackTrace();
                            }
                            startActivity(intent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        //没有，打开信息介绍接口
                        Intent intent = new Intent(getActivity(), GameInfomation.class);
                        intent.putExtra("roadid", game.getRoadid());
                        intent.putExtra("roadname", game.getRoadname());
                        intent.putExtra("roadsteplenth", game.getRoadsteplength());
                        intent.putExtra("detailurl", game.getDetailurl());
                        intent.putExtra("starttime",game.getStarttime());
                        intent.putExtra("ispublic",game.getIspublic());
                        intent.putExtra("starttime", game.getStarttime());
                        intent.putExtra("steplength", game.getSteplength());
                        intent.putExtra("imagename", game.getPictureurl());
                        intent.putExtra("description", game.getDescription());

                        startActivity(intent);
                    }
                }catch (Exception e){
                    //重新获取信息一次
                    getRoteMessage(1);
                    e.printStackTrace();
                }
            }

        });
        // Opens the list of routes the user made.
        mLl_myroutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyMakeRoad.class);
                startActivity(intent);
            }
        });


        mEt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 当actionId == XX_SEND 或者 XX_DONE时都触发
                // 或者event.getKeyCode == ENTER 且 event.getAction == ACTION_DOWN时也触发
                // 注意，这是一定要判断event != null。因为在某些输入法上会返回null。
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    // Only a non-empty trimmed query opens the search screen; blank input does
                    // nothing.
                    String roadname = mEt_search.getText().toString().trim();
                    if (!TextUtils.isEmpty(roadname)) {
                        //roadname为输入框内容
                        Intent intent = new Intent(getActivity(), SearchRoad.class);
                        intent.putExtra("roadname", roadname);
                        // The cast works because findView creates listroad as an ArrayList.
                        intent.putExtra("myroads",(Serializable) listroad);
                        getActivity().startActivity(intent);
                    }
                }
                // Returning false leaves the key event unconsumed, so the editor still runs its
                // default handling.
                return false;
            }
        });
        mLl_createroutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog with three choices: draw a route, record a route, or cancel. Each choice
                // closes it except recording while a recording is already active.
                final CreateRouteDialog dialog = new CreateRouteDialog(getActivity(), R.style.MyGpsDialog);
                dialog.setTuyaClickListener(new CreateRouteDialog.onTuyaClickListener() {
                    @Override
                    public void onTuyaClick() {
                        Intent intent = new Intent(getActivity(), CreatRoute.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                dialog.setLuzhiClickListener(new CreateRouteDialog.onLuzhiClickListener() {
                    @Override
                    public void onLuzhiClick() {

                        // The bar being visible means a recording is already running, so a second
                        // one is refused and the dialog stays open.
                        if (routeRelative.getVisibility() == View.VISIBLE) {
                            Toast.makeText(getActivity(), "正在录制中", Toast.LENGTH_SHORT).show();
                        } else {

                            // Starts the location service before opening the recorder with isFrist
                            // true, which marks a new recording.
                            Intent intent = new Intent(getActivity(), MyLocationService.class);
                            getActivity().startService(intent);
                            Intent intentView = new Intent(getActivity(), RecordRoute.class);
                            intentView.putExtra("isFrist", true);
                            startActivity(intentView);
                            dialog.dismiss();

                        }
                    }
                });
                dialog.setCancelClickListener(new CreateRouteDialog.onCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        //广播接收器获取步数
        Intent intent = new Intent();
        // Sends a system-wide broadcast with the request-step action. Step counts are read only
        // from the local broadcast action registered below.
        intent.setAction("qkbb.ServersAndBroadcast.RequestStep");
        getActivity().sendBroadcast(intent);
        /** 提供动态加载广播接受者==注册广播接收者 */
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Removes the receiver from any earlier init before making a new one, so repeated init
        // calls leave one receiver registered.
        broadcastManager.unregisterReceiver(broadcastReceiver);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qkwb.kuibu.broadcast");
        broadcastReceiver = new BroadcastReceiver() {
            private int steps;

            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a "steps" extra counts as 0 steps.
                steps = intent.getIntExtra("steps", 0);
                SetText(Long.valueOf(intent.getIntExtra("steps", 0)));
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);


    }


    /**
     * Formats a count of seconds as HH:MM:SS. For example, 3725 gives m=62 and s=5, then h=1 and
     * m=2, which produces "01:02:05". The long is narrowed to int first.
     */
    private String LongToStingForTime(long time) {
        int s = (int) time;
        int h = 0;
        int m = 0;
        if (s >= 60) {
            m = s / 60;
            s = s % 60;
        }
        if (m >= 60) {
            h = m / 60;
            m = m % 60;
        }
        return getTwoLength(h) + ":" + getTwoLength(m) + ":" + getTwoLength(s);
    }


    /**
     * Accepts a roadid as a storage file name only when it is non-empty and cannot step into
     * another directory. For example, "r12" passes, while "a/b", "..", null and "" fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.contains("/") && !name.contains("\\")
                && !name.equals(".") && !name.equals("..");
    }

    /**
     * Pads to at least two digits: 7 gives "07" and 12 gives "12"; 100 stays "100".
     */
    private String getTwoLength(int data) {
        if (data < 10) {
            return "0" + data;
        } else {
            return "" + data;
        }
    }

    /**
     * A stored "locationdata" file means a recording was in progress, so the bar is shown and the
     * location service restarted.
     */
    private void initLine() {
        //判断本地是否有数据
        String jsonStr = SDCardHelper.loadFileFromSdCard("locationdata", getActivity());
        if (jsonStr == null) {
            routeRelative.setVisibility(View.GONE);
        } else {
            routeRelative.setVisibility(View.VISIBLE);
            Intent intent = new Intent(getActivity(), MyLocationService.class);
            getActivity().startService(intent);
            LocationPause locationPause = new LocationPause();
            locationPause.setStop(false);
            // Posts a resume (stop=false) event. On the first init this fragment is not yet
            // registered on EventBus, so only other subscribers receive it.
            EventBus.getDefault().post(locationPause);
        }

    }

    /**
     * Displays steps, distance and calories for a step count. Distance is steps times step length
     * in metres, divided by 1000 and rounded to two decimals. For example, 10000 steps at 75 cm
     * gives 10000*0.75/1000 = 7.5 km, and calories are 10000*0.033 = 330.0 kcal.
     */
    private void SetText(Long steps) {


        /**
         * 计算步数
         */
        String sStepLength = SDCardHelper.loadFileFromSdCard("steplength", getActivity());
        if (sStepLength == null) {
            steplength = 75;
        } else {

            try {
                steplength = Integer.parseInt(sStepLength);
            } catch (NumberFormatException e) {
                steplength = 75;
                e.printStackTrace();
            }
        }


        // The three text views are not found in findView, so each is looked up on first use.
        if (mTv_steps == null) {
            mTv_steps = (TextView) view.findViewById(R.id.tv_route_stepnum);
        }

        mTv_steps.setText(steps + "步");
        //根据步数计算里程和卡路里
        float lenth = steps * ((float) steplength / 100) / 1000;
        // Rounds to two decimals: 7.456 becomes 745.6, rounds to 746, and divides to 7.46.
        lenth = (float) Math.round(lenth * 100) / 100;
        float qianka = (float) (steps * 0.033);
        qianka = (float) Math.round(qianka * 100) / 100;
        //公里
        if (mTv_mileage == null) {
            //显示公里
            mTv_mileage = (TextView) view.findViewById(R.id.tv_mile);
        }
        mTv_mileage.setText(lenth + "公里");
        //千卡
        if (mTv_hot == null) {
            mTv_hot = (TextView) view.findViewById(R.id.tv_route_kilocalorie);
        }
        mTv_hot.setText(qianka + "千卡");
    }

    private void findView() {
        timeText = (TextView) view.findViewById(R.id.consume_time);
        routeLenthText = (TextView) view.findViewById(R.id.route_length);
        routeRelative = (RelativeLayout) view.findViewById(R.id.route_line_relative);

        banner = (Banner) view.findViewById(R.id.banner);
        mLl_myroutes = (RelativeLayout) view.findViewById(R.id.ll_myroutes);
        mLl_createroutes = (LinearLayout) view.findViewById(R.id.ll_createroutes);
        mEt_search = (EditText) view.findViewById(R.id.et_search);
        mIv_head = (ImageView) view.findViewById(R.id.iv_route_head);
        titleBarView = (TitleBarView) view.findViewById(R.id.route_titlebar);
        // Title text, colour, both buttons and text size are configured on the custom title bar.
        titleBarView.setCenterTexiView("线路");
        titleBarView.settextColor(0xFF888888);

        titleBarView.setLeftButton(R.mipmap.route_search);
        // Opens search and finishes the host activity, so going back from search does not return
        // here.
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchRoad.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        titleBarView.setRightButton(R.mipmap.add);
        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreatRoute.class);
                startActivity(intent);
            }
        });
        titleBarView.setTextSize(18);
        // Creating the lists here is what makes onResume's null check pass after the first init. A
        // later init replaces them with empty lists.
        listroad = new ArrayList<>();
        listbody = new ArrayList<>();
        listhead = new ArrayList<>();
        layout = (LinearLayout) view.findViewById(R.id.fragment_route_layout);
        // The avatar file name is kept on the application object; OSShelp turns it into a URL, and
        // it is drawn as a 100x100 circle.
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        String imagename = myApplication.getImagename();
        String url = new OSShelp(getActivity()).getBitmap(imagename);
        ImageOptions imageOptions = new ImageOptions.Builder().setSize(100, 100).setRadius(90).setCircular(true).setCrop(true).build();
        x.image().bind(mIv_head, url, imageOptions);

        //先获取到recommend,在获取到热门游戏和最新游戏放到gridview中

        setGridView();


    }

    /**
     * Binds the pull-to-refresh grid and its labels. Pull-down reloads page 1 and pull-up loads
     * the next page; both only run with a network connection.
     */
    private void setGridView() {

        gridView = (PullToRefreshGridView) view.findViewById(R.id.fragment_route_gridview);
        // 设置可以下拉，还可以上拉
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        // 给三个label设置文字
        gridView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        gridView.getLoadingLayoutProxy(true, false).setRefreshingLabel("刷新中");
        gridView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
        gridView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
        gridView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开已加载");
        // Starts paging at 1, matching the getRoteMessage(1) call in init.
        pager = 1;
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // 设置本次刷新更新的时间（记录时间）
                Calendar calendar = Calendar.getInstance();
                // Builds the last-update label from the current local time. Minutes are not
                // zero-padded, so 9:05 appears as 9:5.
                StringBuilder builder = new StringBuilder();
                builder.append(calendar.get(Calendar.YEAR)).append("年");
                builder.append(calendar.get(Calendar.MONTH) + 1).append("月");
                builder.append(calendar.get(Calendar.DAY_OF_MONTH)).append("日");
                builder.append("  ");
                builder.append(calendar.get(Calendar.HOUR_OF_DAY)).append(":");
                builder.append(calendar.get(Calendar.MINUTE));
                String dateText = builder.toString();
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("上一次刷新时间:" + dateText);
                // 异步刷新，请求后台数据
                if (NetworkHelper.isNetworkAvailable(getActivity())) {
                    // Clears both lists before the page-1 request so the response replaces the old
                    // items instead of adding to them.
                    listhead.clear();
                    listbody.clear();
                    pager = 1;
                    getRoteMessage(pager);
                } else {
                    //提示网络不可用
                    Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
                    gridView.onRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (NetworkHelper.isNetworkAvailable(getActivity())) {

                    // The page advances before the request: the first pull-up after a reset asks
                    // for page 2.
                    pager++;
                    Log.e("onPullUpToRefresh", "onPullUpToRefresh: "+pager);
                    getRoteMessage(pager);
                } else {
                    Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
                    gridView.onRefreshComplete();
                }

            }
        });
    }


    /**
     * Requests one page of recommended games and banners. The token is read from storage only if
     * no earlier call has set it. On success the page is parsed into the lists, the grid adapter
     * is created once and then only refreshed, and the banner is rebuilt from listhead. The pull
     * indicator is stopped on both success and error.
     */
    private void getRoteMessage(final int page) {

        if (user_token == null) {
            user_token = SDCardHelper.loadFileFromSdCard("user_token", getActivity());
        }
        String url = "https://app.routes.example/v1/games/recommend?user_token=" + user_token + "&page=" + page;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);

                // Page 1 replaces the grid items; any other page is appended by bodyJson.
                if (page == 1) {
                    listbody.clear();
                }
                bodyJson(result);

                // The adapter is created on the first successful response and reused afterwards
                // with the same list reference.
                if (adapter == null) {
                    adapter = new RecommendGridViewAdapter();
                    adapter.setContext(getActivity());
                    adapter.setList(listbody);
                    gridView.setAdapter(adapter);
                } else {
                    adapter.setList(listbody);
                    adapter.notifyDataSetChanged();
                }

                imageUrl = new ArrayList<>();
                titleList = new ArrayList<>();
                new OSShelp(getActivity());
                // Banner images and titles are taken from listhead in order, so slide i matches
                // listhead item i.
                for (int i = 0; i < listhead.size(); i++) {
                    imageUrl.add(OSShelp.getImageUrlByImageName(listhead.get(i).getPictureurl()));
                    titleList.add(listhead.get(i).getRoadname());

                }
                banner.isAutoPlay(true);
                banner.setBannerStyle(4);
                banner.setIndicatorGravity(6);
                // Each slide stays for 2000 ms before auto-play moves on.
                banner.setDelayTime(2000);
                banner.setImages(imageUrl);
                banner.setBannerTitleList(titleList);
                Log.e("bannererror", "imageurl" + imageUrl.toString() + "title" + titleList.toString());
                gridView.onRefreshComplete();


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                gridView.onRefreshComplete();
                Toast.makeText(gridView.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Parses data.games into listbody and data.banners into listhead. Each entry is marked as
     * joined by matching its roadid against the cached UserGameData. When several entries match,
     * the last one's activestatus is used, because the loop does not stop at a match. Any
     * JSONException outside the ispublic reads stops the parse: games added before it stay, and
     * listhead keeps its old items if the error comes before it is cleared.
     */
    private void bodyJson(String json) {
        try {
            Log.e("bannererror", json);
            LogUtil.e(json);
            JSONObject jsonObject1 = new JSONObject(json).getJSONObject("data");
            JSONArray jsonArrayGame = jsonObject1.getJSONArray("games");
            JSONArray jsonArrayHead = jsonObject1.getJSONArray("banners");
            // The cache is read again on every parse, so later pages see roads saved by getGameist
            // in the meantime.
            String jsonstr = SDCardHelper.loadFileFromSdCard("roadjson", getActivity());
            if (jsonstr != null) {

                // The cache holds the raw roads response whatever its meta code, so a response
                // without data.UserGameData makes this line throw and nothing from this page is
                // added.
                roadArray = new JSONObject(jsonstr).getJSONObject("data").getJSONArray("UserGameData");
            }

            for (int i = 0; i < jsonArrayGame.length(); i++) {

                JSONObject jsonObject2 = jsonArrayGame.getJSONObject(i);
                Game game = new Game();


                //获取当前选项中的roadid
                if (jsonstr != null) {
                    for (int j = 0; j < roadArray.length(); j++) {
                        JSONObject aRoadJson = roadArray.getJSONObject(j);
                        //判断roadid是否一致
                        if (aRoadJson.getString("roadid").equals(jsonObject2.getString("roadid"))) {
                            //记录已加入游戏的状态
                            game.setIsJoinde(aRoadJson.getString("activestatus"));

                        }

                    }
                } else {
                    //如果JSON获取不到就设为null
                    game.setIsJoinde(null);
                }
                game.setRoadid(jsonObject2.getString("roadid"));
                game.setRoadname(jsonObject2.getString("roadname"));
                game.setDetailurl(jsonObject2.getString("detailurl"));
                // A missing or non-numeric ispublic is logged and skipped without dropping the
                // game.
                try {
                    game.setIspublic(jsonObject2.getInt("ispublic"));
                } catch (JSONException e) {
                    Log.e("bannererror", "p1:" + e.getMessage());
                    e.printStackTrace();
                }
                game.setPictureurl(jsonObject2.getString("pictureurl"));
                game.setCategoryid(jsonObject2.getInt("categoryid"));
                game.setRoadsteplength(jsonObject2.getInt("roadsteplength"));
                game.setTotal_steps(jsonObject2.getInt("total_steps"));
                game.setNumber_of_participants(jsonObject2.getInt("number_of_participants"));
                game.setStarttime(jsonObject2.getString("starttime"));
                game.setDescription(jsonObject2.getString("description"));
                game.setEndtime(jsonObject2.getString("endtime"));

                game.setJoinde(jsonObject2.getInt("joined"));
                game.setSteplength(jsonObject2.getInt("steplength"));


                listbody.add(game);
            }
            // Banners are cleared only after every game parsed, so a failure in the games loop
            // keeps the previous banners.
            listhead.clear();
            for (int i = 0; i < jsonArrayHead.length(); i++) {
                JSONObject jsonObject2 = jsonArrayHead.getJSONObject(i);
                Game game = new Game();

                if (jsonstr != null) {
                    for (int j = 0; j < roadArray.length(); j++) {
                        JSONObject aRoadJson = roadArray.getJSONObject(j);
                        //判断roadid是否一致
                        if (aRoadJson.getString("roadid").equals(jsonObject2.getString("roadid"))) {
                            //记录已加入游戏的状态
                            game.setIsJoinde(aRoadJson.getString("activestatus"));
                        }
                    }
                } else {
                    //如果JSON获取不到就设为null
                    game.setIsJoinde(null);
                }
                try {
                    game.setIspublic(jsonObject2.getInt("ispublic"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("bannererror", "p:" + e.getMessage());
                }
                game.setRoadid(jsonObject2.getString("roadid"));
                game.setRoadname(jsonObject2.getString("roadname"));
                game.setDetailurl(jsonObject2.getString("detailurl"));
                game.setPictureurl(jsonObject2.getString("pictureurl"));
                game.setCategoryid(jsonObject2.getInt("categoryid"));
                game.setRoadsteplength(jsonObject2.getInt("roadsteplength"));
                game.setTotal_steps(jsonObject2.getInt("total_steps"));
                game.setNumber_of_participants(jsonObject2.getInt("number_of_participants"));
                game.setStarttime(jsonObject2.getString("starttime"));
                game.setEndtime(jsonObject2.getString("endtime"));
                game.setSteplength(jsonObject2.getInt("steplength"));
                listhead.add(game);
            }

            Log.e("bannererror", listhead.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("bannererror", e.getMessage());
        }
    }

    /**
     * Fills the tab row from the category lists. Each LinearLayout child gets the next category
     * name while categories remain; after that, every remaining child is hidden. A tapped tab is
     * coloured and underlined, and it swaps the content area to FootFragment for tag "foot" or
     * otherwise to a Recommend fragment. After the loop, the first category is shown and
     * underlined by default, which needs at least one category and a LinearLayout as the first
     * child.
     */
    private void setTitleName() {
        OSShelp osShelp = new OSShelp(getActivity());
        new ImageDownloadSDCardCacheHelper();
        index = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (index < namelist.size()) {
                if (layout.getChildAt(i) instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout) layout.getChildAt(i);

                    linearLayout.setVisibility(View.VISIBLE);
                    final TextView textView = (TextView) linearLayout.getChildAt(0);
                    final View blue_view = linearLayout.getChildAt(1);
                    String imageUrl = osShelp.getBitmap(icon.get(index));
                    LogUtil.e(imageUrl);

                    // The tag is the category index, used by the click handler to read tagList.
                    textView.setTag(index);
                    textView.setText(namelist.get(index));
                    // The child position in layout, captured for the click handler.
                    final int finalI = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Resets every tab to the normal colour and hides every underline
                            // before marking the tapped one.
                            for (int i = 0; i < layout.getChildCount(); i++) {
                                if (layout.getChildAt(i) instanceof LinearLayout) {
                                    LinearLayout linearLayout = (LinearLayout) layout.getChildAt(i);
                                    TextView textView = (TextView) linearLayout.getChildAt(0);
                                    View blue_view = linearLayout.getChildAt(1);

                                    textView.setTextColor(getResources().getColor(R.color.text_8f));
                                    blue_view.setVisibility(View.GONE);
                                }
                            }
                            textView.setTextColor(getResources().getColor(R.color.litle_blue));
                            blue_view.setVisibility(View.VISIBLE);
                            int page = (int) v.getTag();
                            // A "foot" tag hands a new FootFragment to fragmentTabManager instead
                            // of replacing the content area directly.
                            if (tagList.get(page).equals("foot")) {
                                FootFragment footFragment = new FootFragment();
                                footFragment.setFragmentTabManager(fragmentTabManager);
                                fragmentTabManager.setFragment(footFragment);

                            } else {

                                List<String> name = new ArrayList<>();
                                List<String> category = new ArrayList<>();
                                List<String> Tag = new ArrayList<>();

                                for (int i = 0; i < tagList.size(); i++) {
                                    if (!tagList.get(i).equals("foot")) {
                                        name.add(namelist.get(i));
                                        category.add(categoryid.get(i));
                                        Tag.add(tagList.get(i));
                                    }
                                }

                                //获取点击位置，设置fragment替换
                                ArrayList<Recommend> fragmentList = new ArrayList<>();
                                // Builds one Recommend per category. setPostion parses categoryid
                                // as an int, so a non-numeric id throws here.
                                for (int i = 0; i < namelist.size(); i++) {
                                    Recommend recommend = new Recommend();
                                    recommend.setCategoryid(categoryid.get(i));
                                    recommend.setPostion(Integer.parseInt(categoryid.get(i)));
                                    recommend.setsTag(tagList.get(i));
                                    fragmentList.add(recommend);
                                }

                                FragmentManager manager = getFragmentManager();
                                // Picks the fragment by the child position, which equals the
                                // category index only when every child before it is a
                                // LinearLayout.
                                manager.beginTransaction().replace(R.id.fl_route_content, fragmentList.get(finalI)).commit();

                            }
                        }
                    });

                    // Underlines start hidden; only the default tab's underline is shown after the
                    // loop.
                    blue_view.setTag(index);
                    blue_view.setVisibility(View.GONE);
                    index++;

                }
            } else {
                layout.getChildAt(i).setVisibility(View.GONE);

            }
        }
        //在选项上方设置默认选中的为推荐
        Recommend recommend = new Recommend();
        // Default content is the first category's Recommend, shown before any tab is tapped.
        recommend.setCategoryid(categoryid.get(0));
        recommend.setPostion(Integer.parseInt(categoryid.get(0)));
        recommend.setsTag(tagList.get(0));


        FragmentManager manager = getFragmentManager();
        //UI操作
        manager.beginTransaction().replace(R.id.fl_route_content, recommend).commit();
        ((LinearLayout) layout.getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);

    }

    /**
     * Requests the category list. On success it rebuilds the four parallel lists and calls
     * setTitleName. If any entry lacks one of the four fields, the JSONException skips
     * setTitleName, so the tabs stay as they were. Errors and cancellations are ignored.
     */
    public void getTitlename() {

        user_token =SDCardHelper.loadFileFromSdCard("user_token",getContext());
        String url = "https://app.routes.example/v1/games/category?user_token=" + user_token;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LogUtil.e(result);
                // The lists are replaced, not cleared, so each response starts from empty lists.
                namelist = new ArrayList<>();
                categoryid = new ArrayList<>();
                tagList = new ArrayList<>();
                icon = new ArrayList<>();
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("GameCategory");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                        namelist.add(jsonObject2.getString("categoryname"));
                        categoryid.add(jsonObject2.getString("categoryid"));
                        icon.add(jsonObject2.getString("icon"));
                        tagList.add(jsonObject2.getString("tag"));
                        Log.e("categoryname", jsonObject2.getString("categoryname"));
                    }


                    setTitleName();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Recording pause and resume events hide or show the recording bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setStop(LocationPause locationPause) {
        if (locationPause.isStop()) {
            routeRelative.setVisibility(View.GONE);
        } else {
            routeRelative.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each location update shows the bar, the distance in whole metres and the elapsed time. A
     * zero distance leaves the previous distance text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationInfo(LocationInfo locationInfo) {
        routeRelative.setVisibility(View.VISIBLE);
        if (locationInfo.getLenth() != 0) {
            routeLenthText.setText((int) locationInfo.getLenth() + "米");
        }
        timeText.setText("" + LongToStingForTime(locationInfo.getTime()));
    }

    /**
     * Relays a page-1 refresh as a LastRefresh event with the same page and login flag. Other
     * pages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(Refresh refresh) {
        if (refresh.getPage() == 1) {
            EventBus.getDefault().post(new LastRefresh(refresh.getPage(), refresh.isLogin()));
        }
    }


    // 收到"refresh"事件时重新初始化页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshActivity(String refresh) {
        // A plain String event "refresh" reruns init; any other string is ignored.
        if (refresh.equals("refresh")) {

            init();

        }
    }

    /**
     * 获取当前版本号
     */
    private String getVersion() {

        PackageManager packageManager = getActivity().getPackageManager();

        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    /**
     * Requests the user's joined roads. The raw response is saved as "roadjson" before parsing and
     * whatever its meta code, and bodyJson later reads that file. Only code 200 rebuilds listroad.
     * For each road, a small JSON of groupid and instid is saved under the roadid as its file
     * name; the click handlers read it to open playback.
     */
    public void getGameist() {
        // Reloads the token on every call, overwriting the one the other requests use.
        user_token = SDCardHelper.loadFileFromSdCard("user_token", getActivity());
        String url = "https://app.routes.example/v1/users/road?user_token=" + user_token + "&androidver=" + getVersion() + "&iosver=";
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LogUtil.e(result);

                SDCardHelper.saveStringToSDCardCustomDir(result, "roadjson");

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject meta = jsonObject.getJSONObject("meta");
                    if (meta.getInt("code") == 200) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("UserGameData");
                        JSONArray instid = new JSONArray();
                        JSONArray groupid = new JSONArray();
                        // Cleared before the loop, so a missing required field stops the loop and
                        // leaves only the roads parsed so far.
                        listroad.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            Game game = new Game();
                            game.setUserid(jsonObject2.getInt("userid"));
                            game.setRoadid(jsonObject2.getString("roadid"));
                            game.setRoadname(jsonObject2.getString("roadname"));
                            // participates and roadsteplength are optional: if either is missing,
                            // the road is still added.
                            try {
                                game.setNumber_of_participants(jsonObject2.getInt("participates"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            game.setIspublic(jsonObject2.getInt("ispublic"));
                            game.setSteplength(jsonObject2.getInt("steplength"));
                            game.setDescription(jsonObject2.getString("description"));
                            game.setPictureurl(jsonObject2.getString("pictureurl"));
                            game.setInstid(jsonObject2.getString("instid"));
                            game.setPreviousidxno(jsonObject2.getInt("previousidxno"));
                            game.setNextidxno(jsonObject2.getInt("nextidxno"));
                            game.setGroupid(jsonObject2.getString("groupid"));
                            game.setNickname(jsonObject2.getString("nickname"));
                            game.setSteps(jsonObject2.getInt("steps"));
                            game.setActivestatus(jsonObject2.getInt("activestatus"));
                            game.setStarttime(jsonObject2.getString("starttime"));


                            JSONObject jsonObject4 = new JSONObject();
                            jsonObject4.put("groupid", jsonObject2.getString("groupid"));
                            jsonObject4.put("instid", jsonObject2.getString("instid"));

                            // Only roadids accepted by isPlainFileName get a cache file, matching
                            // the check the click handlers use before reading.
                            if (isPlainFileName(jsonObject2.getString("roadid"))) {
                                SDCardHelper.saveStringToSDCardCustomDir(jsonObject4.toString(), jsonObject2.getString("roadid"));
                            }
                            try {
                                game.setRoadsteplength(jsonObject2.getInt("roadsteplength"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            groupid.put(game.getGroupid());
                            instid.put(game.getInstid());

                            listroad.add(game);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from the last init call and the EventBus subscriber registered
        // in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }
}

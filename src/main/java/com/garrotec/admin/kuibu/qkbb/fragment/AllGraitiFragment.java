/*
 * Shows a pull-to-refresh feed that mixes three kinds of server content (contenttype 1 as
 * NearContent, 2 as Road, 3 as LittleAlbum) and loads it page by page. Creating the view first
 * requests the friend list; processData parses it and then loads feed page 1, and getAllGraffiti
 * will not load any page until that list exists. All pages accumulate in mNearContentList, which
 * GraffitiCircleAdapter displays; the fragment passes its lifecycle calls on to the adapter's map
 * views. EventBus events, registered for the fragment's whole life, update reply data, trigger
 * reloads or open a share window, and item clicks open game, playback or album screens.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.maps.TextureMapView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.LittleAlbum;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContentAndRoad;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Road;
import com.garrotec.admin.kuibu.qkbb.activity.AlbumInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.GameInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.PlayBack;
import com.garrotec.admin.kuibu.qkbb.adapter.GraffitiCircleAdapter;
import com.garrotec.admin.kuibu.qkbb.eventbus.LastRefresh;
import com.garrotec.admin.kuibu.qkbb.eventbus.ReplyUpdate;
import com.garrotec.admin.kuibu.qkbb.eventbus.ShareEvent;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.CustomProgressDialog;
import com.garrotec.admin.kuibu.qkbb.view.SharePopWindow;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AllGraitiFragment extends Fragment {

	private PullToRefreshListView mPtr_lv;
	private ListView mLv_graffiti;
	private GraffitiCircleAdapter mAdapter;
	private Context mContext;
	/**
	 * The feed list is shared with the adapter and changed in place. Page 1 clears it, later pages
	 * append to it, and reply updates edit its NearContent entries.
	 */
	private ArrayList<NearContentAndRoad> mNearContentList;

	private LinearLayout mLl_none;
	/**
	 * Last page requested. A page-1 load resets it to 1, a pull-up increments it before the
	 * request, and a network error rolls it back when the failed page is still the latest one. For
	 * example, at mPage 3 a pull-up requests page 4; if that fails, mPage returns to 3, so the
	 * next pull-up asks for page 4 again.
	 */
	private int mPage = 1;
	private CustomProgressDialog customProgressDialog;
	private RequestQueue mQueue;
	/**
	 * Row selected after a load, but only when the caller passes a position other than -1.
	 */
	private int mPosition = -1;
	/**
	 * Saved state from onCreateView, handed to the adapter constructor.
	 */
	private Bundle saved;
	/**
	 * Highest page for getCycleAllGraffiti to chain through. That method does nothing while this
	 * is 0 or less, and sets it back to 0 after its final page.
	 */
	private int cyclePage = 0;
	private ImageButton imageButton;

	/**
	 * 获取当前上下文
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for toasts and the adapter. Callbacks use it rather than getActivity().
		mContext = context;
	}

	/**
	 * 接收返回的评论数据并更新
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is used only for request code 123 with RESULT_OK, and only once an adapter
		// exists to refresh.
		final int REQUESTCODE = 123; // 请求码
		if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK
				&& data != null && mAdapter != null) {

			// The result carries an updated NearContent under "repliesbean" and the id of the
			// changed content under "commetnId".
			NearContent nearContent = (NearContent) data
					.getSerializableExtra("repliesbean");
			String commetnId = data.getStringExtra("commetnId");

			if (mNearContentList != null) {
				for (int i = 0; i < mNearContentList.size(); i++) {
					NearContentAndRoad nearContentAndRoad = mNearContentList
							.get(i);
					int contentType = nearContentAndRoad.getContenttype();
					// Only contenttype 1 entries are NearContent; the others are Road or
					// LittleAlbum and would fail the cast. Every entry whose id matches gets the
					// new replies.
					if (contentType == 1) {
						NearContent temNearContent = (NearContent) nearContentAndRoad;
						if (nearContent != null && commetnId != null) {
							if (temNearContent.getContentid().equals(commetnId)) {
								((NearContent) mNearContentList.get(i)).setReplies(
										nearContent.getReplies());
								// 刷新Adapter
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.graffiti_fragment_layout, null);
		// On the first creation the adapter is still null. If the view is rebuilt while this
		// fragment instance keeps its adapter, the existing map views are given onCreate again
		// with the new state.
		if (mAdapter != null) {
			List<TextureMapView> mapViewList = mAdapter.getMapViewList();
			if (mapViewList != null) {
				for (int i = 0; i < mapViewList.size(); i++) {
					mapViewList.get(i).onCreate(savedInstanceState);
				}
			}
		}
		customProgressDialog = CustomProgressDialog
				.createDialog(getActivity());
		// A new Volley queue is made for each view and stopped in onDestroyView. Only
		// getCycleAllGraffiti uses it.
		mQueue = Volley.newRequestQueue(getActivity());
		// The list is replaced each time the view is created. An adapter kept from before is
		// pointed at the new list by setData in getAllGraffiti.
		mNearContentList = new ArrayList<>();
		mPtr_lv = (PullToRefreshListView) view.findViewById(R.id.lv_graffitlist);

		mLl_none = (LinearLayout) view.findViewById(R.id.ll_none_graffiti);
		// BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
		mPtr_lv.setMode(PullToRefreshBase.Mode.BOTH);
		mLv_graffiti = mPtr_lv.getRefreshableView();
		imageButton = (ImageButton) view.findViewById(R.id.graffiti_fragment_imagebutton);
		imageButton.setVisibility(View.GONE);
		// Starts the chain of friend list, then processData, then getAllGraffiti(1, -1). The
		// request is asynchronous, so saved is set below before the adapter is built.
		getFriendDatas();
		initEvent();
		saved = savedInstanceState;
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases every video player when the view goes away.
		GSYVideoPlayer.releaseAllVideos();
		if (mQueue != null) {
			mQueue.stop();
		}
		if (mAdapter != null) {
			List<TextureMapView> mapViewList = mAdapter.getMapViewList();
			if (mapViewList != null) {
				for (int i = 0; i < mapViewList.size(); i++) {
					// Map views are destroyed here, to pair with their onCreate in onCreateView.
					mapViewList.get(i).onDestroy();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdapter != null) {
			List<TextureMapView> mapViewList = mAdapter.getMapViewList();
			if (mapViewList != null) {
				for (int i = 0; i < mapViewList.size(); i++) {
					mapViewList.get(i).onPause();
				}
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			List<TextureMapView> mapViewList = mAdapter.getMapViewList();
			if (mapViewList != null) {
				for (int i = 0; i < mapViewList.size(); i++) {
					mapViewList.get(i).onResume();
				}
			}
		}
	}

	private int state;

	private void initEvent() {
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//回到顶部
				mPtr_lv.getRefreshableView().setSelection(1);
			}
		});

		mPtr_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				state = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The back-to-top button shows once the first visible row index is above 3. Row 4
				// at the top shows it; row 3 hides it.
				if (firstVisibleItem > 3) {
					imageButton.setVisibility(View.VISIBLE);
				} else {
					imageButton.setVisibility(View.GONE);
				}
			}
		});

		mPtr_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
						// The adapter's view type picks the branch: 0 does nothing, 1 is a road
						// and 2 is an album.
						int type = parent.getAdapter().getItemViewType(position);
						NearContentAndRoad nearContent = (NearContentAndRoad) parent.getAdapter().getItem(position);

						switch (type) {
							case 0:
								break;
							case 1://道路
								Road road = (Road) parent.getAdapter().getItem(position);
								// 本地有该玩法记录且已知参加状态时进入回放
								String json = SDCardHelper.loadFileFromSdCard(road.getRoadid(), getActivity());
								// isJoinde was filled from the local "roadjson" file in
								// getAllGraffiti. With no local record for this roadid, or no
								// known status, the game information screen opens; otherwise
								// playback opens with ids read from that record.
								if (json == null || road.getIsJoinde() == null) {
									Intent intent = new Intent(
											getActivity(),
											GameInfomation.class);
									intent.putExtra("roadid", road
											.getRoadid());
									intent.putExtra("roadname", road
											.getRoadname());
									intent.putExtra("roadsteplenth", road
											.getRoadsteplength());
									intent.putExtra("detailurl", road.getDetailurl());
									intent.putExtra("starttime", road
											.getStarttime());
									intent.putExtra("ispublic", road
											.getIspublic());
									intent.putExtra("starttime", road
											.getStarttime());
									intent.putExtra("steplength", road
											.getSteplength());
									intent.putExtra("imagename", road
											.getPictureurl());
									intent.putExtra("description", road
											.getDescription());
									startActivity(intent);
								} else {
									try {
										// If the local record lacks "groupid" or "instid", a
										// JSONException is thrown and logged, and nothing opens.
										JSONObject obj = new JSONObject(json);
										Intent intent = new Intent(
												getActivity(),
												PlayBack.class);
										intent.putExtra("roadid", road
												.getRoadid());
										intent.putExtra("groupid", obj
												.getString("groupid"));
										intent.putExtra("instid", obj
												.getString("instid"));
										intent.putExtra("roadname", road
												.getRoadname());
										intent.putExtra("roadsteplenth", road
												.getRoadsteplength());
										intent.putExtra("starttime", road
												.getStarttime());
										intent.putExtra("ispublic", road
												.getIspublic());
										intent.putExtra("steplength", road
												.getSteplength());
										intent.putExtra("imagename", road
												.getPictureurl());
										intent.putExtra("description", road
												.getDescription());
										try {
											// A numeric status is passed as it is, for example "3"
											// becomes 3; text that is not a number becomes 20.
											intent.putExtra("activestatus", Integer.parseInt(road.getIsJoinde()));
										} catch (NumberFormatException e) {
											intent.putExtra("activestatus", 20);
											e.printStackTrace();
										}
										startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								break;
							case 2://专辑
								LittleAlbum littleAlbum = null;
								// If the item is not a LittleAlbum, the error is logged and the
								// click is ignored.
								try {
									littleAlbum = (LittleAlbum) nearContent;
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}

								// AlbumInfomation receives an Album built from the LittleAlbum's
								// fields, with albumtype fixed at 3.
								Album album = new Album();
								album.setTotallike(littleAlbum.getTotallike());
								album.setSignature(littleAlbum.getUsersignature());
								album.setAlbumid(littleAlbum.getAlbumid());
								album.setAlbumtype(3);
								album.setLiked(littleAlbum.getLiked());
								album.setUserid(littleAlbum.getUserid());
								album.setLikes(littleAlbum.getLikes());

								Intent intent = new Intent(getActivity(), AlbumInfomation.class);
								intent.putExtra("album", album);
								getActivity().startActivity(intent);
								break;

							default:
								break;
						}
					}
				});

		mPtr_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 顶部刷新
				refreshView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
				refreshView.getLoadingLayoutProxy(true, false).setRefreshingLabel("刷新中");
				refreshView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
				refreshView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
				refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
				refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开已加载");
				//初始化第一页
				getAllGraffiti(1, -1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is incremented before the request. If the request fails, onError steps
				// it back.
				mPage++;
				// 底部加载更多
				Log.e("AllGraitiFragment", "onPullUpToRefresh: " + mPage);
				getAllGraffiti(mPage, -1);
			}
		});
	}

	private List<FriendData> friendDatas;

	/**
	 * Feed address prefix. Both feed loaders append the user token and "&page=N" to it through
	 * this.url, because the local url variables shadow this field.
	 */
	private String url = "https://app.stepmap.example/v1/map/content/homepage?user_token=";

	private void getFriendDatas() {
		// The friend list takes its token from the application object. The feed reads its token
		// from the "user_token" file instead.
		MyApplication myApplication = (MyApplication) getActivity().getApplication();
		String user_token = myApplication.getUser_token();
		String url = "https://app.stepmap.example/v1/users/friendlist?user_token=" + user_token;
		RequestParams params = new RequestParams(url);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// processData loads feed page 1 once the friend list is parsed. On failure only a
				// toast shows, and friendDatas keeps its previous value.
				if (result != null) {
					processData(result);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(mContext, "加载失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}


	/**
	 * 获取足迹分页
	 *
	 * @param page 页码
	 */
	public void getAllGraffiti(final int page, final int position) {
		// The position argument is only compared with -1; the row that gets selected is mPosition.
		Log.e("AllGraitiFragment", "page:" + page);
		// The adapter is built with the friend list, so no page loads without it. Instead, the
		// refresh indicator stops and the friend list is requested, and that request ends by
		// loading page 1. A pull-up for page 3 made before the friends arrive therefore results in
		// page 1.
		if (friendDatas != null) {
			customProgressDialog.show();
			String user_token = SDCardHelper.loadFileFromSdCard("user_token", getActivity());
			String url = this.url + user_token + "&page=" + page;
			Log.e("AllGraitiFragment", "request page " + page);
			// Page 1 clears the list as soon as the request starts, not when it finishes, and
			// resets mPage.
			if (page == 1) {//下拉刷新
				mNearContentList.clear();
				mPage = 1;
			}
			RequestParams params = new RequestParams(url);
			x.http().get(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject graffitiObj = new JSONObject(result);
						//用于动态判断我是否加入此玩法
						String jsonstr = SDCardHelper.loadFileFromSdCard("roadjson", getActivity());
						JSONArray roadArray = null;
						if (jsonstr != null) {
							JSONObject roadObject = new JSONObject(jsonstr);
							JSONObject roadData = roadObject
									.getJSONObject("data");
							roadArray = roadData
									.getJSONArray("UserGameData");
						} else {
							roadArray = new JSONArray();
						}
						if (graffitiObj.getJSONObject("meta").getInt("code") == 200) {
							JSONArray data = graffitiObj.getJSONArray("data");
							// Empty data shows the empty layout only on page 1. An empty later
							// page keeps the list visible and adds nothing.
							if (data.length() > 0 || page != 1) {
								mPtr_lv.setVisibility(View.VISIBLE);
								mLl_none.setVisibility(View.GONE);
								NearContentAndRoad nearContentAndRoad;
								Gson gson = new Gson();
								for (int i = 0; i < data.length(); i++) {
									nearContentAndRoad = null;
									JSONObject object = data.getJSONObject(i);
									int contenttype = object.getInt("contenttype");
									if (contenttype == 2) {
										//轨迹
										nearContentAndRoad = gson.fromJson(object.toString(), Road.class);
										nearContentAndRoad.setContenttype(2);
										if (jsonstr != null) {
											// If several records share a roadid, the last match
											// sets the status.
											for (int j = 0; j < roadArray.length(); j++) {
												JSONObject roadobj = roadArray.getJSONObject(j);
												if (roadobj.getString("roadid").equals(((Road) nearContentAndRoad).getRoadid())) {
													//返回我的活动状态码
													((Road) nearContentAndRoad).setIsJoinde(roadobj.getString("activestatus"));
												}
											}
										} else {
											//本地没有玩法数据
											((Road) nearContentAndRoad).setIsJoinde(null);
										}
									} else if (contenttype == 1) {
										nearContentAndRoad = gson.fromJson(object.toString(), NearContent.class);
										nearContentAndRoad.setContenttype(1);
									} else if (contenttype == 3) {
										//专辑
										nearContentAndRoad = gson.fromJson(object.toString(), LittleAlbum.class);
										nearContentAndRoad.setContenttype(3);
									}
									// Albums with a null or empty contentlist are left out of the
									// feed.
									if (contenttype == 3) {//专辑
										LittleAlbum littleAlbum = (LittleAlbum) nearContentAndRoad;
										if (littleAlbum.getContentlist() != null && littleAlbum.getContentlist().size() > 0) {
											mNearContentList.add(nearContentAndRoad);
										}
									} else {
										mNearContentList.add(nearContentAndRoad);
									}
								}

								// The adapter is created once. Later loads give it the list again
								// and notify it, and reattach it if the inner ListView has lost
								// its adapter.
								if (mAdapter == null) {
									mAdapter = new GraffitiCircleAdapter(
											mNearContentList, mContext, friendDatas,saved,1,getActivity());
									mPtr_lv.setAdapter(mAdapter);
								} else {
									mAdapter.setData(mNearContentList);
									mAdapter.notifyDataSetChanged();
									if (mLv_graffiti.getAdapter() == null) {
										mPtr_lv.setAdapter(mAdapter);
									}
								}
								mPtr_lv.onRefreshComplete();
								customProgressDialog.cancel();
								if (position != -1) {
									mLv_graffiti.setSelection(mPosition);
									mPtr_lv.getRefreshableView().setSelection(mPosition);
								}
							} else {
								mPtr_lv.setVisibility(View.GONE);
								mLl_none.setVisibility(View.VISIBLE);
								mPtr_lv.onRefreshComplete();
								customProgressDialog.cancel();
							}
						} else {
							Log.e("AllGraitiFragment",
									"请求返回码："
											+ graffitiObj.getJSONObject("meta")
											.getInt("code"));
							Toast.makeText(
									mContext,
									"code错误："
											+ graffitiObj.getJSONObject("meta")
											.getInt("code"),
									Toast.LENGTH_SHORT).show();
							mPtr_lv.onRefreshComplete();
							customProgressDialog.cancel();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("AllGraitiFragment", "error" + e.getMessage());
						customProgressDialog.cancel();
						mPtr_lv.onRefreshComplete();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// A failure rolls mPage back only if the failed page is still the current one
					// and above 1. For example, a failure of page 4 at mPage 4 sets mPage to 3,
					// while a failure of page 1 changes nothing.
					if (page > 1 && page == mPage) {
						mPage = page - 1;
					}
					Toast.makeText(mContext, "加载失败！", Toast.LENGTH_SHORT).show();
					customProgressDialog.cancel();
					mPtr_lv.onRefreshComplete();
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}
			});
		} else {
			// With no friend list yet, the refresh indicator stops and the friend list is fetched.
			// That fetch loads page 1 when it is done.
			mPtr_lv.onRefreshComplete();
			getFriendDatas();
		}
	}

	/**
	 * 获取足迹分页
	 *
	 * @param page 页码
	 */
	public void getCycleAllGraffiti(final int page, final int position) {
		// Chain loading runs only while cyclePage is positive. Otherwise the call just logs and
		// returns.
		if (cyclePage <= 0) {
			Log.e("AllGraitiFragment", "Cyclepage:" + page);
			return;
		}
		Log.e("AllGraitiFragment", "Cyclepage:" + page);
		if (friendDatas != null) {
			String user_token = SDCardHelper.loadFileFromSdCard("user_token", getActivity());
			String url = this.url + user_token + "&page=" + page;
			Log.e("AllGraitiFragment", "Cycle url page " + page);
			if (page == 1) {//下拉刷新
				mNearContentList.clear();
				mPage = 1;
			}
			StringRequest request = new StringRequest(
					Request.Method.GET,
					url, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					try {
						// Volley decodes a response with the charset from its header, falling back
						// to ISO-8859-1. Taking those bytes back and reading them as UTF-8
						// recovers UTF-8 text.
						String graffitiDataStr = new String(s.getBytes("iso-8859-1"), "utf-8");
						JSONObject graffitiObj = new JSONObject(graffitiDataStr);
						if (graffitiObj.getJSONObject("meta").getInt("code") == 200) {
							JSONArray data = graffitiObj.getJSONArray("data");
							if (data.length() > 0 || page != 1) {
								mPtr_lv.setVisibility(View.VISIBLE);
								mLl_none.setVisibility(View.GONE);
								NearContent nearContent;
								Gson gson = new Gson();
								// Every entry on this path is parsed as NearContent, whatever its
								// contenttype.
								for (int i = 0; i < data.length(); i++) {
									nearContent = new NearContent();
									JSONObject object = data.getJSONObject(i);
									nearContent = gson.fromJson(object.toString(), NearContent.class);
									mNearContentList.add(nearContent);
								}
								// Each page up to cyclePage requests the next one. With cyclePage
								// 2, starting at page 1 loads pages 1, 2 and 3, and only page 3's
								// response updates the adapter and resets cyclePage.
								if (page <= cyclePage) {
									Log.e("AllGraitiFragment", "1:cyclePage:page/" + cyclePage + ":" + page);
									if (page == cyclePage) {
										getCycleAllGraffiti(page + 1, position);
									} else {
										getCycleAllGraffiti(page + 1, position);
									}
								} else {
									Log.e("AllGraitiFragment", "2:cyclePage:page/" + cyclePage + ":" + page);
									if (mAdapter == null) {
										mAdapter = new GraffitiCircleAdapter(mNearContentList, mContext, friendDatas,saved,1,getActivity());
										mPtr_lv.setAdapter(mAdapter);
									} else {
										mAdapter.setData(mNearContentList);
										mAdapter.notifyDataSetChanged();
									}
									if (position != -1 && page == cyclePage) {
										mLv_graffiti.setSelection(mPosition);
										mPtr_lv.getRefreshableView().setSelection(mPosition);
									}
									// Resetting to 0 makes the next call return at the guard,
									// which ends the chain.
									cyclePage = 0;
								}
								mPtr_lv.onRefreshComplete();
							} else {
								mPtr_lv.setVisibility(View.GONE);
								mLl_none.setVisibility(View.VISIBLE);
							}
						} else {
							Log.e("AllGraitiFragment",
									"请求返回码："
											+ graffitiObj.getJSONObject("meta")
											.getInt("code"));
							Toast.makeText(
									mContext,
									"code错误："
											+ graffitiObj.getJSONObject("meta")
											.getInt("code"),
									Toast.LENGTH_SHORT).show();
							mPtr_lv.onRefreshComplete();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("AllGraitiFragment", "error" + e.getMessage());
						mPtr_lv.onRefreshComplete();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Toast.makeText(mContext, "加载失败！", Toast.LENGTH_SHORT).show();
					mPtr_lv.onRefreshComplete();
				}
			});
			// The request is queued on the view's Volley queue, so stopping that queue in
			// onDestroyView ends pending pages.
			mQueue.add(request);
		}
	}


	private void processData(String data) {
		// The friend list is reused and cleared on reloads, so the adapter may already hold this
		// same instance.
		if (friendDatas == null) {
			friendDatas = new ArrayList<>();
		} else {
			friendDatas.clear();
		}
		try {
			JSONObject jo = new JSONObject(data);
			JSONArray jsonArray = jo.getJSONObject("data").getJSONArray("FriendData");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject friend = jsonArray.getJSONObject(i);
				FriendData fd = new FriendData();
				fd.setUserid(friend.getString("userid"));
				fd.setNickname(friend.getString("nickname"));
				fd.setOrigin_nickname(friend.getString("origin_nickname"));
				ArrayList<String> tags = new ArrayList<>();
				JSONArray tagArray = null;

				// The "tag" array is optional. A missing one leaves the friend with an empty tag
				// list.
				try {
					tagArray = friend.getJSONArray("tag");
				} catch (Exception e) {
				}
				if (tagArray != null) {
					for (int j = 0; j < tagArray.length(); j++) {
						tags.add(tagArray.getString(j));
					}
				}
				fd.setTags(tags);
				friendDatas.add(fd);
			}
			// The feed loads only after every friend has parsed. If a required field is missing, a
			// JSONException skips this call.
			getAllGraffiti(1, -1);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("AllGraitiFragment", e.getMessage());
		}

	}

	/**
	 * 微信分享
	 *
	 * @param shareEvent
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void shareToWX(ShareEvent shareEvent) {
		// Only share events with place 1 are handled here.
		if (shareEvent.getPlace() == 1) {
			NearContent nearContent = shareEvent.getNearContent();
			if (nearContent != null) {
				String imageUrl;
				// The image is chosen in order: photo, then thumbnail, then user photo. A literal
				// "null" string counts as empty.
				if (TextUtils.isEmpty(nearContent.getPhoto()) || nearContent.getPhoto().equals("null")) {
					if (TextUtils.isEmpty(nearContent.getThumbnail()) || nearContent.getThumbnail().equals("null")) {
						imageUrl = OSShelp.getHeadImage(nearContent.getUserphoto());
					} else {
						imageUrl = OSShelp.getHeadImage(nearContent.getThumbnail());
					}
				} else {
					imageUrl = OSShelp.getHeadImage(nearContent.getPhoto());
				}
				String title;
				// Empty words use a default title. Text over 100 characters is cut to 96
				// characters plus "...", so 150 characters become 99.
				if (TextUtils.isEmpty(nearContent.getWords()) || "null".equals(nearContent.getWords())) {
					title = "每一次涂鸦，都是记录人生足迹！";
				} else if (nearContent.getWords().length() > 100) {
					String tem = nearContent.getWords().substring(0, 96);
					tem = tem + "...";
					title = tem;
				} else {
					title = nearContent.getWords();
				}
				// The shared page link carries the content id, and the description carries the
				// poster's nickname.
				String webpageUrl = "http://app.stepmap.example/pagemodel/map/content/content.html?contentid=" + nearContent.getContentid();
				String description = nearContent.getNickname() + "在跬步江湖发布涂鸦，你发现了吗？";
				// The share popup is shown over the list's root view.
				new SharePopWindow(getActivity(), imageUrl, webpageUrl, title, description, mPtr_lv.getRootView());
			}

		}
	}

	/**
	 * 通知主页进行更新
	 *
	 * @param msg
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReplyUpdate msg) {

		// Works like onActivityResult, but also copies the reply count from the event. Nothing
		// changes before the first page has built the adapter.
		if (mAdapter != null) {
			NearContent nearContent = msg.getNearContent();
			String commetnId = msg.getContentid();

			if (mNearContentList != null) {
				for (int i = 0; i < mNearContentList.size(); i++) {
					NearContentAndRoad nearContentAndRoad = mNearContentList
							.get(i);
					int contentType = nearContentAndRoad.getContenttype();
					if (contentType == 1) {
						NearContent temNearContent = (NearContent) nearContentAndRoad;
						if (nearContent != null && commetnId != null) {
							if (temNearContent.getContentid().equals(commetnId)) {
								((NearContent) mNearContentList.get(i)).setReplies(
										nearContent.getReplies());
								((NearContent) mNearContentList.get(i)).setTotalreply(
										msg.getNum());
								// 刷新Adapter
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		}
	}

	public static class SubConversationListActivtiy extends FragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.subconversationlist);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void showMessageEvent(ReplyUpdate messageEvent) {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	//注册只执行一次
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EventBus throws when an already registered subscriber registers again, so registration
		// is checked first.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering in onDestroy, not onDestroyView, keeps events arriving for the fragment's
		// whole life.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}


	/**
	 * Eventbus刷新最新信息
	 *
	 * @param refresh
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefresh(LastRefresh refresh) {
		// Only page-0 events act. A logged-in event reloads the friend list, which then reloads
		// page 1; otherwise the list is put into its refreshing state.
		if (refresh.getPage() == 0) {//默认刷新
			if (refresh.isLogin()) {//已经登录下载好友列表
				getFriendDatas();
			} else {//更新最新列表
				mPtr_lv.setRefreshing();
			}
		}
	}

	/**
	 * 登录成功刷新Activity
	 *
	 * @param refresh
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshActivity(String refresh) {
		// Any String posted on EventBus reaches this method. Only "refresh" reloads the friend
		// list, and with it feed page 1.
		if (refresh.equals("refresh")) {
			getFriendDatas();
		}

	}
}

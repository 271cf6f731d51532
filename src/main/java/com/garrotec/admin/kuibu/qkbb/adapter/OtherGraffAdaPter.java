/*
 * A list adapter that turns graffiti posts (NearContent items) into rows showing words, photo,
 * video, voice clip, place, date, like count and comment count, and wires each row's actions.
 * getView binds a recycled row through a ViewHold cache and attaches listeners that either send
 * Volley requests (delete, like, unlike) and update the item and the row on a 200 reply, or start
 * other activities with the item. Voice playback uses one MediaPlayer and one blink animation
 * shared by the whole adapter: a tap stops whatever is playing, or downloads the clip with
 * downLoadVoiceAndPlay and plays it, while stopVoice and the completion listener put audio back on
 * the speaker. setList must run before the list is shown, and timeToString supplies the text the
 * date views show.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.activity.GraffitiInfoActivity;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.PhotoActivity;
import com.garrotec.admin.kuibu.qkbb.activity.PlayActivity;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.chensir.expandabletextview.ExpandableTextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Holds the request queue, the shared playback objects and the collapse state of the expandable
 * text for every row it binds.
 */
public class OtherGraffAdaPter extends BaseAdapter{
	private Context context;
	private List<NearContent> list;
	private RequestQueue mQueue;
	/**
	 * The only player for all rows; non-null means a clip is loaded or playing, and every stop
	 * path sets it back to null so the next tap starts a fresh download.
	 */
	private MediaPlayer mPlayer;
	/**
	 * Blink animation on the voice block that is playing, kept so the stop paths can clear or
	 * cancel it.
	 */
	private AlphaAnimation mAnimation;
	/**
	 * Read once in the constructor and sent with every delete, like and unlike request.
	 */
	private String user_token;
	private MyApplication myApplication;
	/**
	 * Keyed by row position and passed to ExpandableTextView so a row's expanded or collapsed
	 * state survives view recycling.
	 */
	private SparseBooleanArray mCollapsedStatus;
	/**
	 * The cast requires the application context to be MyApplication, otherwise construction throws
	 * ClassCastException.
	 */
	public OtherGraffAdaPter(Context context) {
		this.context = context;
		mQueue = Volley.newRequestQueue(context);
		myApplication = (MyApplication)context.getApplicationContext();
		user_token = SDCardHelper.loadFileFromSdCard("user_token",context);
		mCollapsedStatus = new SparseBooleanArray();
	}

	/**
	 * 获取list
	 */
	public List<NearContent> getList() {
		return list;
	}

	/**
	 * 设置list
	 */
	public void setList(List<NearContent> list) {
		// Stores the caller's list reference itself, so deletions and like-count edits made here
		// change that list too; a null list throws at the logging call.
		this.list = list;
		Log.e("OtherGraffAdaPter", list.toString());
	}

	@Override
	public int getCount() {
		// Reads list directly, so setList must have been called before the adapter is attached to
		// a view.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// One-element array so the anonymous listeners below can change it: 0 plays through the
		// speaker, 1 through the earpiece. A new array is made on each bind and is shared by that
		// bind's tap listener, long-press popup and download callback.
		final int[] mPlaymode = new int[]{0};
		final ViewHold viewHold;
		// Inflates and looks up the views only for a new row; recycled rows reuse the ViewHold
		// stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.other_graff_item,null);
			viewHold = new ViewHold();
			viewHold.bigImage = (ImageView) convertView.findViewById(R.id.other_graff_item_bigimag);
			viewHold.commentImage = (ImageView) convertView.findViewById(R.id.other_graff_item_imageView);
			viewHold.commentText = (TextView) convertView.findViewById(R.id.other_tv_graffiti_item_pinglunnum);
			viewHold.contentText = (ExpandableTextView) convertView.findViewById(R.id.other_graff_item_content);
			viewHold.dayText = (TextView) convertView.findViewById(R.id.other_graff_item_day);
			viewHold.mouthText = (TextView) convertView.findViewById(R.id.other_graff_item_moth);
			viewHold.navigationLinearLayout = (LinearLayout) convertView.findViewById(R.id.other_ll_graffiti_item_daohang);
			viewHold.praiseImage = (ImageView) convertView.findViewById(R.id.other_iv_graffiti_item_zanpic);
			viewHold.praiseText = (TextView) convertView.findViewById(R.id.other_tv_graffiti_item_zannum);
			viewHold.place = (TextView) convertView.findViewById(R.id.other_graff_item_place);
			viewHold.shareLinearLayout = (LinearLayout) convertView.findViewById(R.id.other_ll_graffiti_item_fexiang);
			viewHold.yunyiLinearLayout = (LinearLayout) convertView.findViewById(R.id.other_graff_item_yuyin);
			viewHold.deleteText = (TextView) convertView.findViewById(R.id.activity_other_graffit_delete);
			viewHold.ispublic = (TextView) convertView.findViewById(R.id.other_graff_item_ispublic);
			viewHold.standardGSYVideoPlayer = (StandardGSYVideoPlayer)convertView.findViewById(R.id.other_graff_item_vdioview);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		LogUtil.e(list.get(position).getUserid()+"");
		// The row is deletable only when the app's current user token string equals the item's
		// userid turned into a string.
		if (myApplication.getUser_token().equals(list.get(position).getUserid()+"")){
			//删除操作判断该涂鸦是否为自己的，若是自己的涂鸦则可删除
			viewHold.deleteText.setVisibility(View.VISIBLE);
			// The listener is set on every bind because a recycled row may still carry the
			// listener of another item.
			viewHold.deleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder deleteDialog = new AlertDialog.Builder(context);
					deleteDialog.setMessage("是否确定要删除该涂鸦？");
					deleteDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The item is captured before the request so the success path removes
							// that object rather than whatever sits at this index by then.
							final NearContent nearContent = list.get(position);
							// DELETE request carrying the stored token and the item's content id
							// in the query string.
							StringRequest request = new StringRequest(Request.Method.DELETE, "https://app.graffiti.example/v1/map/content?user_token="+user_token+"&contentid="+list.get(position).getContentid(), new Response.Listener<String>() {
								@Override
								public void onResponse(String s) {
									try {
										JSONObject jsonObject = new JSONObject(s);
										JSONObject jsonObject_meta = jsonObject.getJSONObject("meta");
										//服务器删除成功，这里需要判断当前删除的涂鸦是否在播放状态，若正在播放则停止，若没有播放则直接删除
										if (jsonObject_meta.getInt("code")==200) {
											//其他人的涂鸦中带视频的涂鸦
											if(viewHold.standardGSYVideoPlayer.getVisibility()==View.VISIBLE && list.get(position).getVideo() != null && !"null".equals(list.get(position).getVideo())){
												viewHold.standardGSYVideoPlayer.onVideoPause();
												viewHold.standardGSYVideoPlayer.releaseAllVideos();
											}
											//其他人的涂鸦中带音频的涂鸦
											if (mPlayer!=null) {
												mPlayer.stop();
												mPlayer.release();
												mPlayer = null;
												if(mAnimation != null){
													viewHold.yunyiLinearLayout.clearAnimation();
													mAnimation = null;
												}
												//恢复扬声器播放
												AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
												audioManager.setMode(audioManager.MODE_NORMAL);
												audioManager.setSpeakerphoneOn(true);
												//重置播放模式
												mPlaymode[0] = 0;
											}
											Log.e("涂鸦删除","成功");
											// Removes by object, then notifyDataSetChanged makes
											// the list view rebind every visible row.
											list.remove(nearContent);
											notifyDataSetChanged();
										}else {
											Log.e("涂鸦删除","失败");
										}
									} catch (JSONException e) {
										// A reply that is not the expected JSON is only printed;
										// nothing on screen changes.
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError volleyError) {
									// Network or server errors only show a toast.
									Toast.makeText(context, "删除失败!", Toast.LENGTH_SHORT).show();
								}
							});
							mQueue.add(request);
						}
					});
					deleteDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					deleteDialog.create().show();
				}
			});
		}else{
			//当此涂鸦不为自己的涂鸦时，屏蔽删除操作，防止其他用户对涂鸦进行删除
			viewHold.deleteText.setVisibility(View.GONE);
		}

		// The marker shows for public type 2 or for an item whose user photo is the anonymous
		// image name.
		if (list.get(position).getPublictype() == 2 || "anonymous.jpg".equals(list.get(position).getUserphoto())){
			//私有或佚名涂鸦显示标识
			viewHold.ispublic.setVisibility(View.VISIBLE);
		}else {
			viewHold.ispublic.setVisibility(View.GONE);
		}

		//填入该涂鸦包含的地点信息（如果包含地点信息会显示此部分内容，否则不显示）
		if (list.get(position).getPlace()==null || list.get(position).getPlace().equals("null")){
			viewHold.place.setVisibility(View.GONE);
		}else {
			viewHold.place.setVisibility(View.VISIBLE);
			viewHold.place.setText(list.get(position).getPlace());
		}

		//根据时间戳显示发布的时间
		long createtime = list.get(position).getCreatetime();
		// Millisecond timestamp, the same unit as the item's create time that timeToString
		// compares it with.
		long nowTime = System.currentTimeMillis();//获取系统时间的13位时间戳
		String time = timeToString(createtime,nowTime);
		if (!TextUtils.isEmpty(time)) {
			// The today and yesterday labels have no month, so only the day view shows them and
			// the month view is hidden.
			if ("今天".equals(time) || "昨天".equals(time)) {
				//今天和昨天的消息没有年月，直接显示在日期的地方即可
				viewHold.mouthText.setVisibility(View.GONE);
				viewHold.dayText.setVisibility(View.VISIBLE);
				viewHold.dayText.setText(time);
			} else {
				//对时间的处理结果进行一种格式化处理：
				/*
				 * 如果是今年的：显示为月、日
				 * 如果不是今年的：显示为年月、日
				 */
				viewHold.mouthText.setVisibility(View.VISIBLE);
				viewHold.dayText.setVisibility(View.VISIBLE);
				// The current year is taken from the first four characters of today formatted as
				// yyyy-MM-dd.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
				Date d1 = new Date(System.currentTimeMillis());
				String systemTime = df.format(d1);//获取系统时间
				String systemYear = systemTime.substring(0, 4);//获取系统的时间年份
				Log.e("OtherGraffAdaPter","year:"+systemYear);
				//判断是否为今年
				if (systemYear.equals(time.substring(0, 4))) {
					//是今年,显示时间格式为：月日
					viewHold.dayText.setText(time.substring(8, 10));
					viewHold.mouthText.setText(time.substring(5, 7) + "月");
				} else {
					//不是今年,显示时间格式为：年月日
					viewHold.dayText.setText(time.substring(8, 10));
					viewHold.mouthText.setText(time.substring(0, 4) + "年" + time.substring(5, 7) + "月");
				}
			}
		} else {
			Log.e("error", "创建时间有误!");
		}

		//含有视频的涂鸦item的情况
		if (!TextUtils.isEmpty(list.get(position).getVideo()) && !list.get(position).getVideo().equals("null")){
			//显示视频播放器
			viewHold.standardGSYVideoPlayer.setVisibility(View.VISIBLE);
			//显示视频播放器的缩略图
			ImageView thumImageview = new ImageView(context);
			thumImageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String imagurl = OSShelp.getImageUrlByImageName(list.get(position).getThumbnail());
			x.image().bind(thumImageview,imagurl);
			String videoUrl = OSShelp.getVideoUrl(list.get(position).getVideo());
			viewHold.standardGSYVideoPlayer.setThumbImageView(thumImageview);
			viewHold.standardGSYVideoPlayer.setUp(videoUrl, true, "");
			// The fullscreen button starts PlayActivity with the raw video and thumbnail names
			// instead of going fullscreen inside the row.
			viewHold.standardGSYVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent0 = new Intent(context,PlayActivity.class);
					intent0.putExtra("video",list.get(position).getVideo());
					intent0.putExtra("image",list.get(position).getThumbnail());
					context.startActivity(intent0);
				}
			});
		}else {
			//隐藏视频播放器
			viewHold.standardGSYVideoPlayer.setVisibility(View.GONE);
		}

		//文字字符数为空时候，板块隐藏，不显示
		if (TextUtils.isEmpty(list.get(position).getWords()) || list.get(position).getWords().equals("null")){
			viewHold.contentText.setVisibility(View.GONE);
		}else{
			viewHold.contentText.setVisibility(View.VISIBLE);
			// Passing the shared collapse map and the position lets the view restore this row's
			// expanded state.
			viewHold.contentText.setText(list.get(position).getWords(), mCollapsedStatus, position);
		}

		//音频为空的情况下，该段内容不显示
		if (TextUtils.isEmpty(list.get(position).getVoice()) || list.get(position).getVoice().equals("null")){
			viewHold.yunyiLinearLayout.setVisibility(View.GONE);
		}else {
			viewHold.yunyiLinearLayout.setVisibility(View.VISIBLE);
			// 播放音频文件
			viewHold.yunyiLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//如果当前正在播放，则停止播放；否则开始播放当前点击的音频
					if (mPlayer!=null) {
						mPlayer.stop();
						mPlayer.release();
						mPlayer = null;
						if(mAnimation != null){
							viewHold.yunyiLinearLayout.clearAnimation();
							mAnimation = null;
						}
						//恢复扬声器播放
						AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
						audioManager.setMode(audioManager.MODE_NORMAL);
						audioManager.setSpeakerphoneOn(true);
						//重置播放模式
						mPlaymode[0] = 0;
					} else {
						// Routes audio by the current mode: mode 0 uses normal mode with the
						// speaker, mode 1 turns the speaker off and uses communication mode, or
						// in-call mode below Honeycomb.
						AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
						if(mPlaymode[0] == 0){
							audioManager.setMode(audioManager.MODE_NORMAL);
							audioManager.setSpeakerphoneOn(true);
						}else if(mPlaymode[0] == 1){
							audioManager.setSpeakerphoneOn(false);
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
								audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
							}else{
								audioManager.setMode(AudioManager.MODE_IN_CALL);
							}
						}

						OSShelp oshelp = new OSShelp(context);
						String soundName = list.get(position).getVoice();
						// Builds the download URL for the voice name through an OSShelp instance.
						String url2 = oshelp.getBitmap(soundName);//使用oss下载
						mAnimation = new AlphaAnimation(0.5f, 1);
						mAnimation.setDuration(1000);
						// Each cycle lasts 1000 ms and the repeat count is the item's media
						// length, so a length of 5 gives 1 + 5 = 6 cycles, about 6 seconds of
						// blinking.
						mAnimation.setRepeatCount(list.get(position).getMedialength());
						//播放时的闪烁动画
						viewHold.yunyiLinearLayout.startAnimation(mAnimation);
						// The blink starts before the download ends, so it also runs while the
						// clip is still loading.
						downLoadVoiceAndPlay(url2, mPlaymode);
					}
				}
			});
			//长按切换播放模式
			View front_view = convertView;
			viewHold.yunyiLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					View changemodeView = View.inflate(context, R.layout.changeplaymode_pop_layout, null);
					// The popup is created non-focusable and sized to its content.
					final PopupWindow changmode_pop = new PopupWindow(changemodeView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, false);
					TextView tv_change = (TextView) changemodeView.findViewById(R.id.tv_changeplaymode);

					// The label names the output that a tap will switch to, not the current one.
					if(mPlaymode[0] == 0){
						tv_change.setText("听筒播放");
					} else if(mPlaymode[0] == 1){
						tv_change.setText("扬声器播放");
					}

					tv_change.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Flips between 0 and 1; the new mode takes effect the next time a
							// clip is started.
							if(mPlaymode[0] == 0){
								mPlaymode[0] = 1;
							} else if(mPlaymode[0] == 1){
								mPlaymode[0] = 0;
							}
							changmode_pop.dismiss();
						}
					});

					// 响应touch事件
					changmode_pop.setTouchInterceptor(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Returning false lets touches reach the popup's own handling.
							return false;
						}
					});
					// A background together with outside-touchable lets a tap outside the popup
					// dismiss it.
					changmode_pop.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
					changmode_pop.setTouchable(true);
					changmode_pop.setOutsideTouchable(true);
					changmode_pop.showAtLocation(front_view,Gravity.CENTER,0,0);
					// Returning true consumes the long press so the tap listener does not also
					// run.
					return true;
				}
			});
		}

		//大图是否为空
		if (TextUtils.isEmpty(list.get(position).getPhoto())) {
			viewHold.bigImage.setVisibility(View.GONE);
		} else {
			viewHold.bigImage.setVisibility(View.VISIBLE);
			//加载完整图片
			String imageurl = OSShelp.getImageUrlByImageName(list.get(position).getPhoto());
			// Limits the decoded size of the full photo in the list to 500 by 800.
			ImageOptions options = new ImageOptions.Builder().setSize(500,800).build();
			x.image().bind(viewHold.bigImage,imageurl,options);
			// Captured so the click opens the photo for this bind's item.
			final String photo = list.get(position).getPhoto();
			viewHold.bigImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PhotoActivity.class);
					intent.putExtra("imagename", photo);
					intent.putExtra("flage", true);
					context.startActivity(intent);
				}
			});
		}

		viewHold.praiseText.setText(list.get(position).getTotallike()+"");
		// A count of zero shows blank instead of "0".
		if (list.get(position).getTotallike() == 0) {
			viewHold.praiseText.setText("");
		}
		// Liked 1 means liked and 2 means not liked; any other value leaves the icon the recycled
		// row already had.
		if (list.get(position).getLiked() == 1) {//判断是否已经点赞
			viewHold.praiseImage.setImageResource(R.mipmap.found_xihuan);
		} else if (list.get(position).getLiked() == 2) {
			viewHold.praiseImage.setImageResource(R.mipmap.found_xihuan_0);
		}

		// Zero or negative reply counts show blank.
		if (list.get(position).getTotalreply() <= 0) {//判断是否含有评论
			viewHold.commentText.setText("");
		} else{
			viewHold.commentText.setText(list.get(position).getTotalreply()+"");
		}

		//点赞和取消点赞
		viewHold.praiseImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Liked 1 sends an unlike request, liked 2 a like request, and any other state
				// sends nothing.
				if (list.get(position).getLiked() == 1) {//请求网络取消点赞
					Log.e("OtherGraffAdaPter", "https://app.graffiti.example/v1/map/content/like");
					// PUT request whose form fields come from getParams below.
					StringRequest request = new StringRequest(Request.Method.PUT, "https://app.graffiti.example/v1/map/content/like", new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							try {
								Log.e("OtherGraffAdaPter", "1:"+s);
								JSONObject jsonObject = new JSONObject(s);
								JSONObject jsonObject_meta = jsonObject.getJSONObject("meta");
								if (jsonObject_meta.getInt("code")== 200) {//取消点赞后返回数据code=200执行
									Log.e("OtherGraffAdaPter", "code:"+jsonObject_meta.getInt("code"));
									// The text is set from the old total before the model changes:
									// a total of 3 shows "2", then the model becomes 2 with liked
									// set to 2.
									viewHold.praiseText.setText((list.get(position).getTotallike()-1)+"");
									list.get(position).setTotallike(list.get(position).getTotallike() - 1);//并且赞数目减一
									list.get(position).setLiked(2);
									// Zero and negative totals both show blank.
									if (list.get(position).getTotallike() == 0) {
										viewHold.praiseText.setText("");
									}
									if (list.get(position).getTotallike()<0) {
										viewHold.praiseText.setText("");
									}
									viewHold.praiseImage.setImageResource(R.mipmap.found_xihuan_0);
									// Rebinding rereads the model, so the item fields changed
									// above decide what the row finally shows.
									notifyDataSetChanged();
								}else {
									Toast.makeText(context, "取消点赞失败!", Toast.LENGTH_SHORT).show();
									Log.e("OtherGraffAdaPter", "返回code错误");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("OtherGraffAdaPter",e.getMessage());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Toast.makeText(context, "取消点赞失败!", Toast.LENGTH_SHORT).show();
						}
					}){
						@Override
						protected Map getParams() throws AuthFailureError {
							Map<String,String> map = new HashMap<String, String>();
							map.put("user_token",user_token);
							map.put("contentid",list.get(position).getContentid());
							map.put("ownerid",""+list.get(position).getUserid());
							map.put("action","2");
							Log.e("map:",map.keySet().toString());
							return map;
						}
					};
					mQueue.add(request);
				}else if(list.get(position).getLiked() == 2) {
					//请求网络进行点赞
					Log.e("OtherGraffAdaPter", "https://app.graffiti.example/v1/map/content/like");
					// Same endpoint and fields as unlike, differing only in the action value.
					StringRequest request = new StringRequest(Request.Method.PUT, "https://app.graffiti.example/v1/map/content/like", new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							try {
								Log.e("OtherGraffAdaPter", "2:"+s);
								JSONObject jsonObject = new JSONObject(s);
								JSONObject jsonObject_meta = jsonObject.getJSONObject("meta");
								if (jsonObject_meta.getInt("code")== 200) {//点赞后返回数据code=200执行
									//涂鸦item赞数目加1
									viewHold.praiseText.setText((list.get(position).getTotallike()+1)+"");
									list.get(position).setTotallike(list.get(position).getTotallike() + 1);
									list.get(position).setLiked(1);
									if (list.get(position).getTotallike() == 0) {
										viewHold.praiseText.setText("");
									}
									if (list.get(position).getTotallike()<0) {
										viewHold.praiseText.setText("");
									}
									//绑定点赞图片
									viewHold.praiseImage.setImageResource(R.mipmap.found_xihuan);
									notifyDataSetChanged();
								}else {
									Toast.makeText(context, "点赞失败!", Toast.LENGTH_SHORT).show();
									Log.e("OtherGraffAdaPter", "返回code错误");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("OtherGraffAdaPter",e.getMessage());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Toast.makeText(context, "点赞失败!", Toast.LENGTH_SHORT).show();
						}
					}){
						@Override
						protected Map getParams() throws AuthFailureError {
							Map<String,String> map = new HashMap<String, String>();
							map.put("user_token",user_token);
							map.put("contentid",list.get(position).getContentid());
							map.put("ownerid",""+list.get(position).getUserid());
							map.put("action","1");
							Log.e("map:",map.keySet().toString());
							return map;
						}
					};
					mQueue.add(request);
				}else {
					//未成功获取到该涂鸦点赞状态时，不发送点赞、取消点赞请求
					Log.e("OtherGraffAdaPter","mLike="+list.get(position).getLiked());
				}
			}
		});

		//评论涂鸦
		viewHold.commentImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Comment, share and navigation all open the same detail activity with the whole
				// item, told apart by type 2, 3 and 4; putExtra requires NearContent to be
				// Serializable or Parcelable.
				Intent intent = new Intent(context,GraffitiInfoActivity.class);
				NearContent nearcontent = list.get(position);
				intent.putExtra("nearcontent", nearcontent);
				intent.putExtra("type",2);
				context.startActivity(intent);
			}
		});

		//分享涂鸦
		viewHold.shareLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,GraffitiInfoActivity.class);
				NearContent nearcontent = list.get(position);
				intent.putExtra("nearcontent", nearcontent);
				intent.putExtra("type",3);
				context.startActivity(intent);
			}
		});

		//只含语音的涂鸦，分享隐藏
		if ((TextUtils.isEmpty(list.get(position).getPhoto()) || "null".equals(list.get(position).getPhoto())) && (TextUtils.isEmpty(list.get(position).getWords()) || "null".equals(list.get(position).getWords())) && (TextUtils.isEmpty(list.get(position).getVideo()) || "null".equals(list.get(position).getVideo())) && !TextUtils.isEmpty(list.get(position).getVoice()) && !"null".equals(list.get(position).getVoice())) {
			viewHold.shareLinearLayout.setVisibility(View.GONE);
		} else {
			viewHold.shareLinearLayout.setVisibility(View.VISIBLE);
		}

		//导航
		viewHold.navigationLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 4 opens the detail screen for navigation.
				Intent intent = new Intent(context,GraffitiInfoActivity.class);
				NearContent nearcontent = list.get(position);
				intent.putExtra("nearcontent", nearcontent);
				intent.putExtra("type",4);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 下载语音文件并播放
	 * @param url 语音文件地址
	 */
	private void downLoadVoiceAndPlay(String url, final int[] mPlaymode) {
		Log.e("OtherGraffAdaPter","downLoadVoiceAndPlay into");
		RequestParams params = new RequestParams(url);
		// Each play downloads to a new file with a random UUID name in the audio folder, so files
		// are never reused between plays.
		String savePath = SDCardHelper.getSDCardBasePath()+File.separator +"keeboo_audio"+File.separator+ UUID.randomUUID().toString() + ".amr";
		params.setSaveFilePath(savePath);
		// With auto-rename off the file keeps exactly the random name built above.
		params.setAutoRename(false);
		x.http().get(params, new Callback.ProgressCallback<File>() {
			@Override
			public void onSuccess(File result) {
				// Releases any earlier player before replacing it so two clips never hold the
				// shared field.
				if (mPlayer != null) {
					mPlayer.release();
				}
				mPlayer = new MediaPlayer();
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// When the clip ends, speaker output and mode 0 are restored and the player is
				// released and set to null, so the next tap downloads again.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
						audioManager.setMode(audioManager.MODE_NORMAL);
						audioManager.setSpeakerphoneOn(true);
						mPlaymode[0] = 0;
						mp.release();
						mPlayer = null;
					}
				});
				try {
					// Prepares synchronously from the downloaded file before starting; a failure
					// here goes to stopVoice.
					mPlayer.reset();
					mPlayer.setDataSource(result.getPath());
					mPlayer.prepare();
					mPlayer.start();
				} catch (IOException e) {
					Log.e("VOICE11:", "播放失败");
					stopVoice();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A failed download releases the player, cancels the blink and restores the
				// speaker.
				stopVoice();
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onWaiting() {

			}

			@Override
			public void onStarted() {

			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// Progress is only logged; no progress is shown in the row.
				Log.e("LOADing", "current：" + current + "，total：" + total);
			}
		});
	}

	/**
	 * 释放播放器，停止动画，恢复扬声器播放
	 */
	private void stopVoice() {
		// Cancels the animation object rather than clearing a view because no row view is known
		// here.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (mAnimation != null) {
			mAnimation.cancel();
			mAnimation = null;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
	}

	/**
	 * 获取网络返回时间戳进行发布时间判断
	 * 由系统时间与item创建时间比较判断出当时的时间特征
	 *
	 * @param createtime 创建时间的时间戳
	 * @param nowTime    系统时间的时间戳
	 * @return "今天"、"昨天"或yyyy-MM-dd格式的创建日期
	 */
	public String timeToString(long createtime, long nowTime) {
		// Builds local midnight of the current day, then yesterday's midnight 86,400,000 ms
		// earlier. A create time three hours before today's midnight gives the yesterday label,
		// one at or after midnight (future times too) gives the today label, and anything older
		// gives its yyyy-MM-dd date.
		Date timecreate = new Date(createtime);
		Date timesystem = new Date(nowTime);
		Date todayStart = new Date(timesystem.getYear(),timesystem.getMonth(),timesystem.getDate(),0,0,0);
		long todayStartMillis = todayStart.getTime();
		// 24*60*60*1000 is 86,400,000, which still fits in an int before being widened to long.
		long yesterdayStartMillis = todayStartMillis - 24*60*60*1000;
		Log.e("time",timesystem.getYear()+":"+timesystem.getMonth()+":"+timesystem.getDate()+"：："+todayStart.getTime()+"::"+nowTime);
		String time = null;
		// before() is false for times at or after midnight, so those all take the today branch.
		if(timecreate.before(todayStart)){
			//在当天之前，判断是否是昨天
			if(createtime >= yesterdayStartMillis && createtime < todayStartMillis){
				//昨天
				time = "昨天";
			}else{
				//其他时间
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
				Date d2 = new Date(createtime);
				time = df.format(d2);//获取创建时间
			}
		}else{
			time = "今天";
		}
		return time;
	}

	/**
	 * Caches the row's views so a recycled row skips the lookups; stored as the row view's tag.
	 */
	private class ViewHold {
		/**
		 * 大图
		 */
		ImageView bigImage;

		/**
		 * 点赞图标
		 */
		ImageView praiseImage;

		/**
		 * Comment icon; a tap opens the detail screen with type 2.
		 */
		ImageView commentImage;

		/**
		 *导航
		 */
		LinearLayout navigationLinearLayout;

		/**
		 * 点赞数
		 */
		TextView praiseText;

		/**
		 * 评论数
		 */
		TextView commentText;

		/**
		 * 分享
		 */
		LinearLayout shareLinearLayout;


		/**
		 * 日期描述（日）
		 */
		TextView dayText;
		/**
		 * 日期描述（月）
		 */
		TextView mouthText;

		/**
		 * 地理位置描述
		 */
		TextView place;

		/**
		 * 语音描述
		 */
		LinearLayout yunyiLinearLayout;

		/**
		 * 文字描述
		 */
		ExpandableTextView contentText;

		/**
		 * 删除操作,当用户的涂鸦是自己的时候可删除
		 */
		TextView deleteText;

		/**
		 * ispublic
		 */
		TextView ispublic;

		/**
		 * 视频播放器
		 */
		StandardGSYVideoPlayer standardGSYVideoPlayer;
	}
}

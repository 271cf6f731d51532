/*
 * Binds a list of MyContent records into list rows that show an optional image, video, text, voice
 * clip, place and relative creation time, plus a checkbox. getView inflates a fresh row on every
 * call and wires its listeners. A voice tap downloads the clip through downLoadVoiceAndPlay and
 * plays it on the one MediaPlayer the adapter holds, and stopVoice undoes playback on failure.
 * Each row keeps its own speaker-or-earpiece choice in a one-element array shared by its tap,
 * long-press popup and completion handlers. Checkbox changes update a running count that is pushed
 * to the Subscriber given at construction.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.MyContent;
import com.garrotec.admin.kuibu.qkbb.activity.PlayActivity;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import io.rong.imkit.utils.RongDateUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import rx.Subscriber;

public class CreatRouteAdapter extends BaseAdapter {
    /**
     * Backing data, used as given; check flags are written straight into its items.
     */
    private List<MyContent> list;

    private Context context;
    ViewHold viewHold;
    /**
     * Single player for the whole adapter, so at most one clip plays at a time; it is null
     * whenever nothing is playing, which is what the tap handler tests.
     */
    private MediaPlayer mPlayer;
    /*
      播放动画
     */
    private AlphaAnimation mAnimation;
    /**
     * Running count of checkbox changes: plus one per check and minus one per uncheck made through
     * the row listeners; items already checked when bound are not counted.
     */
    private int num;
    /**
     * Receives the value of num after each change that leaves it at zero or above.
     */
    private Subscriber subscriber;

    public CreatRouteAdapter(List<MyContent> list, Context context, Subscriber subscriber) {
        this.list = list;
        this.context = context;
        this.subscriber = subscriber;
    }

    public List<MyContent> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // One-element array so the anonymous listeners below can change the row's play mode: 0
        // means speaker, 1 means earpiece. It is created per getView call, so the choice resets to
        // speaker whenever the row is rebound.
        final int[] mPlaymode = new int[1];

        View view = null;
        final ViewHold viewHold;
        // 条目视图每次都重新创建，不复用 convertView
        if (true) {
            view = LayoutInflater.from(context).inflate(R.layout.creatroute_adapter_item, null);
            viewHold = new ViewHold();
            viewHold.checkBox = (CheckBox) view.findViewById(R.id.creatroute_adpter_checkbox);
            viewHold.checkBox.setButtonDrawable(R.drawable.cb_create_route_bg_selector);
            viewHold.headImage = (ImageView) view.findViewById(R.id.creatroute_adpter_headimage);
            viewHold.messageText = (TextView) view.findViewById(R.id.creatroute_adpter_messagetext);
            viewHold.timeText = (TextView) view.findViewById(R.id.creatroute_adpter_time);
            viewHold.voiceimage = (LinearLayout) view.findViewById(R.id.creatroute_adpter_voiceimg);
            viewHold.voiceTime = (TextView) view.findViewById(R.id.creatroute_adpter_voicetime);
            viewHold.place = (TextView) view.findViewById(R.id.creatroute_adpter_place);
            viewHold.standardGSYVideoPlayer = (StandardGSYVideoPlayer) view.findViewById(R.id.creatroute_adapter_video);
            view.setTag(viewHold);
        } else {
            viewHold = (ViewHold) view.getTag();
        }
        final MyContent myContent = list.get(position);

        new OSShelp(context);
        String imageName = list.get(position).getPhoto();
        ImageOptions imageOptions = new ImageOptions.Builder().setSize(100, 100).build();
        // A photo name that is null or the literal text "null" hides the image; otherwise the
        // message text is moved to the right of the image with a 20 px left margin.
        if (imageName != null && !imageName.equals("null")) {
            viewHold.headImage.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, viewHold.headImage.getId());
            params.setMargins(20, 0, 0, 0);
            viewHold.messageText.setLayoutParams(params);
            String imagUrl = OSShelp.getImageUrlByImageName(imageName);
            x.image().bind(viewHold.headImage, imagUrl, imageOptions);

        } else {
            viewHold.headImage.setVisibility(View.GONE);
        }
        // Same rule for video. If both photo and video exist, these params replace the ones set
        // above, so the text sits to the right of the video player.
        if (myContent.getVideo() != null && !myContent.getVideo().equals("null")) {
            viewHold.standardGSYVideoPlayer.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.RIGHT_OF, viewHold.standardGSYVideoPlayer.getId());

            params.setMargins(20, 0, 0, 0);

            viewHold.messageText.setLayoutParams(params);

            String imageUrl = OSShelp.getImageUrlByImageName(myContent.getThumbnail());
            // The thumbnail is loaded into a new ImageView that the player uses as its cover
            // image.
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            x.image().bind(imageView, imageUrl);
            viewHold.standardGSYVideoPlayer.setThumbImageView(imageView);
            String videoUrl = OSShelp.getVideoUrl(myContent.getVideo());

            viewHold.standardGSYVideoPlayer.setUp(videoUrl, true, "");

            // Full screen opens PlayActivity with the raw video and thumbnail names, not the
            // resolved URLs.
            viewHold.standardGSYVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //启动播放activity
                    Intent intent = new Intent(context, PlayActivity.class);
                    intent.putExtra("video", myContent.getVideo());
                    intent.putExtra("image", myContent.getThumbnail());
                    context.startActivity(intent);
                }
            });
        } else {
            viewHold.standardGSYVideoPlayer.setVisibility(View.GONE);
        }

        // There is no else branch: with no words the text keeps whatever the freshly inflated
        // layout holds.
        if (myContent.getWords() != null && !myContent.getWords().equals("null")) {
            viewHold.messageText.setText(myContent.getWords());
        }
        if (myContent.getVoice() != null && !myContent.getVoice().equals("null")) {
            viewHold.voiceimage.setVisibility(View.VISIBLE);
            viewHold.voiceTime.setVisibility(View.VISIBLE);
            // Shows the length followed by two apostrophes, e.g. a medialength of 5 gives 5''.
            viewHold.voiceTime.setText(myContent.getMedialength() + "\'\'");
            viewHold.voiceimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while any clip is playing, from this row or another, stops it and
                    // resets routing instead of starting this clip; this row's mode also returns
                    // to speaker.
                    if (mPlayer != null) {
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                        if (mAnimation != null) {
                            viewHold.voiceimage.clearAnimation();
                            mAnimation = null;
                        }
                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                        mPlaymode[0] = 0;
                    } else {
                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        // Mode 0 routes sound to the loudspeaker; mode 1 turns the speaker off and
                        // uses the call-style mode so sound comes from the earpiece.
                        if (mPlaymode[0] == 0) {
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            audioManager.setSpeakerphoneOn(true);
                        } else if (mPlaymode[0] == 1) {
                            audioManager.setSpeakerphoneOn(false);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                audioManager.setMode(audioManager.MODE_IN_COMMUNICATION);
                            } else {
                                audioManager.setMode(AudioManager.MODE_IN_CALL);
                            }
                        }
                        OSShelp oshelp = new OSShelp(context);
                        String voice = myContent.getVoice();
                        // The clip URL comes from OSShelp.getBitmap, given the stored voice name.
                        String url = oshelp.getBitmap(voice);

                        //播放动画
                        mAnimation = new AlphaAnimation(0.5f, 1.0f);
                        mAnimation.setDuration(1000);
                        // Each fade cycle lasts one second and the repeat count adds that many
                        // extra cycles, so a 5 second clip fades for about 6 seconds; the
                        // animation runs alongside the download and playback rather than being
                        // tied to them.
                        mAnimation.setRepeatCount(myContent.getMedialength());

                        viewHold.voiceimage.startAnimation(mAnimation);
                        //下载声音文件并播放
                        downLoadVoiceAndPlay(url, mPlaymode);

                    }
                }

            });
            // Captured as final so the popup can anchor to this row's view.
            final View finalConvertView = view;
            // 长按切换播放模式
            viewHold.voiceimage.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View v) {
                    //创建一个popuwindow 以及相应的布局文件
                    View changemodeView = View.inflate(context, R.layout.changeplaymode_pop_layout, null);

                    final PopupWindow changmode_pop = new PopupWindow(changemodeView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    TextView tv_change = (TextView) changemodeView.findViewById(R.id.tv_changeplaymode);
                    // The label offers the other mode: earpiece while on speaker, speaker while on
                    // earpiece.
                    if (mPlaymode[0] == 0) {

                        tv_change.setText("听筒播放");

                    } else if (mPlaymode[0] == 1) {
                        tv_change.setText("扬声器播放");
                    }
                    tv_change.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the stored mode flips; a clip already playing keeps its routing
                            // until the next tap starts playback.
                            if (mPlaymode[0] == 0) {
                                mPlaymode[0] = 1;
                            } else if (mPlaymode[0] == 1) {
                                mPlaymode[0] = 0;
                            }
                            changmode_pop.dismiss();
                        }
                    });
                    // Returning false lets touches reach the popup's own views normally.
                    changmode_pop.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });

                    // A background is set so that touches outside the popup dismiss it.
                    changmode_pop.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
                    changmode_pop.setTouchable(true);
                    changmode_pop.setOutsideTouchable(true);
                    changmode_pop.showAtLocation(finalConvertView, Gravity.CENTER, 0, 0);
                    // Returning true consumes the long press, so lifting the finger does not run
                    // the tap listener.
                    return true;
                }
            });


        } else {
            viewHold.voiceimage.setVisibility(View.GONE);
            viewHold.voiceTime.setVisibility(View.GONE);
        }
        if (myContent.getPlace() != null && !myContent.getPlace().equals("null")) {
            viewHold.place.setVisibility(View.VISIBLE);
            viewHold.place.setText(myContent.getPlace());
        } else {
            viewHold.place.setVisibility(View.GONE);
        }
        long createtime = myContent.getCreatetime();
        // Age is computed against the clock at bind time and is not refreshed until the row is
        // rebound.
        viewHold.timeText.setText(timeToString(createtime, System.currentTimeMillis()));
        viewHold.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores calls that do not change the stored state, which keeps num from counting
                // the restore below.
                if (list.get(position).isCheck() == isChecked) {
                    return;
                }
                list.get(position).setCheck(isChecked);
                if (isChecked) {
                    num++;

                } else {
                    num--;
                }
                // Negative counts stay in num but are not published.
                if (num >= 0) {
                    subscriber.onNext(num);
                }
            }
        });


        // The listener is attached before this call, so restoring a stored true here runs
        // onCheckedChanged, which returns early because the stored state already matches.
        viewHold.checkBox.setChecked(list.get(position).isCheck());
        return view;

    }

    private String getTime(long createtime) {
        return RongDateUtils.getConversationFormatDate(createtime, context);
    }

    /**
     * Formats createTime relative to nowTime in the device's local time zone: a time before today
     * gives 昨天 for yesterday or a yyyy-MM-dd date for anything older, and a time from today gives
     * seconds, minutes or hours ago.
     */
    public String timeToString(long createTime, long nowTime) {
        Log.e("timede", createTime + "::" + nowTime);
        Date createDate = new Date(createTime);
        Date nowDate = new Date(nowTime);
        // Midnight of the current local day, built from the deprecated Date fields.
        Date todayStart = new Date(nowDate.getYear(), nowDate.getMonth(), nowDate.getDate(), 0, 0, 0);
        long todayStartMillis = todayStart.getTime();
        // Yesterday is taken to start exactly 24 hours before today's midnight.
        long yesterdayStartMillis = todayStartMillis - 24 * 60 * 60 * 1000;
        Log.e("time", nowDate.getYear() + ":" + nowDate.getMonth() + ":" + nowDate.getDate() + "：：" + todayStart.getTime() + "::" + nowTime);
        String s = null;
        if (createDate.before(todayStart)) {//创建时间在当天起始之前
            if (createTime >= yesterdayStartMillis && createTime < todayStartMillis) {//昨日
                s = "昨天";
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(createTime);
                s = simpleDateFormat.format(date);
            }
        } else {
            //几小时前 几分钟前 几秒钟前
            long de = nowTime - createTime;
            Log.e("timede", "de" + de);
            // de is in milliseconds and each division is integer division, so whole units are
            // truncated; e.g. de = 90000 gives 90 s, which is not under 60, then 1 minute, so
            // 1分钟前.
            int time = 0;
            //秒
            if (de / 1000 < 60) {
                time = (int) Math.ceil(de / 1000);
                // A createTime later than nowTime gives a negative difference, which falls into
                // the seconds branch and is clamped to 0秒前.
                if (time < 0) {
                    time = 0;
                }
                s = time + "秒前";
            } else {//不少于1分
                if (de / (1000 * 60) < 60) {
                    time = (int) Math.ceil(de / (1000 * 60));
                    if (time < 0) {
                        time = 0;
                    }
                    s = time + "分钟前";
                } else {//不少于1小时
                    // If de reaches 24 hours, none of the branches applies and null is returned.
                    if (de / (1000 * 60 * 60) < 24) {
                        time = (int) Math.ceil(de / (1000 * 60 * 60));
                        if (time < 0) {
                            time = 0;
                        }
                        s = time + "小时前";
                    }
                }

            }
        }
        return s;
    }

    /**
     * Frees the shared player, cancels the current animation and restores normal speaker routing;
     * called when the download or player preparation fails.
     */
    private void stopVoice() {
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
     * Holds the row's views; it is tagged on each row, but since rows are always inflated afresh
     * it is only read within the same getView call.
     */
    class ViewHold {

        ImageView headImage;
        TextView messageText;
        TextView timeText;
        LinearLayout voiceimage;
        TextView voiceTime;
        TextView place;
        CheckBox checkBox;
        StandardGSYVideoPlayer standardGSYVideoPlayer;
    }

    /**
     * Downloads url to a new random .amr file under keeboo_audio on the SD card, then plays it
     * from that local path; because the file name never repeats, each tap downloads the clip
     * again.
     */
    private void downLoadVoiceAndPlay(String url, final int[] mPlaymode) {
        //创建下载请求
        RequestParams params = new RequestParams(url);
        //设置本地保存路径
        params.setSaveFilePath(SDCardHelper.getSDCardBasePath() + File.separator + "keeboo_audio" + File.separator + UUID.randomUUID().toString() + ".amr");
        params.setAutoRename(false);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // Releases any player left by an earlier download that finished in the meantime,
                // so two completed downloads never leave two live players.
                if (mPlayer != null) {
                    mPlayer.release();
                }
                mPlayer = new MediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // On completion the player is released and mPlayer cleared, so the next tap on the
                // clip plays it again. Routing and mode are reset to the speaker defaults here.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);

                        // Resets only this row's mode, back to speaker.
                        mPlaymode[0] = 0;
                        mp.release();
                        mPlayer = null;
                    }
                });
                try {

                    mPlayer.reset();
                    mPlayer.setDataSource(result.getPath());
                    // prepare() is synchronous here; on failure the player, the animation and the
                    // routing set by the tap are undone.
                    mPlayer.prepare();
                    mPlayer.start();

                } catch (IOException e) {
                    Log.e("VOICE:", "播放失败");
                    stopVoice();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed download still clears the animation and resets audio routing to the
                // speaker defaults.
                stopVoice();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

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
                // Progress is only logged.
                Log.e("LOADing", "current：" + current + "，total：" + total);

            }
        });

    }

}

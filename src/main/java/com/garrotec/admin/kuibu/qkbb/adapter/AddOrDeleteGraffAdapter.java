/*
 * List adapter over one album's NearContent items, where each row shows as text, voice, photo or
 * video. Each row's delete button sends an HTTP DELETE to the album content endpoint with the
 * album id and that item's content id. When the reply's meta.code is 200, the item is removed from
 * the list, the view refreshes and a DeleteGraffForAlbum event is posted. setList swaps the whole
 * data list and redraws.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.eventbus.DeleteGraffForAlbum;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 这是删除图鸦的适配器，点击删除按钮，就从相册中删除该图鸦
 */

public class AddOrDeleteGraffAdapter extends BaseAdapter {

    private Context context;
    private List<NearContent> list;
    private String user_token;
    private Album album;
    /**
     * One holder field shared by all getView calls and reassigned on each call. The click listener
     * uses the final position rather than this field.
     */
    ViewHolder viewHolder;

    public AddOrDeleteGraffAdapter(Context context, List<NearContent> list, Album album, String user_token) {
        this.context = context;
        this.list = list;
        this.album = album;
        this.user_token = user_token;
    }


    public List<NearContent> getList() {
        return  list;
    }
    public void setList(List<NearContent> list) {
        this.list = list;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated and gets a holder stored in its tag; a recycled row takes its
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.add_ore_delete_graff_adapter, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is set again on every bind, so a recycled row's button acts on its current
        // position.
        viewHolder.deletebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://app.backend.example/v1/album/content?user_token=" + user_token;
                // The item object is captured now so the success callback removes this exact
                // object with list.remove(Object), not whatever sits at position later.
                final NearContent nearContent = list.get(position);

                // Request body has the form {"albumid": id, "contentlist": [contentid]}; for
                // example, album 7 and content "42" give {"albumid":7,"contentlist":[42]}. A
                // contentid that does not parse as a long leaves contentlist empty.
                JSONObject jsonObject1 = new JSONObject();
                try {
                    jsonObject1.put("albumid", album.getAlbumid());
                    JSONArray jsonArray = new JSONArray();

                    long nearContentid = 0;
                    try {
                        nearContentid = Long.parseLong(list.get(position).getContentid());
                        jsonArray.put(nearContentid);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    jsonObject1.put("contentlist", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestParams requestParams = new RequestParams(url);
                requestParams.setBodyContent(jsonObject1.toString());
                // Sends the body as JSON content instead of form parameters.
                requestParams.setAsJsonContent(true);

                LogUtil.e(jsonObject1.toString());

                // xUtils sends the request asynchronously, so the list changes only happen later
                // inside onSuccess.
                x.http().request(HttpMethod.DELETE, requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.e(result);
                        try {
                            JSONObject jsonObject2 = new JSONObject(result);
                            JSONObject meta = jsonObject2.getJSONObject("meta");
                            int code = meta.getInt("code");
                            String message = meta.getString("message");
                            // Only meta.code 200 counts as success. The item that was clicked is
                            // removed from the list, and DeleteGraffForAlbum tells
                            // subscribers about the removal.
                            if (code == 200) {
                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                list.remove(nearContent);
                                notifyDataSetChanged();
                                EventBus.getDefault().post(new DeleteGraffForAlbum());

                            } else {

                                // Any other code leaves the list as it is and shows the server's
                                // meta.message.
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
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
        });
        /**
         * 这是文字
         */
        if (TextUtils.isEmpty(list.get(position).getPhoto()) && TextUtils.isEmpty(list.get(position).getVideo())
                && TextUtils.isEmpty(list.get(position).getVoice())) {
            // Reached only when photo, video and voice are all empty; the text view is then used
            // for the item's words.
            if (!TextUtils.isEmpty(list.get(position).getWords())) {

                viewHolder.video.setVisibility(View.INVISIBLE);
                viewHolder.voice.setVisibility(View.INVISIBLE);
                viewHolder.tuyaText.setVisibility(View.VISIBLE);
                viewHolder.tuyaPhoto.setVisibility(View.INVISIBLE);

                viewHolder.tuyaText.setText(list.get(position).getWords());
            }
        }

        /**
         * 语音
         */
        if (TextUtils.isEmpty(list.get(position).getPhoto()) && TextUtils.isEmpty(list.get(position).getVideo())) {
            // Voice is chosen only when there is no photo and no video, so text and voice rows
            // never overlap.
            if (!(TextUtils.isEmpty(list.get(position).getVoice()))) {
                viewHolder.video.setVisibility(View.INVISIBLE);
                viewHolder.voice.setVisibility(View.VISIBLE);
                viewHolder.tuyaText.setVisibility(View.INVISIBLE);
                viewHolder.tuyaPhoto.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * 图片
         */
        if (!TextUtils.isEmpty(list.get(position).getPhoto())) {
            // A photo is shown through its thumbnail URL from OSShelp.getThumImage. Visibility for
            // the photo is set after the text and voice blocks, so it overrides them.
            String url = OSShelp.getThumImage(list.get(position).getPhoto());
            x.image().bind(viewHolder.tuyaPhoto, url);
            viewHolder.video.setVisibility(View.INVISIBLE);
            viewHolder.voice.setVisibility(View.INVISIBLE);
            viewHolder.tuyaText.setVisibility(View.INVISIBLE);
            viewHolder.tuyaPhoto.setVisibility(View.VISIBLE);
        }
        /**
         * 视频
         */
        if (!TextUtils.isEmpty(list.get(position).getVideo())) {
            // Video is checked last, so an item with both a photo and a video ends in the video
            // layout. tuyaPhoto is bound again to the thumbnail image at 500x500 and the video
            // icon is shown.
            ImageOptions imageOptions = new ImageOptions.Builder().setSize(500, 500).build();
            String url = OSShelp.getImageUrlByImageName(list.get(position).getThumbnail());
            x.image().bind(viewHolder.tuyaPhoto, url, imageOptions);
            viewHolder.video.setVisibility(View.VISIBLE);
            viewHolder.voice.setVisibility(View.INVISIBLE);
            viewHolder.tuyaText.setVisibility(View.INVISIBLE);
            viewHolder.tuyaPhoto.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * ButterKnife.bind fills these annotated fields through the generated ViewBinding class.
     */
    static class ViewHolder {
        @BindView(R.id.delete_tuya_photo)
        ImageView tuyaPhoto;
        @BindView(R.id.delete_tuya_text)
        TextView tuyaText;
        @BindView(R.id.delete_voice)
        ImageView voice;
        @BindView(R.id.delete_video)
        ImageView video;
        @BindView(R.id.delete_deletebutton)
        ImageButton deletebutton;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

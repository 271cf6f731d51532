/*
 * Shows the user's profile fields from the "user" preferences and lets each row open Modification
 * for its field. onCreateView wires the rows, the WeChat binding, the QR code page and the
 * background-upload switch, then fetches the server profile into those preferences. showValues
 * paints the preferences on resume, after an edit and after the fetch. The five parallel arrays
 * tie a row, its text view, its key, its title and its URL to one index, which is also the request
 * code.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.activity.Modification;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.MyInfoCode;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.url.Url;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 个人资料与设置 (in MynfoMation): each profile field opens Modification for that field and shows
 * what it saved; below them the WeChat binding, the user's QR code and step uploads while the
 * app is in the background.
 */
public class More_fragment extends Fragment {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // Modification's "type", its title and where it is saved, one request code each
    private static final String[] TYPES = {"nickname", "signature", "gender", "birthday", "height", "weight"};
    private static final String[] TITLES = {"昵称", "个性签名", "性别", "生日", "身高", "体重"};
    private static final String[] URIS = {Url.PUTNICKNAME, Url.PUTSIGNATURE, Url.PUTSEX, Url.PUTBIRTHDAY, Url.PUTHEIGHT, Url.PUTWEIGHT};
    /**
     * TYPES, TITLES, URIS, ROWS and VALUES must keep the same length and order: the loops run to
     * TYPES.length and index the others with the same i.
     */
    private static final int[] ROWS = {R.id.more_nickname_row, R.id.more_signature_row, R.id.more_gender_row,
            R.id.more_birthday_row, R.id.more_height_row, R.id.more_weight_row};
    private static final int[] VALUES = {R.id.more_nickname, R.id.more_signature, R.id.more_gender,
            R.id.more_birthday, R.id.more_height, R.id.more_weight};

    /**
     * Kept so showValues can find the value views after onCreateView has returned, including from
     * the network callback.
     */
    private View view;
    private SharedPreferences sharedPreferences;
    private TextView wechatText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_more, container, false);
        // The same preferences that getInfomation writes and showValues reads.
        sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        for (int i = 0; i < TYPES.length; i++) {
            final int index = i;
            view.findViewById(ROWS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Modification.class);
                    intent.putExtra("text", TITLES[index]);
                    intent.putExtra("uri", URIS[index]);
                    intent.putExtra("type", TYPES[index]);
                    // The index comes back as requestCode; for example, tapping the birthday row
                    // sends 3, and onActivityResult reads the extra "birthday".
                    startActivityForResult(intent, index);
                }
            });
        }
        wechatText = (TextView) view.findViewById(R.id.more_wechat);
        view.findViewById(R.id.more_wechat_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once bound, tapping the row does nothing; the label changes only when onResume
                // rereads the stored flag.
                if (!isWechatLogin()) {
                    IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), APP_ID, true);
                    api.registerApp(APP_ID);
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    api.sendReq(req);
                }
            }
        });
        view.findViewById(R.id.more_code_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyInfoCode.class));
            }
        });
        // StepServers: "1" or no file uploads steps always, anything else only while the app runs
        Switch bgreport = (Switch) view.findViewById(R.id.more_bgreport);
        String report = SDCardHelper.loadFileFromSdCard("bgreport", getActivity());
        // A missing file gives null and counts as on, and so does "1"; "0" or any other content
        // turns the switch off.
        bgreport.setChecked(report == null || report.equals("1"));
        bgreport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SDCardHelper.saveStringToSDCardCustomDir(isChecked ? "1" : "0", "bgreport");
            }
        });
        // The head picture is bound only when an image name has been stored; otherwise the view is
        // left as inflated.
        String imagename = SDCardHelper.loadFileFromSdCard("imagename", getActivity());
        if (imagename != null) {
            ImageOptions options = new ImageOptions.Builder().setCircular(true).build();
            x.image().bind((ImageView) view.findViewById(R.id.more_head), OSShelp.getHeadImage(imagename), options);
        }
        // Runs on every view creation, so the page starts from stored values and updates when the
        // server answers.
        getInfomation();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereading here picks up preference and WeChat flag changes made while other screens were
        // in front.
        showValues();
        wechatText.setText(isWechatLogin() ? "已绑定" : "未绑定");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled edits, empty results and request codes beyond the arrays, which would
        // otherwise index past TYPES.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode < TYPES.length) {
            String value = data.getStringExtra(TYPES[requestCode]);
            MyApplication myApplication = (MyApplication) getActivity().getApplication();
            // Only the nickname and signature are also copied into MyApplication; the other fields
            // live only in the preferences.
            if (requestCode == 0) {
                myApplication.setNickname(value);
            } else if (requestCode == 1) {
                myApplication.setSignature(value);
            }
            // The returned value is not written to a view here; showValues shows whatever the
            // preferences now hold.
            showValues();
        }
    }

    private boolean isWechatLogin() {
        return "已登录".equals(SDCardHelper.loadFileFromSdCard("微信登录", getActivity()));
    }

    /**
     * The fields as Modification keeps them (SharedPreferences "user"); gender is "1" or "2".
     */
    private void showValues() {
        for (int i = 0; i < TYPES.length; i++) {
            String value = sharedPreferences.getString(TYPES[i], "");
            if (TYPES[i].equals("gender")) {
                // Example: a stored "2" shows 女; an empty or unknown code becomes "" and so gets
                // the placeholder.
                value = value.equals("1") ? "男" : value.equals("2") ? "女" : "";
            }
            ((TextView) view.findViewById(VALUES[i])).setText(value.equals("") ? "未填写" : value);
        }
        ((TextView) view.findViewById(R.id.more_name)).setText(sharedPreferences.getString("nickname", ""));
    }

    /**
     * 查询自己信息: the server's fields are what this page shows and Modification starts from.
     */
    private void getInfomation() {
        String user_token = SDCardHelper.loadFileFromSdCard("user_token", getActivity());
        x.http().get(new RequestParams(Url.QUERYINFORMATION + user_token), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The profile sits under data.User; a reply without either object throws and
                    // lands in the catch.
                    JSONObject user = new JSONObject(result).getJSONObject("data").getJSONObject("User");
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    for (String key : TYPES) {
                        // isNull is true for absent keys and for JSON null, so those fields keep
                        // whatever was stored before.
                        if (!user.isNull(key)) {
                            editor.putString(key, user.getString(key));
                        }
                    }
                    // commit writes synchronously, so showValues below already sees the new
                    // values.
                    editor.commit();
                    // The reply can arrive after the fragment has been detached; the preferences
                    // are still updated then, but the page is not.
                    if (isAdded()) {
                        showValues();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the page keeps showing the stored values.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}

/*
 * Edits one profile field, picked by the "type" extra (nickname, signature, weight, height, gender
 * or birthday), under the title from "text". onCreate builds the input for that type and fills it
 * from the private "user" preferences: a text box, two generated gender rows with checkboxes, or a
 * DatePicker. The save button checks the input, builds data, writes it to preferences, then calls
 * appadd on a worker thread to PUT {type: data} to the "uri" extra with the user token appended. A
 * non-null response posts message 2 to handle. On the main thread, handle then returns the new
 * value to the caller, for a nickname refreshes the SD-card copy and the RongIM user info, and
 * finishes the activity.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class Modification extends Activity {
    private TitleBarView titleBarView;
    private TextView mTv_danwei;
    private EditText editText;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Buffer for the response body; appadd replaces it at the start of each call.
     */
    private StringBuffer sb;
    /**
     * Value to send. The save click writes it, and the worker thread and handle read it later.
     */
    private String data;
    private String type;
    /**
     * URL prefix from the "uri" extra; the user token is appended to it for each request.
     */
    private String uri;
    private String title;
    private String user_token;
    /**
     * Created in onCreate on the main thread, so handleMessage runs there and may touch views and
     * finish the activity.
     */
    private Handler handle;

    private Button button;
    /**
     * Created only when type is "birthday"; null for every other type.
     */
    private DatePicker mDatePicker;

    private LinearLayout ll_root;
    /**
     * Created only when type is "gender"; null for every other type.
     */
    private CheckBox cb_male;
    private CheckBox cb_female;

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(getApplication());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(getApplication());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modification);
        handle = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Only message 2 is handled. The worker sends it only when appadd returns a
                // non-null body.
                if (msg.what == 2) {
                    Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra(type, data);
                    // The caller receives the new value under the edited field's key.
                    setResult(RESULT_OK, intent);

                    UserInfo userInfo;
                    if (type.equals("nickname")) {
                        // A changed nickname is also saved to the SD-card file "nickname", next to
                        // "imagename" and "user_token".
                        SDCardHelper.saveStringToSDCardCustomDir(data,"nickname");
                    }
                    String imagename = SDCardHelper.loadFileFromSdCard("imagename", Modification.this);
                    // RongIM's current user is refreshed only for a nickname change, and only when
                    // an image name is stored. The avatar URI is the string OSShelp.getBitmap
                    // returns for that name.
                    if (imagename != null && type.equals("nickname")) {
                        OSShelp o=new OSShelp(Modification.this);
                        String imageurl = o.getBitmap(imagename);
                        String nickname = data;
                        if (nickname != null) {
                            userInfo = new UserInfo(user_token, nickname, Uri.parse(imageurl));
                        } else {
                            userInfo = new UserInfo(user_token, "我", Uri.parse(imageurl));
                        }
                        RongIM.getInstance().setCurrentUserInfo(userInfo);
                    }
                    finish();
                }
            }
        };
        ll_root = (LinearLayout) findViewById(R.id.modification_root);

        titleBarView = (TitleBarView) findViewById(R.id.modification_text);
        editText = (EditText) findViewById(R.id.modification_edit);
        mTv_danwei = (TextView) findViewById(R.id.tv_modificaation_danwei);

        // A missing "type" extra makes onCreate throw at its first type.equals call, so callers
        // must always supply it.
        title = getIntent().getStringExtra("text");
        uri = getIntent().getStringExtra("uri");
        type = getIntent().getStringExtra("type");
        titleBarView.setCenterTexiView(title);
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBarView.setRightButton("保存");
        // The token is read here and read again on every save, just before the request URL is
        // built.
        user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplicationContext());
        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (type.equals("nickname")) {
                    if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                        Toast.makeText(getApplication(), "输入不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Weight must be 1 to 1000. The field accepts only digits and at most 4 of them,
                // so parseInt succeeds. For example, "0" and "1001" are rejected, and "75" passes.
                if (type.equals("weight")) {
                    if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                        Toast.makeText(getApplication(), "输入不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (Integer.parseInt(editText.getText().toString().trim()) > 1000 || Integer
                            .parseInt(editText.getText().toString().trim()) < 1) {
                        Toast.makeText(getApplication(), "体重输入范围1~1000", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Height must be 1 to 300. With at most 3 digits, "301" through "999" and "0" are
                // rejected.
                if (type.equals("height")) {
                    if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                        Toast.makeText(getApplication(), "输入不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (Integer.parseInt(editText.getText().toString().trim()) > 300 || Integer
                            .parseInt(editText.getText().toString().trim()) < 1) {
                        Toast.makeText(getApplication(), "身高输入范围1~300", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Gender is sent as "1" for male and "2" for female. onCreate always checks one
                // box and the row clicks keep exactly one checked, so one branch always runs.
                if (type.equals("gender")) {
                    if (cb_male.isChecked()) {
                        data = "1";
                    } else if (cb_female.isChecked()) {
                        data = "2";
                    }
                } else {
                    data = editText.getText().toString().trim();
                }

                // For a birthday, the hidden text box's value set above is replaced by the
                // picker's date.
                if (type.equals("birthday")) {
                    int year = mDatePicker.getYear();
                    // DatePicker months are 0-based. Example: year 2000, month index 2, day 5
                    // gives "2000-03-05", zero-padded to the yyyy-MM-dd form read back from "birthday".
                    int mon = mDatePicker.getMonth() + 1;
                    int day = mDatePicker.getDayOfMonth();
                    String d;
                    String m;
                    if (mon < 10) {
                        m = "0" + mon;
                    } else {
                        m = "" + mon;
                    }
                    if (day < 10) {
                        d = "0" + day;
                    } else {
                        d = "" + day;
                    }
                    String date = year + "-" + m + "-" + d;
                    data = date;
                }

                user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
                RequestParams rp = new RequestParams(uri + user_token);
                Log.e("data", data);
                // commit writes synchronously before the request starts, so the stored value
                // changes even if the PUT then fails.
                editor.putString(type, data);
                editor.commit();
                Log.e("type", type);
                Log.e("data", data);
                if(type.equals("nickname")) {
                    String trim=data.trim();
                    char[] arr=trim.toCharArray();
                    if(arr.length==0){
                        Toast.makeText(getApplication(),"输入不能为空",Toast.LENGTH_SHORT).show();
                    }
                }

                rp.addBodyParameter(type, data);

                // The HTTP call runs off the main thread, which Android requires for network I/O.
                // The result returns to the UI only through handle.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String response = appadd(type, data, uri + user_token);
                        Log.e("birthday", String.valueOf(response));
                        // A null response means appadd caught an exception. No message is sent, so
                        // the screen stays open with no toast.
                        if (response != null) {
                            android.os.Message msg = new android.os.Message();
                            msg.what = 2;
                            handle.sendMessage(msg);
                        }
                    }
                }).start();
            }
        });
        // The editor is used by the save click, so it must exist before any click. Clicks can only
        // arrive after onCreate returns.
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Builds two white rows, each with a label on the left and a checkbox on the right,
        // separated by a 15 dp transparent spacer. They are added to ll_root after the layout's
        // own children. Both rows share the same params object.
        if (type.equals("gender")) {
            editText.setVisibility(View.GONE);
            RelativeLayout rl_male = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                    .MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl_male.setLayoutParams(params);
            rl_male.setBackgroundColor(getResources().getColor(R.color.white));
            TextView male = new TextView(this);
            male.setPadding(dip2px(this, 30), dip2px(this, 15), dip2px(this, 5), dip2px(this, 15));
            male.setText("男");
            male.setTextColor(getResources().getColor(R.color.black));
            RelativeLayout.LayoutParams params_male = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                    .WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params_male.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            male.setLayoutParams(params_male);

            cb_male = new CheckBox(this);
            RelativeLayout.LayoutParams params_cb_male = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                    .WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params_cb_male.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params_cb_male.setMargins(dip2px(this, 5), dip2px(this, 15), dip2px(this, 30), dip2px(this, 1));
            cb_male.setLayoutParams(params_cb_male);
            cb_male.setButtonDrawable(R.drawable.cb_bg_selector);
            // The checkboxes ignore taps, so selection goes only through the row listeners, which
            // keep the two boxes exclusive.
            cb_male.setClickable(false);

            View line = new View(this);
            RelativeLayout.LayoutParams params_line = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                    .MATCH_PARENT, dip2px(this, 15));
            params_line.leftMargin = dip2px(this, 20);
            line.setBackgroundColor(getResources().getColor(R.color.transparent));
            line.setLayoutParams(params_line);

            RelativeLayout rl_female = new RelativeLayout(this);
            rl_female.setLayoutParams(params);
            rl_female.setBackgroundColor(getResources().getColor(R.color.white));
            TextView female = new TextView(this);
            female.setPadding(dip2px(this, 30), dip2px(this, 15), dip2px(this, 5), dip2px(this, 15));
            female.setText("女");
            female.setTextColor(getResources().getColor(R.color.black));
            RelativeLayout.LayoutParams params_female = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                    .WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params_female.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            cb_female = new CheckBox(this);
            RelativeLayout.LayoutParams params_cb_female = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                    .WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params_cb_female.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params_cb_female.setMargins(dip2px(this, 5), dip2px(this, 15), dip2px(this, 30), dip2px(this, 1));
            cb_female.setLayoutParams(params_cb_female);
            cb_female.setButtonDrawable(R.drawable.cb_bg_selector);
            cb_female.setClickable(false);

            rl_male.addView(male);
            rl_male.addView(cb_male);
            ll_root.addView(rl_male);
            ll_root.addView(line);
            rl_female.addView(female);
            rl_female.addView(cb_female);
            ll_root.addView(rl_female);

            // A stored "1" checks male; any other value, including a missing key (""), checks
            // female.
            String sex = sharedPreferences.getString("gender", "");
            if (sex.equals("1")) {
                cb_male.setChecked(true);
            } else {
                cb_female.setChecked(true);
            }

            rl_male.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb_male.setChecked(true);
                    cb_female.setChecked(false);
                }
            });
            rl_female.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb_male.setChecked(false);
                    cb_female.setChecked(true);
                }
            });
        }

        if (type.equals("signature")) {
            mTv_danwei.setVisibility(View.GONE);
            String signature = sharedPreferences.getString("signature", "");
            // The stored placeholder "未填写" is shown as an empty field rather than as text to edit.
            if (signature.equals("未填写"))
                signature = "";
            editText.setText(signature);
        }

        if (type.equals("nickname")) {
            mTv_danwei.setVisibility(View.GONE);
            String nickname = sharedPreferences.getString("nickname", "");
            editText.setText(nickname);
        }

        if (type.equals("weight")) {
            mTv_danwei.setText("单位:公斤");
            mTv_danwei.setVisibility(View.VISIBLE);
            // The 4-character limit together with the digit-only key listener keeps weight to at
            // most 9999 before the range check.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            String weight = sharedPreferences.getString("weight", "");
            if (weight.equals("未填写"))
                weight = "";
            editText.setText(weight);
        }

        if (type.equals("height")) {
            mTv_danwei.setText("单位:厘米");
            mTv_danwei.setVisibility(View.VISIBLE);
            // A 3-character limit keeps height to at most 999 before the 1 to 300 range check.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            String height = sharedPreferences.getString("height", "");
            if (height.equals("未填写"))
                height = "";
            editText.setText(height);
        }

        if (type.equals("birthday")) {

            mTv_danwei.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);

            mDatePicker = new DatePicker(this);
            mDatePicker.setCalendarViewShown(false);
            // The current time is the latest date that can be chosen, so future birthdays cannot
            // be picked.
            mDatePicker.setMaxDate(System.currentTimeMillis());
            ll_root.addView(mDatePicker);

            String age = sharedPreferences.getString("birthday", "");
            // With no stored birthday, the picker keeps its default date and init is skipped.
            if (!age.equals("")) {
                // "birthday" is parsed as yyyy-MM-dd by fixed offsets, with 1 subtracted from the month
                // for the 0-based picker. A stored value in any other shape throws here.
                mDatePicker.init(Integer.parseInt(age.substring(0, 4)), Integer.parseInt(age.substring(5, 7)) - 1,
                        Integer.parseInt(age.substring(8, 10)), new DatePicker.OnDateChangedListener() {
                            @Override
                            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            }
                        });
            }
        }
        // Weight and height accept only the ten digit characters, and TYPE_CLASS_PHONE brings up
        // the phone keypad.
        if(type.equals("weight")||type.equals("height")){
            editText.setKeyListener(new NumberKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    char[] numberChars = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
                    return numberChars;
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_PHONE;
                }
            });
        }


    }

    /**
     * PUTs a JSON body of one pair, for example type "height" and data "175" as {"height":"175"},
     * to httpUrl. It returns the response body with line breaks removed. Any caught exception
     * returns null, including the IOException getInputStream throws on an HTTP error status.
     */
    public String appadd(String type, String data, String httpUrl) {
        HttpURLConnection connection = null;
        try {
            sb = new StringBuffer("");
            if (user_token != null) {
                user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplicationContext());
            }
            URL url = new URL(httpUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("PUT");
            //不适用缓存
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.connect();

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());

            JSONObject obj = new JSONObject();

            obj.put(type, data);
            String json = new String(obj.toString().getBytes(), "utf-8");
            Log.e("obj.tostring", json);
            out.write(json.getBytes());
            out.flush();
            out.close();

            String lines;
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // readLine drops line terminators, so a multi-line body comes back as one joined
            // string.
            while ((lines = reader.readLine()) != null) {
                lines = new String(lines.getBytes(), "utf-8");
                sb.append(lines);
            }
            System.out.println(sb);
            reader.close();
            connection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            // finally runs after the catch returns as well, so the connection is released on every
            // path.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // sb is assigned at the start of the try, so a normal finish always returns a string,
        // possibly empty.
        return sb != null ? sb.toString() : null;
    }

    /**
     * Converts dp to whole pixels by scaling with screen density and adding 0.5 to round to the
     * nearest integer. At density 1.5, 15 dp gives 22.5 + 0.5 = 23 px. At density 3.0, it gives 45
     * px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


}

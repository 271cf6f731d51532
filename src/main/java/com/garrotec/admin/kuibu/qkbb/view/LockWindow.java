/*
 * Builds and shows a dialog that asks for a passphrase and then calls GroupListAdapter.Join with
 * it. The constructor only stores the values; showDialogs inflates the layout, wires both buttons
 * and shows the dialog. An empty entry shows a toast and keeps the dialog open. Otherwise the
 * entered text goes to Join along with the stored road name and id, start time and step values,
 * and the dialog closes. Each call to showDialogs creates a new Dialog and overwrites the dialog
 * field.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.adapter.GroupListAdapter;

import org.xutils.common.util.LogUtil;

public class LockWindow {
    private Context context;
    private String roadname;
    private String roadid;
    private String sex;
    private String versionremark;
    Dialog dialog;
    private Button button;
    private EditText editText;
    private LinearLayout linearLayout;
    private int steplength;
    private int roadsteplenth;
    private Activity activity;
    LinearLayout linearlayout2;
    private String starttime;
    private ImageView MainImage;
    private ImageButton cancleButton;
    /**
     * sex must not be null, because showDialogs calls sex.equals on it.
     */
    public LockWindow(Context context, String sex,String roadname, String roadid,String starttime, int steplength, int roadsteplenth,Activity activity) {
        this.context = context;
        this.sex = sex;
        this.roadid = roadid;
        this.roadname=roadname;
        this.starttime=starttime;
        this.steplength = steplength;
        this.roadsteplenth = roadsteplenth;
        this.activity = activity;
    }

    public void showDialogs() {
        dialog = new Dialog(context, R.style.dialog);
        //LayoutInflater用于把xml文件转为view对象
        View view = LayoutInflater.from(context).inflate(R.layout.lock_window, null);
        MainImage = (ImageView) view.findViewById(R.id.main_image);
        editText = (EditText) view.findViewById(R.id.lock_window_edittext);
        button = (Button) view.findViewById(R.id.lock_window_button);
        linearLayout = (LinearLayout) view.findViewById(R.id.lock_window_linearlayout);
        linearlayout2 = (LinearLayout) view.findViewById(R.id.lock_window_linearlayout2);
        cancleButton = (ImageButton) view.findViewById(R.id.lock_window_cancle_button);
        // The close button dismisses the dialog without calling Join.
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new adapter is built on every tap, and its start time and road name are set
                // before Join runs.
                GroupListAdapter groupListAdapter = new GroupListAdapter(context);
                groupListAdapter.setStarttime(starttime);
                groupListAdapter.setRoadname(roadname);
                // Only exactly empty text is rejected; a string of spaces passes through to Join.
                if (editText.getText().toString().equals("")) {
                    Toast.makeText(context, "请输入口令", Toast.LENGTH_SHORT).show();
                } else {

                    groupListAdapter.Join(null, null, roadname, roadid, false, 20, editText.getText().toString(), steplength, roadsteplenth, activity);
                    // The dialog is dismissed once Join returns.
                    dialog.dismiss();
                }
            }
        });
        // Any value other than "女" gets the boy image.
        if (sex.equals("女")) {
            MainImage.setImageResource(R.mipmap.girl_signal);
        } else {
            MainImage.setImageResource(R.mipmap.boy_signal);
        }
        // The girl_signal bitmap gives the size in both branches. decodeResource scales it to the
        // screen density, so the sizes below are in screen pixels.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.girl_signal);
        ViewGroup.LayoutParams lp2 = linearlayout2.getLayoutParams();
        ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();

        // The outer container is made 20px wider than the bitmap. For example, a 300x400 bitmap
        // gives an inner box of 300x400 and an outer box of 320x400.
        lp2.height = bitmap.getHeight();
        lp2.width = bitmap.getWidth() + 20;
        lp.height = bitmap.getHeight();
        lp.width = bitmap.getWidth();
        LogUtil.e(bitmap.getWidth() + "");
        LogUtil.e(bitmap.getHeight() + "");
        LogUtil.e(lp.height + "");
        LogUtil.e(lp.width + "");
        // The edited params must be set back so the new height and width take effect.
        linearLayout.setLayoutParams(lp);
        linearlayout2.setLayoutParams(lp2);
        // The content view is set before show so the dialog opens with this layout.
        dialog.setContentView(view);
        dialog.show();
    }
}

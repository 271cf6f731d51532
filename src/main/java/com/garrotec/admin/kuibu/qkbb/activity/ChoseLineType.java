/*
 * Shows three caller-supplied labels for the line connection type and returns the tapped one to
 * the caller. The labels arrive as the "tipsarray" string-list extra, and the chosen label goes
 * back under "tips" with RESULT_OK. Leaving by the title bar's back button returns nothing.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.util.ArrayList;

public class ChoseLineType extends AppCompatActivity {
    private TitleBarView titleBarView;
    private TextView textView1, textView2, textView3;
    /**
     * Labels from the caller. Entries 0, 1 and 2 go to textView1, textView2 and textView3, and
     * each view's click returns the same entry it shows.
     */
    private ArrayList<String> tipsArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_line_type);
        // findView must run before initData, because initData writes text into the views that
        // findView looks up.
        findView();
        initData();
        onEvent();
    }

    private void onEvent() {
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                finish();
            }
        });

        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                // The caller reads this label back under the "tips" key.
                intent.putExtra("tips",tipsArray.get(0));
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.putExtra("tips",tipsArray.get(1));
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.putExtra("tips",tipsArray.get(2));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    private void initData() {
        tipsArray=getIntent().getStringArrayListExtra("tipsarray");
        // This is null when the launching intent has no "tipsarray" extra. The return only leaves
        // initData, so onCreate still goes on to onEvent.
        if(tipsArray==null){
            Toast.makeText(ChoseLineType.this,"数据异常",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The list needs at least three entries, or get throws IndexOutOfBoundsException. Any
        // entries after the third are ignored.
        textView1.setText(tipsArray.get(0));
        textView2.setText(tipsArray.get(1));
        textView3.setText(tipsArray.get(2));
    }

    private void findView() {
        titleBarView=(TitleBarView)findViewById(R.id.activity_chose_line_type_titlebar);
        textView1=(TextView)findViewById(R.id.activity_chose_line_type_text1);
        textView2=(TextView)findViewById(R.id.activity_chose_line_type_text2);
        textView3=(TextView)findViewById(R.id.activity_chose_line_type_text3);
        titleBarView.setCenterTexiView("线路连接方式");
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setLeftButton(R.mipmap.fanhui_04);

    }
}

/*
 * Lets the user pick one of four publishing modes and returns the choice to the caller as the int
 * extra "type", 1 to 4, with RESULT_OK. Checking a box records its number in checkedNum, unchecks
 * the other three, sets the result and finishes at once. Those programmatic unchecks fire the
 * other boxes' listeners with isChecked false, but checkedNum is already updated, so their warning
 * toast stays silent. The back button finishes without setting a result, so the caller receives
 * the default canceled result.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import org.xutils.common.util.LogUtil;

public class OpenType extends AppCompatActivity {

    TitleBarView titleBarView;
    CheckBox checkBox_1,checkBox_2,checkBox_3,checkBox_4;

    /**
     * -1 means nothing has been chosen yet; each listener compares this value with its own number
     * to tell a user unchecking the current choice from the cascade of unchecks.
     */
    private int checkedNum = -1;//已经选中的是哪一个  公开是1  匿名是2  好友是3  仅自己是4
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_type);
        findView();
        // setView and onEvent both use titleBarView and the boxes, so they must run after
        // findView.
        setView();
        onEvent();
    }

    private void onEvent() {
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        checkBox_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // checkedNum must be set before the other boxes are unchecked, because their
                    // listeners read it to decide whether to toast.
                    checkedNum = 1;
                    checkBox_4.setChecked(false);
                    checkBox_3.setChecked(false);
                    checkBox_2.setChecked(false);

                    // The result intent carries only this box's number and nothing else.
                    Intent intent=new Intent();
                    intent.putExtra("type",1);
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    LogUtil.e(checkedNum+"");
                    // The toast appears only when the box being unchecked is the one recorded as
                    // chosen, that is, when the user cleared the current choice.
                    if (checkedNum==1){
                        Toast.makeText(OpenType.this,"至少选择一种方式",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        checkBox_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedNum = 2;
                    checkBox_4.setChecked(false);
                    checkBox_3.setChecked(false);
                    checkBox_1.setChecked(false);

                    Intent intent=new Intent();
                    intent.putExtra("type",2);
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                        LogUtil.e(checkedNum+"");
                        if (checkedNum==2){
                        Toast.makeText(OpenType.this,"至少选择一种方式",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        checkBox_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // For example, checking box 3 sets checkedNum to 3, then boxes 4, 1 and 2 are
                    // unchecked; their listeners compare 3 with 4, 1 and 2 and skip the toast.
                    checkedNum = 3;
                    checkBox_4.setChecked(false);
                    checkBox_1.setChecked(false);
                    checkBox_2.setChecked(false);

                    Intent intent=new Intent();
                    intent.putExtra("type",3);
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    LogUtil.e(checkedNum+"");
                    if (checkedNum==3){
                        Toast.makeText(OpenType.this,"至少选择一种方式",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        checkBox_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The cascade works the same way here: with checkedNum at 4, unchecking boxes
                    // 1, 3 and 2 shows no toast.
                    checkedNum = 4;
                    checkBox_1.setChecked(false);
                    checkBox_3.setChecked(false);
                    checkBox_2.setChecked(false);

                    Intent intent=new Intent();
                    intent.putExtra("type",4);
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    LogUtil.e(checkedNum+"");
                    if (checkedNum==4){
                        Toast.makeText(OpenType.this,"至少选择一种方式",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void setView() {
        titleBarView.setCenterTexiView("发布方式");
        // Only the title text is turned gray; the left button gets the same back icon used on
        // other screens.
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
    }

    private void findView() {
        titleBarView= (TitleBarView) findViewById(R.id.activity_open_type_titlebar);
        // The field number of each box is the value its listener returns as "type".
        checkBox_1= (CheckBox) findViewById(R.id.activity_open_type_open);
        checkBox_2= (CheckBox) findViewById(R.id.activity_open_type_noname);
        checkBox_3= (CheckBox) findViewById(R.id.activity_open_type_friend);
        checkBox_4= (CheckBox) findViewById(R.id.activity_open_type_onlyme);
    }
}

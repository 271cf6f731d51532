package com.garrotec.admin.kuibu.qkbb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;

/**
 * 标题栏: a back icon or text on the left, the title in the centre and an icon or text on the
 * right. Only the title shows until a setter fills a side.
 */
public class TitleBarView extends RelativeLayout {
    private ImageView leftButton;
    private TextView leftText;
    private TextView centerText;
    private ImageView rightButton;
    private TextView rightText;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        leftButton = (ImageView) findViewById(R.id.title_bar_left_button);
        leftText = (TextView) findViewById(R.id.title_bar_left_text);
        centerText = (TextView) findViewById(R.id.title_bar_center_text);
        rightButton = (ImageView) findViewById(R.id.title_bar_right_button);
        rightText = (TextView) findViewById(R.id.title_bar_right_text);
    }

    //标题
    public void setCenterTexiView(String text) {
        centerText.setText(text);
    }

    /**
     * Colours the title and the two side texts alike, so they stay readable on the same bar.
     */
    public void settextColor(int color) {
        centerText.setTextColor(color);
        leftText.setTextColor(color);
        rightText.setTextColor(color);
    }

    //标题字号(sp)
    public void setTextSize(float size) {
        centerText.setTextSize(size);
    }

    public void setLeftButton(int resId) {
        leftButton.setImageResource(resId);
        leftButton.setVisibility(VISIBLE);
    }

    public void setLeftButtonOnclick(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setLeftText(String text) {
        leftText.setText(text);
        leftText.setVisibility(VISIBLE);
    }

    public void setLeftTextOnClick(OnClickListener listener) {
        leftText.setOnClickListener(listener);
    }

    //右边的文字按钮，替换右边的图标
    public void setRightButton(String text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
        rightButton.setVisibility(GONE);
    }

    //右边的图标按钮，替换右边的文字
    public void setRightButton(int resId) {
        rightButton.setImageResource(resId);
        rightButton.setVisibility(VISIBLE);
        rightText.setVisibility(GONE);
    }

    /**
     * One listener serves the right side whether it shows an icon or a text.
     */
    public void setRightButtonClick(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
        rightText.setOnClickListener(listener);
    }
}

/*
 * createDialog builds the themed dialog, sets the spinner layout and centres the window; setTitle
 * then writes into a text view of that layout.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;

/**
 * 加载中的对话框: a centred spinner. setTitle puts its text under the spinner instead of in a
 * window title.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.dialog_custom_progress);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before content is set nothing is found, so on a dialog not built by createDialog this
        // does nothing; a null or empty title hides the text view.
        TextView textView = (TextView) findViewById(R.id.custom_progress_dialog_text);
        if (textView != null) {
            textView.setText(title);
            textView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }
}

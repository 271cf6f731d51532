/*
 * A dialog with three tappable text views that passes each tap to an optional callback the caller
 * sets. It never dismisses itself, so closing it is left to those callbacks. The layout is
 * inflated and the views are bound in onCreate, so anything that touches a view must run after the
 * dialog has been created. Listeners may be set before or after showing, because each click
 * handler reads its field at tap time. Touching outside the dialog does not cancel it.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;

public class CreateRouteDialog extends Dialog {
    private TextView mTv_tuya;
    private TextView mTv_luzhi;
    private TextView mTv_cancel;

    public CreateRouteDialog(Context context) {
        super(context);
    }

    protected CreateRouteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CreateRouteDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createroute_dialog_layout);
        setCanceledOnTouchOutside(false);
        // initView must run before initEvent, because initEvent calls methods on the view fields
        // that initView assigns.
        initView();
        initEvent();
    }

    private void initEvent() {
        mTv_tuya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the dialog be shown with no listener set; a tap then does
                // nothing.
                if (mOnTuyaClickListener != null) {
                    mOnTuyaClickListener.onTuyaClick();
                }
            }
        });
        mTv_luzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLuzhiClickListener!=null){
                    mOnLuzhiClickListener.onLuzhiClick();
                }
            }
        });
        mTv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCancelClickListener != null) {
                    mOnCancelClickListener.onCancelClick();
                }
            }
        });
    }

    private void initView() {
        mTv_tuya = (TextView) findViewById(R.id.tv_tuya_create);
        mTv_luzhi = (TextView) findViewById(R.id.tv_luzhi_route);
        mTv_cancel = (TextView) findViewById(R.id.tv_route_cancel);

    }
    /**
     * The text goes straight to the view and is not stored, so this needs onCreate to have bound
     * mTv_luzhi, which means calling it after the dialog is shown.
     */
    public void setTv_luzhiText(String text){
        mTv_luzhi.setText(text);
    }
    /**
     * The field is read when a tap happens, so calling setTuyaClickListener again swaps the
     * handler even while the dialog is showing.
     */
    private onTuyaClickListener mOnTuyaClickListener;

    public void setTuyaClickListener(onTuyaClickListener tuyaClickListener) {
        mOnTuyaClickListener = tuyaClickListener;
    }

    public interface onTuyaClickListener {
        void onTuyaClick();
    }

    private onLuzhiClickListener mOnLuzhiClickListener;

    public void setLuzhiClickListener(onLuzhiClickListener luzhiClickListener) {
        mOnLuzhiClickListener = luzhiClickListener;
    }

    public interface onLuzhiClickListener {
        void onLuzhiClick();
    }
    /**
     * Like the other two callbacks, this one is optional, and the cancel tap does nothing beyond
     * calling it.
     */
    private onCancelClickListener mOnCancelClickListener;

    public void setCancelClickListener(onCancelClickListener cancelClickListener) {
        mOnCancelClickListener = cancelClickListener;
    }

    public interface onCancelClickListener {
        void onCancelClick();
    }

}

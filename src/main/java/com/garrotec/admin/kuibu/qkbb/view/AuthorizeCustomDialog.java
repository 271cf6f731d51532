/*
 * Builder collects a message and up to two button texts with listeners; create() inflates the
 * layout, fills it and wires each button through setButton. Each setter returns the builder for
 * chaining, and a second call replaces the earlier text and listener. Each create() call makes a
 * new dialog that shares the builder's listeners.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;

/**
 * 自定义的两个按钮的提示框, built with its Builder. It needs no Activity: callers with the
 * application context set a system window type on the created dialog before show().
 */
public class AuthorizeCustomDialog extends Dialog {

    public AuthorizeCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /**
         * Set on the message view even when null, which leaves it empty.
         */
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * A button shows only when its text was set. Its listener gets the dialog and the
         * DialogInterface.BUTTON_* constant, and decides itself whether to dismiss.
         */
        public AuthorizeCustomDialog create() {
            // Inflating from the dialog's context, not the builder's, makes the R.style.dialog
            // theme apply to the inflated views.
            final AuthorizeCustomDialog dialog = new AuthorizeCustomDialog(context, R.style.dialog);
            View layout = LayoutInflater.from(dialog.getContext()).inflate(R.layout.dialog_authorize_custom, null);
            ((TextView) layout.findViewById(R.id.authorize_dialog_message)).setText(message);
            TextView positive = (TextView) layout.findViewById(R.id.authorize_dialog_positive);
            TextView negative = (TextView) layout.findViewById(R.id.authorize_dialog_negative);
            setButton(dialog, positive, positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, negative, negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            // The divider is turned on only when both texts are set; with one button it keeps the
            // layout's own visibility.
            if (positiveButtonText != null && negativeButtonText != null) {
                layout.findViewById(R.id.authorize_dialog_divider).setVisibility(View.VISIBLE);
            }
            dialog.setContentView(layout);
            return dialog;
        }

        private void setButton(final AuthorizeCustomDialog dialog, TextView button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // With no text, the button keeps what the layout gives it and gets no click handler.
            if (text == null) {
                return;
            }
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // which is fixed per button, so one listener shared by both buttons can
                        // tell them apart by BUTTON_POSITIVE or BUTTON_NEGATIVE.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}

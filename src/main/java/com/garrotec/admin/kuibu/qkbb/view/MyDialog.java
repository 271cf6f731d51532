/*
 * A static helper that shows an AlertDialog with just a positive and a negative button, each tied
 * to the caller's callback. It sets no title or message and returns nothing.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class MyDialog {
    //DialogInterface.OnClickListener回调  确定按钮后执行的操作
    public static void showDialog(String positiveButtonText, String negativeButtonText,DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancleListener,Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null listener still shows the button; tapping it closes the dialog.
        builder.setPositiveButton(positiveButtonText,confirmListener);
        builder.setNegativeButton(negativeButtonText,cancleListener);
        builder.show();
    }
}

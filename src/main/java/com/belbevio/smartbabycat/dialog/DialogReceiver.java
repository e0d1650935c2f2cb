/*
 * Central receiver for dialog requests. The 'type' extra selects which of the application's shared
 * dialogs to show, and 'content' supplies the text of a plain tip. Any open tip is closed first. A
 * normal tip also closes the warning dialog. Every recognised type then sends a RingOrVibReceiver
 * broadcast whose boolean 'type' is false for a tip and true for the three alarm dialogs.
 */
package com.belbevio.smartbabycat.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbevio.smartbabycat.BluetoothApplication;
import com.belbevio.smartbabycat.utils.RingOrVibReceiver;

public class DialogReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.belbevio.smartbabycat.dialog.action";

    public static final int TIP_NORMAL = 0;
    public static final int TIP_WARNING = 1;
    public static final int TIP_DISCONNECT = 2;
    public static final int TIP_OUTDISTANCEWARNING = 3;



    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra is unboxed from Integer, so an intent without 'type' throws a
        // NullPointerException here.
        int type = (Integer) intent.getSerializableExtra("type");
        String content = (String) intent.getSerializableExtra("content");

        //每次进入先关闭上一个TipDialog
        BluetoothApplication.getInstance().getTipDialog().dimiss();

        // An unknown type value shows nothing and sends no ring or vibration broadcast, though the
        // tip has already been closed.
        if(type == TIP_NORMAL) {
            BluetoothApplication.getInstance().getWarningDialog().dimiss();
            TipDialog tipDialog = BluetoothApplication.getInstance().getTipDialog();
            tipDialog.show(content);
            sendVIBBroadcast(context,false);
        } else if(type == TIP_WARNING) {
            BluetoothApplication.getInstance().getWarningDialog().show();
            sendVIBBroadcast(context,true);
        }else if(type == TIP_DISCONNECT) {
            BluetoothApplication.getInstance().getDisconnectDialog().show();
            sendVIBBroadcast(context,true);
        }else if(type == TIP_OUTDISTANCEWARNING) {
            BluetoothApplication.getInstance().getOutDistanceWarningDialog().show();
            sendVIBBroadcast(context,true);
        }
    }

    private void sendVIBBroadcast(Context context,boolean type) {
        Intent intent = new Intent(RingOrVibReceiver.ACTION);
        intent.putExtra("type",type);
        context.sendBroadcast(intent);
    }

}

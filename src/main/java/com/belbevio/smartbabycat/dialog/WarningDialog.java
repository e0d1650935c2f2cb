/*
 * Alarm dialog for the 'outcar' warning, shown non-cancelable in the current activity with OK and
 * ignore buttons. Both buttons and dimiss() stop vibration and ringing, set the application's
 * warning-ignore flag and close the dialog. Ignore and dimiss() also dismiss the Bluetooth LE
 * service notification. Ignore additionally sets isUnlock and starts a one-shot Timer of taskTime.
 * When that timer fires, handler clears isUnlock, and it clears the ignore flag when the service
 * reports a baby weight above zero. isWorking is true from show() until a button or dimiss()
 * closes the dialog.
 */
package com.belbevio.smartbabycat.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belbevio.smartbabycat.BluetoothApplication;
import com.belbevio.smartbabycat.R;
import com.belbevio.smartbabycat.utils.ActivityCollector;

import java.util.Timer;
import java.util.TimerTask;

public class WarningDialog {

    private Context context;
    private MyDialog builder;
    private boolean isWorking;
    /**
     * Set while an ignore timeout is pending; cleared by show() and by the timeout.
     */
    private boolean isUnlock;

    public WarningDialog(Context context)
    {
        this.context = context;
        isWorking = false;
        isUnlock = false;
    }

    /**
     * Cancels a pending ignore timeout, so isUnlock and the ignore flag keep their current values.
     */
    public void stopTimer(){
        if(timer != null){
            timer.cancel();
        }
    }

    public boolean getIsWorking()
    {
        return isWorking;
    }

    public boolean getIsUnlock(){ return isUnlock;}


    public void show()
    {
        isWorking = true;
        // A new alarm ends the ignore state seen through getIsUnlock, though a timer that is still
        // running fires later.
        isUnlock = false;
        Activity activity = ActivityCollector.getCurrentActivity();

        View view = View.inflate(activity, R.layout.dialog_warning,null);
        TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        tvTitle.setText(activity.getString(R.string.outcar));
        Button btnYes = (Button)view.findViewById(R.id.okbt);
        Button ignorebt = (Button)view.findViewById(R.id.ignorebt);

        builder = new MyDialog(activity,0,0,view, R.style.DialogTheme);
        builder.setCancelable(false);
        builder.show();

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isWorking = false;
                BluetoothApplication.getInstance().getVibratorUtil().stopVibrate();
                BluetoothApplication.getInstance().getRingUtils().pause();
                BluetoothApplication.getInstance().setWarningIgnore(true);
                builder.cancel();
            }
        });


        ignorebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isWorking = false;
                isUnlock = true;

                BluetoothApplication.getInstance().setWarningIgnore(true);

                // Only one timeout runs at a time, so pressing ignore again restarts the 120000 ms
                // window.
                if(timer != null){
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                task = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        // Hands the reset to handler's thread instead of changing state on the
                        // Timer's thread.
                        handler.sendMessage(message);
                    }
                };
                timer.schedule(task,taskTime);

                BluetoothApplication.getInstance().getVibratorUtil().stopVibrate();
                BluetoothApplication.getInstance().getRingUtils().pause();
                builder.cancel();
                //取消报警通知
                BluetoothApplication.getInstance().getBluetoothLeService().dismissNotify();
            }
        });

    }

    public void dimiss() {
        if (builder != null && builder.isShowing()) {
            isWorking = false;
            BluetoothApplication.getInstance().setWarningIgnore(true);
            BluetoothApplication.getInstance().getVibratorUtil().stopVibrate();
            BluetoothApplication.getInstance().getRingUtils().pause();
            builder.cancel();
            //取消报警通知
            BluetoothApplication.getInstance().getBluetoothLeService().dismissNotify();
        }
    }

    /**
     * 120000 ms, or 2 minutes, after each press of ignore.
     */
    private int taskTime = 120000;
    private Timer timer;
    private TimerTask task;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isUnlock = false;

            // Without a baby weight above zero, the ignore flag stays set. For example, a weight
            // of 0 leaves warnings ignored after the timeout.
            if(BluetoothApplication.getInstance().getBtUtil() != null
                    && BluetoothApplication.getInstance().getBluetoothLeService().getWeightBaby() > 0){
                BluetoothApplication.getInstance().setWarningIgnore(false);
            }
        }
    };
}

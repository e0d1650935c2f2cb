/*
 * Out-of-range alarm dialog with an OK button and an ignore button, shown non-cancelable in the
 * current activity. isWorking marks an alarm on screen, while isCanShow gates new alarms: show()
 * clears it, OK restores it after 2000 ms, and ignore or dimiss() restore it at once. Ignore also
 * sets the application's out-distance ignore flag and starts a one-shot Timer. After taskTime its
 * task messages handler, which clears that flag again. A new press of ignore cancels any earlier
 * timer, so the window restarts from the last press.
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

public class OutDistanceWarningDialog {

    private Context context;
    private MyDialog builder;
    private boolean isWorking;
    /**
     * True when a new out-distance alarm may be shown; read by callers through getIsCanShow.
     */
    private boolean isCanShow;


    private Handler mHandler;

    public OutDistanceWarningDialog(Context context)
    {
        this.context = context;
        isWorking = false;
        isCanShow = true;

        // Bound to the looper of the thread that builds this object; used for the delayed
        // isCanShow reset.
        mHandler = new Handler();
    }

    public boolean getIsWorking()
    {
        return isWorking;
    }

    public boolean getIsCanShow()
    {
        return isCanShow;
    }

    /**
     * Cancels a pending ignore timeout, so the ignore flag keeps its current value.
     */
    public void stopTimer(){
        if(timer != null){
            timer.cancel();
        }
    }


    public void show()
    {
        isWorking = true;
        isCanShow = false;

        // Closes a dialog that is still on screen before building a new one, so repeated alarms do
        // not stack.
        if(builder != null && builder.isShowing()){
            builder.cancel();
            builder = null;
        }

        Activity activity = ActivityCollector.getCurrentActivity();

        View view = View.inflate(activity, R.layout.dialog_outdistancewarning,null);
        TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        tvTitle.setText(activity.getString(R.string.outdistance));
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
                builder.cancel();


                // Keeps further alarms held back for 2000 ms after OK is pressed.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isCanShow = true;
                    }
                },2000);
            }
        });


        ignorebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                BluetoothApplication.getInstance().setOutDistanceWarningIgnore(true);

                isCanShow = true;


                // Cancels any running timer so only one timeout is pending at a time.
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
                        // A TimerTask runs on the Timer's own thread, so the message hands the
                        // reset to handler, which was created on the thread that built this
                        // object.
                        handler.sendMessage(message);
                    }
                };
                timer.schedule(task,taskTime);

                isWorking = false;
                BluetoothApplication.getInstance().getVibratorUtil().stopVibrate();
                BluetoothApplication.getInstance().getRingUtils().pause();
                builder.cancel();

            }
        });

    }

    public void dimiss() {
        if (builder != null && builder.isShowing()) {
            isWorking = false;
            isCanShow = true;
            BluetoothApplication.getInstance().getVibratorUtil().stopVibrate();
            BluetoothApplication.getInstance().getRingUtils().pause();
            builder.cancel();
        }
    }


    /**
     * 300000 ms, or 5 minutes, of ignored out-distance alarms after each press of ignore.
     */
    private int taskTime = 300000;
    private Timer timer;
    private TimerTask task;
    /**
     * Any message ends the ignore window, whatever its what value is.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BluetoothApplication.getInstance().setOutDistanceWarningIgnore(false);
        }
    };
}

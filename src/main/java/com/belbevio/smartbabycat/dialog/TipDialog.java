/*
 * Shows short text tips as cancelable dialogs in the current activity. Each show() builds a new
 * dialog and stores it in builder, the handle that OK, dimiss() and the delayed close all clear
 * after cancelling it. DialogReceiver calls dimiss() before each new tip, so usually only one tip
 * is open at a time.
 */
package com.belbevio.smartbabycat.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belbevio.smartbabycat.BluetoothApplication;
import com.belbevio.smartbabycat.R;
import com.belbevio.smartbabycat.utils.ActivityCollector;

public class TipDialog {

    private Context context;
    private MyDialog builder;

    private Handler mHandler;

    public TipDialog(Context context)
    {
        this.context = context;

        mHandler = new Handler();
    }


    public void show(String str)
    {
                Activity activity = ActivityCollector.getCurrentActivity();

                View view = View.inflate(activity, R.layout.dialog_tip,null);
                TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
                tvTitle.setText(str);
                Button btnYes = (Button)view.findViewById(R.id.okbt);
                // Held in a final local so the delayed runnable can check whether builder still
                // refers to this same dialog.
                final MyDialog dialog = new MyDialog(activity,0,0,view, R.style.DialogTheme);
                builder = dialog;
                builder.setCancelable(true);
                builder.show();

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // OK pauses the ring sound but does not stop vibration.
                        BluetoothApplication.getInstance().getRingUtils().pause();
                        builder.cancel();
                        builder = null;
                    }
                });

                // Closes this dialog after 3000 ms unless it was already closed or replaced.
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(builder == dialog && builder.isShowing()){
                            builder.cancel();
                            builder = null;
                        }
                    }
                },3000);
    }

    public void dimiss() {
        // Does nothing when no tip is open, so DialogReceiver can call it before every request.
        if (builder != null && builder.isShowing()) {
            builder.cancel();
            builder = null;
        }
    }
}

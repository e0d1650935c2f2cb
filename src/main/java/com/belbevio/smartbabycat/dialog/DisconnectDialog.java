/*
 * Shows the non-cancelable lost-connection dialog in the current activity and starts a reconnect.
 * show() disconnects the Bluetooth LE service, re-initialises its state with the baby weight from
 * the Bt utility and calls connect() before the dialog appears. Pressing OK stops vibration and
 * ringing, closes the dialog and asks MainActivity to show its own disconnect dialog. dimiss()
 * does the same cleanup without that last step, and only while the dialog is showing.
 */
package com.belbevio.smartbabycat.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belbevio.smartbabycat.BluetoothApplication;
import com.belbevio.smartbabycat.MainActivity;
import com.belbevio.smartbabycat.R;
import com.belbevio.smartbabycat.utils.ActivityCollector;

/**
 * Blocking dialog for a lost connection. isWorking stays true from show() until OK or dimiss(),
 * or is cleared at once when the dialog cannot be shown.
 */
public class DisconnectDialog {

    private Context context;
    private MyDialog builder;
    private boolean isWorking;

    public DisconnectDialog(Context context)
    {
        this.context = context;
        isWorking = false;
    }

    public boolean getIsWorking()
    {
        return isWorking;
    }


    public void show()
    {
        isWorking = true;

        // The service is torn down first, so connect() below starts over from the state that
        // initState sets.
        BluetoothApplication.getInstance().getBluetoothLeService().disconnect();
        Activity activity = ActivityCollector.getCurrentActivity();

        // Uses the current activity from ActivityCollector as the context for both the view and
        // the dialog.
        View view = View.inflate(activity, R.layout.dialog_disconnect,null);
        TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        tvTitle.setText(activity.getString(R.string.disconnect_bluetooth));
        Button btnYes = (Button)view.findViewById(R.id.okbt);
        builder = new MyDialog(activity,0,0,view, R.style.DialogTheme);
        BluetoothApplication.getInstance().getBluetoothLeService().initState(BluetoothApplication.getInstance().getBtUtil().getWeightBaby());

        BluetoothApplication.getInstance().getBluetoothLeService().connect();

        // A failure to show is logged and clears isWorking. The reconnect has already been started
        // by this point.
        try{
            builder.setCancelable(false);
            builder.show();
        }catch (Exception e)
        {
            e.printStackTrace();
            isWorking = false;
        }

        // The listener is attached after show(), including when show() failed.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isWorking = false;
                BluetoothApplication.getInstance().getVibratorUtil().stopVibrate();
                BluetoothApplication.getInstance().getRingUtils().pause();
                builder.cancel();
                MainActivity.getInstance().showDisconnctDialog();
            }
        });

    }

    public void dimiss() {
        // Does nothing when the dialog was never built or is already closed, so it can be called
        // repeatedly.
        if (builder != null && builder.isShowing()) {
            isWorking = false;
            BluetoothApplication.getInstance().getVibratorUtil().stopVibrate();
            BluetoothApplication.getInstance().getRingUtils().pause();
            builder.cancel();
        }
    }
}

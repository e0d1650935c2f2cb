/*
 * Debug screen that shows live weight readings sent by broadcast. On create it shows the stored
 * getThreeweight value, switches the application into debug mode with setIsDebug and registers a
 * receiver for the TEST action, which onDestroy unregisters. Each TEST broadcast carries 'weight'
 * and 'weightBaby' ints, which are posted to a Handler after 10 ms and written into two text
 * views.
 */
package com.belbevio.smartbabycat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.belbevio.smartbabycat.BluetoothApplication;
import com.belbevio.smartbabycat.R;
import com.belbevio.smartbabycat.utils.ActivityCollector;

public class TestTwoActivity  extends AppCompatActivity {
    private final String TAG = TestTwoActivity.class.getSimpleName();


    /**
     * Action this screen listens for; the sender puts the int extras 'weight' and 'weightBaby'.
     */
    public static final String TEST = "com.belbevio.smartbabycat.TEST";

    private TextView textView2;
    private TextView textView4;
    private TextView babyweighttv;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testtwo);
        ActivityCollector.addActivity(TestTwoActivity.this);

        // Created in onCreate on the UI thread, so runnables posted to it can update the views.
        handler = new Handler();


        textView2 = (TextView) findViewById(R.id.textView2);
        textView4 = (TextView) findViewById(R.id.textView4);
        babyweighttv = (TextView) findViewById(R.id.babyweighttv);
        // Concatenating with an empty string turns the number into text; passing an int to setText
        // would be read as a string resource id.
        babyweighttv.setText(""+ BluetoothApplication.getInstance().getmNormalSettings().getThreeweight());

        BluetoothApplication.getInstance().setIsDebug();
        registerReceiver(mReceiver,makeFilter());



    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityCollector.setCurrentActivity(TestTwoActivity.this);
        ActivityCollector.setmCurrentClass(TestTwoActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(TestTwoActivity.this);
        // Balances the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action){
                case TEST:
                    // Missing extras are read as 0.
                    final int weight = intent.getIntExtra("weight" , 0);
                    final int weightBaby = intent.getIntExtra("weightBaby" , 0);

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            textView2.setText(""+weight);
                            textView4.setText(""+weightBaby);
                        }
                    },10);

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * The filter holds only TEST, so the receiver gets no other actions.
     */
    private IntentFilter makeFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TEST);
        return intentFilter;
    }
}

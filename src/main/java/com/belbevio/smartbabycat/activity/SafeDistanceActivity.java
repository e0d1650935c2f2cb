/*
 * Full-screen settings screen where the user picks one of two safe-distance options and confirms
 * it. Tapping either option's button or image calls typeDisplay, which records the choice in
 * safeTpye and swaps the highlight drawables and text colors between the two options. Confirming
 * writes the chosen RSSI threshold through the application's shared NormalSettings, broadcasts
 * REFRESH_DISTANCE and closes the screen. The activity adds itself to ActivityCollector on create,
 * marks itself current on resume and removes itself on destroy.
 */
package com.belbevio.smartbabycat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belbevio.smartbabycat.BluetoothApplication;
import com.belbevio.smartbabycat.R;
import com.belbevio.smartbabycat.utils.ActivityCollector;
import com.belbevio.smartbabycat.utils.NormalSettings;
import com.zhy.autolayout.AutoLayoutActivity;

public class SafeDistanceActivity extends AutoLayoutActivity implements View.OnClickListener {

    private final String TAG = SafeDistanceActivity.class.getSimpleName();

    private Button safeonebt;
    private Button safetwobt;
    private Button surebt;
    private ImageView safeoneImg;
    private ImageView safetwoImg;
    /**
     * Selected option: 0 until the user taps an option, then 1 or 2 as set by typeDisplay; surebt
     * only saves a threshold when it is non-zero.
     */
    private int safeTpye;

    private Handler mHandler;

    private NormalSettings normalSettings;

    /**
     * Action broadcast after confirming, whether or not a new threshold was saved.
     */
    public static final String REFRESH_DISTANCE = "com.belbevio.smartbabycat.REFRESH_DISTANCE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise the framework throws,
        // which is why it comes before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_safedistance);
        ActivityCollector.addActivity(SafeDistanceActivity.this);

        mHandler = new Handler();

        // Shared settings object from the application singleton; surebt writes the threshold into
        // it.
        normalSettings = BluetoothApplication.getInstance().getmNormalSettings();
        UiInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as current in ActivityCollector, which is the activity the dialog
        // classes fetch with getCurrentActivity() to show themselves in.
        ActivityCollector.setCurrentActivity(SafeDistanceActivity.this);
        ActivityCollector.setmCurrentClass(SafeDistanceActivity.class);
    }

    private void UiInit()
    {
        ImageButton backIv = (ImageButton) findViewById(R.id.backIv);
        backIv.setOnClickListener(this);

        safeonebt = (Button) findViewById(R.id.safeonebt);
        safeonebt.setOnClickListener(this);

        safetwobt = (Button) findViewById(R.id.safetwobt);
        safetwobt.setOnClickListener(this);

        surebt = (Button) findViewById(R.id.surebt);
        surebt.setOnClickListener(this);

        safeoneImg= (ImageView) findViewById(R.id.safeoneImg);
        safeoneImg.setOnClickListener(this);

        safetwoImg = (ImageView) findViewById(R.id.safetwoImg);
        safetwoImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.backIv:
                finish();
                break;

            // The image and the button of each option behave the same, so a tap on either selects
            // that option.
            case R.id.safeoneImg:
                typeDisplay(1);
                break;
            case R.id.safetwoImg:
                typeDisplay(2);
                break;

            case R.id.safeonebt:
                typeDisplay(1);
                break;
            case R.id.safetwobt:
                typeDisplay(2);
                break;
            case R.id.surebt:
                // The distance check reads getRssi(): option 1 is the default -60, option 2 farther.
                if (safeTpye != 0) {
                    normalSettings.saveRssi(safeTpye == 1 ? -60 : -80);
                }
                //跳转页面或者刷新数据
                Intent intent = new Intent(REFRESH_DISTANCE);
                // Sent even when no option was chosen and nothing was saved.
                sendBroadcast(intent);
                finish();
                break;

            default:
                break;
        }
    }




    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addActivity call in onCreate so the collector does not keep a finished
        // screen.
        ActivityCollector.removeActivity(SafeDistanceActivity.this);
    }


    /**
     * Any value other than 1 selects option 2; for example, typeDisplay(0) would set safeTpye to
     * 2. Each branch gives the chosen option its highlight drawables and the text color
     * rgb(100,149,237), and resets the other option to its plain drawables and white text, so only
     * one option looks selected.
     */
    private void typeDisplay(int i){
        if(i==1){
            safeTpye=1;
            safeonebt.setBackgroundResource(R.drawable.safechoose);
            safeonebt.setTextColor(Color.rgb(100,149,237));
            safeoneImg.setBackgroundResource(R.drawable.safeonechoose);

            safetwobt.setBackgroundResource(R.drawable.safenochoose);
            safetwobt.setTextColor(Color.WHITE);
            safetwoImg.setBackgroundResource(R.drawable.safetwo);

        }else{
            safeTpye=2;
            safeonebt.setBackgroundResource(R.drawable.safenochoose);
            safeonebt.setTextColor(Color.WHITE);
            safeoneImg.setBackgroundResource(R.drawable.safeone);

            safetwobt.setBackgroundResource(R.drawable.safechoose);
            safetwobt.setTextColor(Color.rgb(100,149,237));
            safetwoImg.setBackgroundResource(R.drawable.safetwochoose);
        }
    }



}

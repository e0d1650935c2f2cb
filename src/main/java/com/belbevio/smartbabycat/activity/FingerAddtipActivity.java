/*
 * Runs fingerprint enrolment as a step machine driven by the service's broadcasts. goStep sets the
 * service finger state to STEPS[round][step] and sends that step's command, or for image steps
 * waits for the finger-press signal. The receiver hands a module reply to reply() only while the
 * state still matches the current step. reply() then advances, retries through RETRY, starts the
 * next round, or after the last round writes the name. Under state COMMAND_SAVETEXT_16, the next
 * reply closes the screen.
 */
package com.belbevio.smartbabycat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belbevio.smartbabycat.BluetoothApplication;
import com.belbevio.smartbabycat.BluetoothLeService;
import com.belbevio.smartbabycat.MainActivity;
import com.belbevio.smartbabycat.R;
import com.belbevio.smartbabycat.utils.ActivityCollector;
import com.belbevio.smartbabycat.utils.Constant;
import com.zhy.autolayout.AutoLayoutActivity;

import java.nio.charset.StandardCharsets;

/**
 * Enrols a finger into slot "type" (1–10) in six rounds, each pressing the finger twice, then
 * writes "name" to the slot's notepad page. Each step is the service's finger state while it
 * waits for its reply, so MainActivity leaves finger signals alone meanwhile.
 */
public class FingerAddtipActivity extends AutoLayoutActivity implements View.OnClickListener {
    private final String TAG = "FingerAddtipActivity";

    // 每轮的步骤，按Constant中的顺序
    private static final int GET_IMAGE_ONE = 0;
    private static final int IMG2TZ_ONE = 1;
    private static final int TURN_ON_ONE = 2;
    private static final int TURN_OFF_ONE = 3;
    private static final int GET_IMAGE_TWO = 4;
    private static final int IMG2TZ_TWO = 5;
    private static final int REG_MODEL = 6;
    private static final int STORE_MODEL = 7;
    private static final int TURN_ON = 8;
    private static final int TURN_OFF = 9;
    private static final int OVER = 10;
    /**
     * Six rows, one per round. Each entry is the state held while that step waits, so a reply is
     * accepted only for the step that asked for it.
     */
    private static final int[][] STEPS = {
            {Constant.COMMAND_GetImageOne_11, Constant.COMMAND_Img2TzOne_11, Constant.COMMAND_TURNONOne_11, Constant.COMMAND_TURNOFFOne_11, Constant.COMMAND_GetImageTwo_11, Constant.COMMAND_Img2TzTwo_11, Constant.COMMAND_RegModel_11, Constant.COMMAND_StoreModel_11, Constant.COMMAND_TURNON_11, Constant.COMMAND_TURNOFF_11, Constant.COMMAND_OVER_11},
            {Constant.COMMAND_GetImageOne_12, Constant.COMMAND_Img2TzOne_12, Constant.COMMAND_TURNONOne_12, Constant.COMMAND_TURNOFFOne_12, Constant.COMMAND_GetImageTwo_12, Constant.COMMAND_Img2TzTwo_12, Constant.COMMAND_RegModel_12, Constant.COMMAND_StoreModel_12, Constant.COMMAND_TURNON_12, Constant.COMMAND_TURNOFF_12, Constant.COMMAND_OVER_12},
            {Constant.COMMAND_GetImageOne_13, Constant.COMMAND_Img2TzOne_13, Constant.COMMAND_TURNONOne_13, Constant.COMMAND_TURNOFFOne_13, Constant.COMMAND_GetImageTwo_13, Constant.COMMAND_Img2TzTwo_13, Constant.COMMAND_RegModel_13, Constant.COMMAND_StoreModel_13, Constant.COMMAND_TURNON_13, Constant.COMMAND_TURNOFF_13, Constant.COMMAND_OVER_13},
            {Constant.COMMAND_GetImageOne_14, Constant.COMMAND_Img2TzOne_14, Constant.COMMAND_TURNONOne_14, Constant.COMMAND_TURNOFFOne_14, Constant.COMMAND_GetImageTwo_14, Constant.COMMAND_Img2TzTwo_14, Constant.COMMAND_RegModel_14, Constant.COMMAND_StoreModel_14, Constant.COMMAND_TURNON_14, Constant.COMMAND_TURNOFF_14, Constant.COMMAND_OVER_14},
            {Constant.COMMAND_GetImageOne_15, Constant.COMMAND_Img2TzOne_15, Constant.COMMAND_TURNONOne_15, Constant.COMMAND_TURNOFFOne_15, Constant.COMMAND_GetImageTwo_15, Constant.COMMAND_Img2TzTwo_15, Constant.COMMAND_RegModel_15, Constant.COMMAND_StoreModel_15, Constant.COMMAND_TURNON_15, Constant.COMMAND_TURNOFF_15, Constant.COMMAND_OVER_15},
            {Constant.COMMAND_GetImageOne_16, Constant.COMMAND_Img2TzOne_16, Constant.COMMAND_TURNONOne_16, Constant.COMMAND_TURNOFFOne_16, Constant.COMMAND_GetImageTwo_16, Constant.COMMAND_Img2TzTwo_16, Constant.COMMAND_RegModel_16, Constant.COMMAND_StoreModel_16, Constant.COMMAND_TURNON_16, Constant.COMMAND_TURNOFF_16, Constant.COMMAND_OVER_16}
    };
    /**
     * The step a failed reply goes back to: a missing finger is pressed again, two presses that
     * don't match repeat the second one, anything else is sent again.
     */
    private static final int[] RETRY = {GET_IMAGE_ONE, GET_IMAGE_ONE, TURN_ON_ONE, TURN_OFF_ONE, GET_IMAGE_TWO,
            GET_IMAGE_TWO, GET_IMAGE_TWO, STORE_MODEL, TURN_ON, TURN_OFF, OVER};

    private BluetoothLeService mBluetoothLeService;
    private TextView tipTv;
    private TextView roundTv;

    /**
     * Slot 1–10 from the intent, defaulting to 1; it selects the template pages and the notepad
     * page.
     */
    private int type;
    private String name;
    /**
     * round and step together give the state the receiver compares replies against.
     */
    private int round;
    private int step;
    // 等待按下手指
    private boolean waitFinger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fingeraddtip);
        ActivityCollector.addActivity(this);

        mBluetoothLeService = BluetoothApplication.getInstance().getBluetoothLeService();
        type = getIntent().getIntExtra("type", 1);
        name = getIntent().getStringExtra("name");

        ImageButton backIv = (ImageButton) findViewById(R.id.backIv);
        backIv.setOnClickListener(this);
        tipTv = (TextView) findViewById(R.id.tipTv);
        roundTv = (TextView) findViewById(R.id.roundTv);

        registerReceiver(mReceiver, makeFilter());
        goStep(0, GET_IMAGE_ONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityCollector.setCurrentActivity(this);
        ActivityCollector.setmCurrentClass(FingerAddtipActivity.class);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backIv) {
            finish();
        }
    }

    /**
     * Leaving the screen, however it is left, gives the finger state back before the screen under
     * it resumes.
     */
    @Override
    public void finish() {
        mBluetoothLeService.setFingerState(Constant.COMMAND_Nothing);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        ActivityCollector.removeActivity(this);
    }

    /**
     * Enters a step: the state is set first, then its command is sent (the image steps wait for
     * a finger on the sensor first).
     */
    private void goStep(int round, int step) {
        this.round = round;
        this.step = step;
        // The state is set before the command goes out, so even a fast reply matches it.
        mBluetoothLeService.setFingerState(STEPS[round][step]);
        roundTv.setText("第" + (round + 1) + "/6次");
        MainActivity main = MainActivity.getInstance();
        switch (step) {
            case GET_IMAGE_ONE:
                // Image steps send nothing yet; the receiver sends capture command 01 when the
                // press signal arrives.
                waitFinger = true;
                tipTv.setText("请将手指放在指纹识别器上");
                break;
            case GET_IMAGE_TWO:
                waitFinger = true;
                tipTv.setText("请再次放上同一手指");
                break;
            case IMG2TZ_ONE:   // 第一次的图像放入缓冲区1，第二次的放入缓冲区2
                send(new byte[]{0x02, 0x01});
                break;
            case IMG2TZ_TWO:
                send(new byte[]{0x02, 0x02});
                break;
            // Light steps only call MainActivity; no module command is sent from here.
            case TURN_ON_ONE:
            case TURN_ON:
                tipTv.setText("请抬起手指");
                main.turnOnReaLight();
                break;
            case TURN_OFF_ONE:
            case TURN_OFF:
                main.turnOffReaLight();
                break;
            case REG_MODEL:
                send(new byte[]{0x05});
                break;
            case STORE_MODEL:
                // Each slot owns six template pages, one per round. Slot 3 in round index 2 gives
                // 6*2+2 = 14, sent as 00 0E after buffer 1.
                int page = 6 * (type - 1) + round;
                send(new byte[]{0x06, 0x01, (byte) (page / 256), (byte) (page % 256)});
                break;
            case OVER:
                main.turnOnBlueLight();
                break;
        }
    }

    private void reply(byte[] data) {
        // A non-zero confirm code returns to RETRY[step] in the same round; a failed REG_MODEL (6)
        // goes back to GET_IMAGE_TWO.
        if (data[0] != 0) {
            goStep(round, RETRY[step]);
        } else if (step < OVER) {
            goStep(round, step + 1);
        } else if (round < STEPS.length - 1) {
            goStep(round + 1, GET_IMAGE_ONE);
        } else {
            saveName();
        }
    }

    /**
     * Writes the name, UTF-8 and zero-padded to 32 bytes, to the slot's notepad page. The frame
     * is cut into pieces with pauses between them, so it is sent off the UI thread.
     */
    private void saveName() {
        // Set first so the receiver takes the next module reply as the end of the save.
        mBluetoothLeService.setFingerState(Constant.COMMAND_SAVETEXT_16);
        tipTv.setText("正在保存...");
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        // The frame holds instruction 0x18, then page type-1, then 32 name bytes; a longer name is
        // cut at 32 bytes and a shorter one stays zero-padded.
        final byte[] send = new byte[34];
        send[0] = 0x18;
        send[1] = (byte) (type - 1);
        System.arraycopy(bytes, 0, send, 2, Math.min(32, bytes.length));
        new Thread() {
            @Override
            public void run() {
                // 36 is the 34 payload bytes plus 2, the same rule send() uses.
                MainActivity.getInstance().sendCommand(36, send);
            }
        }.start();
    }

    private void send(byte[] data) {
        // Passes the payload length plus two, which is the module length field's value for
        // instruction, parameters and checksum.
        MainActivity.getInstance().sendCommand(data.length + 2, data);
    }

    private IntentFilter makeFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.FINGER_ISPRESS_MAIN);
        intentFilter.addAction(BluetoothLeService.FINGER_MESSAGE_MAIN);
        return intentFilter;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read before branching, since reply() and saveName change the state.
            int state = mBluetoothLeService.getFingerState();
            if (BluetoothLeService.FINGER_ISPRESS_MAIN.equals(intent.getAction())) {
                if (waitFinger) {   // 手指按下，获取图像
                    waitFinger = false;
                    send(new byte[]{0x01});
                }
            } else if (state == Constant.COMMAND_SAVETEXT_16) {
                finish();
            } else if (!waitFinger && state == STEPS[round][step]) {
                reply(intent.getByteArrayExtra("data"));
            }
        }
    };
}

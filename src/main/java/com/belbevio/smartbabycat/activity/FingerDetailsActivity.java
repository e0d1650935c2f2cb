/*
 * Shows the name of one stored fingerprint slot and deletes it from the lock over BLE. The caller
 * passes titleType (1 to 10) and name as intent extras, and titleType picks the title string and
 * both delete targets. Deleting shows a progress dialog and at once sends a template-delete packet
 * for position (titleType - 1) * 6. About 300 ms later a background thread sends a 36-byte text
 * packet for page titleType - 1, and the screen closes after 5 s. sendCommand frames each payload
 * with a fixed header, length and checksum and writes it to the shared service in 20-byte pieces.
 */
package com.belbevio.smartbabycat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belbevio.smartbabycat.BluetoothApplication;
import com.belbevio.smartbabycat.BluetoothLeService;
import com.belbevio.smartbabycat.R;
import com.belbevio.smartbabycat.progressbar.BaseProgressDialog;
import com.belbevio.smartbabycat.progressbar.ProgressDialog;
import com.belbevio.smartbabycat.utils.ActivityCollector;
import com.belbevio.smartbabycat.utils.Constant;
import com.zhy.autolayout.AutoLayoutActivity;

public class FingerDetailsActivity extends AutoLayoutActivity implements
        View.OnClickListener {
    private final String TAG = "FingerDetailsActivity";

    private Handler mHandler;

    private TextView title;

    private BluetoothLeService mBluetoothLeService;

    private TextView fingername;
    private Button deletebt;

    private BaseProgressDialog hud;

    /**
     * Read from the intent once in onCreate, 0 when absent. Any value outside 1 to 10 shows the
     * title 错误; delete then sends nothing but still shows the dialog and closes after 5 s.
     */
    private int titleType;

    /**
     * Every packet starts with these two bytes, then four COMMAND_ADDRESS bytes and COMMAND_TYPE,
     * forming a 7-byte header before the length field.
     */
    private final byte COMMAND_START1 = (byte) 0xEF;
    private final byte COMMAND_START2 = (byte) 0x01;
    // 第二部分为锁的地址 0xFFFFFFFF
    private final byte COMMAND_ADDRESS = (byte) 0xFF;
    // 第三部分为包标识，1-命令包
    private final byte COMMAND_TYPE = (byte) 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_fingerdetails);

        ActivityCollector.addActivity(this);

        mHandler = new Handler();
        mBluetoothLeService = BluetoothApplication.getInstance()
                .getBluetoothLeService();

        UiInit();


        Intent intent = getIntent();
        titleType = intent.getIntExtra("titleType", 0);
        String name = intent.getStringExtra("name");
        if (titleType == 1) {
            title.setText(getString(R.string.fingerfirst));
        } else if (titleType == 2) {
            title.setText(getString(R.string.fingersecon));
        } else if (titleType == 3) {
            title.setText(getString(R.string.fingerthird));
        } else if (titleType == 4) {
            title.setText(getString(R.string.fingerfourth));
        } else if (titleType == 5) {
            title.setText(getString(R.string.fingerfifth));
        } else if (titleType == 6) {
            title.setText(getString(R.string.fingersixth));
        } else if (titleType == 7) {
            title.setText(getString(R.string.fingerseventh));
        } else if (titleType == 8) {
            title.setText(getString(R.string.fingereighth));
        } else if (titleType == 9) {
            title.setText(getString(R.string.fingerninth));
        } else if (titleType == 10) {
            title.setText(getString(R.string.fingertenth));
        } else {
            title.setText("错误");
        }
        fingername.setText(name);

    }


    @Override
    protected void onResume() {
        super.onResume();
        ActivityCollector.setCurrentActivity(this);
        ActivityCollector.setmCurrentClass(FingerDetailsActivity.class);
    }

    private void UiInit() {
        ImageButton backIv = (ImageButton) findViewById(R.id.backIv);
        backIv.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        fingername = (TextView) findViewById(R.id.fingername);
        deletebt = (Button) findViewById(R.id.deletebt);
        deletebt.setOnClickListener(this);
        hud = new ProgressDialog(FingerDetailsActivity.this);
        hud.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.deletebt:
                deleteText();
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
        // Drops the pending 5 s close runnable so it cannot run after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        ActivityCollector.removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(FingerDetailsActivity.this,
                FingerMangerActivity.class);
        // The back key returns RESULT_OK, while the back icon only finishes and leaves the default
        // RESULT_CANCELED.
        setResult(RESULT_OK, intent);
        finish();
    }


    // 删除指纹命令 参数 模板位置
    private void DeleteFinger(int i) {
        // Five payload bytes with the position in the third; the length passed is 7 because
        // sendCommand counts the two checksum bytes. The largest position used is 54, so the byte
        // cast keeps it intact.
        byte[] send = new byte[]{0x0C, 0x00, (byte) i, 0x00, 0x06};
        sendCommand(7, send);
    }

    /**
     * Builds the header (bytes 0 to 6), a big-endian length (bytes 7 and 8), the payload from byte
     * 9 and a two-byte checksum at the end. length must therefore equal data.length + 2, and the
     * packet is length + 9 bytes; for DeleteFinger that is 16.
     */
    private void sendCommand(int length, byte[] data) {
        byte[] command = new byte[length + 9];
        command[0] = COMMAND_START1;
        command[1] = COMMAND_START2;
        command[2] = COMMAND_ADDRESS;
        command[3] = COMMAND_ADDRESS;
        command[4] = COMMAND_ADDRESS;
        command[5] = COMMAND_ADDRESS;
        command[6] = COMMAND_TYPE;
        // Length high byte then low byte: 36 gives 0x00 and 0x24.
        command[7] = (byte) (length / 256);
        command[8] = (byte) (length % 256);
        for (int i = 0; i < data.length; i++) {
            command[9 + i] = data[i];
        }

        // 校验和：从包标识开始累加
        int ck = 0;
        // Sums length + 1 unsigned bytes starting at index 6: the type byte, both length bytes and
        // the payload. For DeleteFinger(6) that is 0x01 + 0x00 + 0x07 + 0x0C + 0x00 + 0x06 + 0x00
        // + 0x06 = 32, stored as 0x00, 0x20.
        for (int i = 0; i < length + 1; i++) {
            ck += (command[i + 6] & 0xFF);
        }
        // Stored high byte first; the largest sum here, 37 bytes of at most 255, is 9435 and fits
        // in two bytes.
        command[7 + length] = (byte) (ck / 256);
        command[8 + length] = (byte) (ck % 256);
        Log.d(TAG, "choutest command[length + 8]: " + command[length + 8]);
        Log.d(TAG, "choutest command length: " + command.length);
        // Packets of up to 20 bytes go out in one write; the 16-byte fingerprint packet takes this
        // path.
        if (command.length <= 20) {
            BluetoothApplication.getInstance().getBluetoothLeService()
                    .sendData(command);
        } else {
            // The 45-byte text packet gives time 2 and yu 5: two 20-byte writes, each followed by
            // Constant.sleepms(100), then a 5-byte write. A length that is an exact multiple of 20
            // would end with an empty write.
            int time = command.length / 20;
            int yu = command.length % 20;
            for (int i = 0; i < time; i++) {
                byte[] send = new byte[20];
                for (int j = 0; j < 20; j++) {
                    send[j] = command[20 * i + j];
                }
                BluetoothApplication.getInstance().getBluetoothLeService()
                        .sendData(send);
                Constant.sleepms(100);
            }
            byte[] sendyu = new byte[yu];
            for (int i = 0; i < yu; i++) {
                sendyu[i] = command[time * 20 + i];
            }
            BluetoothApplication.getInstance().getBluetoothLeService()
                    .sendData(sendyu);
        }
    }

    /**
     * The payload is 0x18, the page and 32 zero bytes, 34 bytes in all, hence length 36.
     */
    public void deleteText(byte page) {
        byte[] send = new byte[]{0x18, page, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        sendCommand(36, send);
    }

    private void deleteText() {
        // The dialog is not cancelable and is dismissed only by the 5 s runnable below.
        hud.show();
        if (titleType == 1) {
            // Slot n maps to template position (n - 1) * 6: slot 1 to 0, slot 5 to 24, slot 10 to
            // 54.
            DeleteFinger(0);
        } else if (titleType == 2) {
            DeleteFinger(6);
        } else if (titleType == 3) {
            DeleteFinger(12);
        } else if (titleType == 4) {
            DeleteFinger(18);
        } else if (titleType == 5) {
            DeleteFinger(24);
        } else if (titleType == 6) {
            DeleteFinger(30);
        } else if (titleType == 7) {
            DeleteFinger(36);
        } else if (titleType == 8) {
            DeleteFinger(42);
        } else if (titleType == 9) {
            DeleteFinger(48);
        } else if (titleType == 10) {
            DeleteFinger(54);
        }

        // The fingerprint packet has already been written on the UI thread; the text packet
        // follows from this thread after its 300 ms wait.
        new DeleteTextThread().start();

        // Closes after a fixed 5 s and sets no result on this path, so the caller sees
        // RESULT_CANCELED.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                hud.dismiss();
                finish();
            }
        }, 5000);
    }

    private class DeleteTextThread extends Thread {
        @Override
        public void run() {
            super.run();
            Constant.sleepms(300);
            // Slot n sends page n - 1, 0x00 to 0x09, and nothing is sent for other values.
            if (titleType == 1) {
                deleteText((byte) 0x00);
            } else if (titleType == 2) {
                deleteText((byte) 0x01);
            } else if (titleType == 3) {
                deleteText((byte) 0x02);
            } else if (titleType == 4) {
                deleteText((byte) 0x03);
            } else if (titleType == 5) {
                deleteText((byte) 0x04);
            } else if (titleType == 6) {
                deleteText((byte) 0x05);
            } else if (titleType == 7) {
                deleteText((byte) 0x06);
            } else if (titleType == 8) {
                deleteText((byte) 0x07);
            } else if (titleType == 9) {
                deleteText((byte) 0x08);
            } else if (titleType == 10) {
                deleteText((byte) 0x09);
            }
        }

    }
}

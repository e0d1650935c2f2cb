/*
 * Lets the user find nearby BLE devices and reports back to its caller once the shared
 * BluetoothLeService has connected. Each time the screen resumes it drops any current link. If
 * Bluetooth is on and nothing is connected, it shows a progress dialog and runs a scan that stops
 * itself after SCAN_PERIOD, adding every scan result to the list adapter on the UI thread. The
 * service's device-name callback drives the exit: a name shows the connected row and finishes with
 * result CONNECTSUCCESS, while null hides that row and clears the list. The adapter and service
 * come from BluetoothApplication, which must already hold both.
 */
package com.belbevio.smartbabycat.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevio.smartbabycat.BluetoothApplication;
import com.belbevio.smartbabycat.BluetoothLeService;
import com.belbevio.smartbabycat.MainActivity;
import com.belbevio.smartbabycat.R;
import com.belbevio.smartbabycat.baseadapter.BluetoothDeviceAdapter;
import com.belbevio.smartbabycat.progressbar.BaseProgressDialog;
import com.belbevio.smartbabycat.progressbar.ProgressDialog;
import com.belbevio.smartbabycat.utils.ActivityCollector;
import com.belbevio.smartbabycat.utils.NormalSettings;
import com.zhy.autolayout.AutoLayoutActivity;

public class BluetoothScanActivity extends AutoLayoutActivity implements
        View.OnClickListener {
    private final String TAG = "BluetoothScanActivity";

    /**
     * Scan length in milliseconds; each scan started by scanLeDevice(true) is stopped 3 s later.
     */
    private static final long SCAN_PERIOD = 3000;

    /**
     * Result code for a completed connection; leaving by the back key or back icon returns 11
     * instead.
     */
    public static final int CONNECTSUCCESS = 10;

    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    /**
     * Created on the main thread in onCreate, so runnables posted to it run on the main thread and
     * may update views.
     */
    private Handler mHandler;

    private ListView listView;
    private BluetoothDeviceAdapter bluetoothDeviceAdapter;

    private BluetoothLeService mBluetoothLeService;

    private NormalSettings normalSettings;

    private BaseProgressDialog hud;

    private TextView conncetName;
    private RelativeLayout conncetlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_bluetooth);

        ActivityCollector.addActivity(this);

        mHandler = new Handler();
        mBluetoothAdapter = BluetoothApplication.getInstance()
                .getmBluetoothAdapter();

        mBluetoothLeService = BluetoothApplication.getInstance()
                .getBluetoothLeService();
        normalSettings = BluetoothApplication.getInstance()
                .getmNormalSettings();
        // Marks M_FIRST as true every time this screen is created.
        normalSettings.saveSetting(NormalSettings.M_FIRST, true);
        // The service calls this with the device name after a connection change; both branches
        // post their view updates to mHandler with a 10 ms delay so they run on the main thread.
        mBluetoothLeService.setDeviceNameListener(new BluetoothLeService.deviceNameListener() {

            @Override
            public void response(String deviceName) {
                Log.d(TAG, "BluetoothScanActivity setDeviceNameListener");
                if (deviceName != null) {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            conncetName.setText(mBluetoothLeService.getmDeviceName());
                            conncetlayout.setVisibility(View.VISIBLE);
                            bluetoothDeviceAdapter.refreshByPosition();
                            Intent intent = new Intent(
                                    BluetoothScanActivity.this,
                                    MainActivity.class);
                            // Hands CONNECTSUCCESS back to the screen that started this one, then
                            // closes.
                            setResult(CONNECTSUCCESS, intent);
                            finish();
                        }
                    }, 10);
                } else {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            conncetName.setText("");
                            conncetlayout.setVisibility(View.GONE);
                            bluetoothDeviceAdapter.clear();
                        }
                    }, 10);
                }
            }
        });

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            // Returning here skips UiInit, so the view fields stay null; finishing skips onResume.
            Toast.makeText(this, R.string.error_bluetooth_not_supported,
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Runs only when an adapter exists; onResume and onPause rely on the views and list
        // adapter it sets up.
        UiInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityCollector.setCurrentActivity(this);
        ActivityCollector.setmCurrentClass(BluetoothScanActivity.class);

        // Any current link is dropped on every resume, including a return from another screen.
        mBluetoothLeService.disconnect();
        // A new dialog is made on each resume and dismissed in onPause.
        hud = new ProgressDialog(this)
                .setLabel(getString(R.string.search_bluetooth));
        hud.setCancelable(false);
        // With Bluetooth off nothing is scanned and the dialog is never shown, so the list stays
        // empty.
        if (mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothLeService.getmConnected()) {
                hud.show();
                scanLeDevice(true);
            } else {
                // If the service still reports a connection after the disconnect call, the row
                // shows its device name instead of scanning.
                conncetName.setText(mBluetoothLeService.getmDeviceName());
                conncetlayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void UiInit() {
        ImageButton backIv = (ImageButton) findViewById(R.id.backIv);
        backIv.setOnClickListener(this);
        ImageButton refreshIv = (ImageButton) findViewById(R.id.refreshIv);
        refreshIv.setOnClickListener(this);

        conncetName = (TextView) findViewById(R.id.conncetName);
        conncetlayout = (RelativeLayout) findViewById(R.id.conncetlayout);
        conncetlayout.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.list);
        bluetoothDeviceAdapter = new BluetoothDeviceAdapter(this);
        listView.setAdapter(bluetoothDeviceAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                Intent intent = new Intent(BluetoothScanActivity.this,
                        MainActivity.class);
                // 11 marks leaving without a new connection, the same code onBackPressed uses.
                setResult(11, intent);
                finish();
                break;
            case R.id.refreshIv:
                hud.show();
                scanLeDevice(true);
                break;
            case R.id.conncetlayout:
                // Tapping the connected row shows the dialog, drops the link and calls the
                // service's onDestroy, then clears the list and scans again.
                hud.show();
                conncetlayout.setVisibility(View.GONE);
                mBluetoothLeService.disconnect();
                mBluetoothLeService.onDestroy();
                bluetoothDeviceAdapter.clear();
                scanLeDevice(true);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning stops whenever the screen leaves the foreground, and its dialog goes with it.
        // The list is rebuilt by the next scan.
        scanLeDevice(false);
        bluetoothDeviceAdapter.clear();
        hud.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * true clears the list, posts a stop for SCAN_PERIOD later and starts scanning; false stops at
     * once. Every true call posts its own stop, so refreshing at 0 s and again at 2 s leaves a
     * stop due at 3 s that also ends the second scan after 1 s.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            bluetoothDeviceAdapter.clear();

            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    try {
                        // The timeout can fire after onPause has already dismissed this dialog, so
                        // it dismisses only a showing dialog and prints any exception instead of
                        // throwing it.
                        if (hud != null && hud.isShowing()) {
                            hud.dismiss();
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    // stopLeScan must get the same callback object that startLeScan was given,
                    // which is why both use this one field.
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, SCAN_PERIOD);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // The scan callback may arrive off the main thread, so the list change is moved onto
            // the UI thread before the adapter is touched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bluetoothDeviceAdapter.addDevice(device);
                    bluetoothDeviceAdapter.notifyDataSetChanged();
                }
            });
        }

    };

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(BluetoothScanActivity.this, MainActivity.class);
        setResult(11, intent);
        finish();
    }

    /**
     * Shows a dialog from dialog_firstconnect that cannot be cancelled by the back key or an
     * outside touch; only its okbt button closes it.
     */
    private void showFirstconnectTips() {
        View view = View.inflate(this, R.layout.dialog_firstconnect, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false).setView(view).show();
        Button btn1 = (Button) view.findViewById(R.id.okbt);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}

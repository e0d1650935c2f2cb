/*
 * Holds one GATT link to the stroller and turns its notifications into broadcasts. connect()
 * closes any earlier link and opens a new one. The callback then discovers the service and writes
 * the client-config descriptor. Only after that write succeeds is the link marked connected and
 * RSSI polled every two seconds on the main looper. Notifications are either stroller signals,
 * handled at once, or fingerprint-module bytes buffered in reply until whole frames can be parsed.
 * sendData queues notepad-page reads in notepadPages so that moduleReply can pair each reply with
 * its page, oldest first.
 */
package com.belbevio.smartbabycat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.belbevio.smartbabycat.activity.TestTwoActivity;
import com.belbevio.smartbabycat.bean.FingerBean;
import com.belbevio.smartbabycat.dialog.DialogReceiver;
import com.belbevio.smartbabycat.utils.Constant;
import com.belbevio.smartbabycat.utils.NormalSettings;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Keeps the BLE link to the stroller: connects, watches the signal, passes the fingerprint
 * module's replies on and raises the alarms.
 *
 * The stroller serves one characteristic (SERVICE_UUID / CHARACTERISTIC_UUID): writes go to the
 * fingerprint module, notifications come back. A notification is either a piece of a module reply
 * (EF 01 FF FF FF FF 07 len_hi len_lo confirm params… ck_hi ck_lo, possibly cut over several
 * notifications) or one of the stroller's own signals, each whole in one notification:
 * A5 01 a finger is on the sensor; A5 02 l_hi l_lo r_hi r_lo b_hi b_lo the seat's left and right
 * readings and the baby's weight.
 */
public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class.getSimpleName();

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Standard client characteristic configuration descriptor; the stroller only sends
     * notifications once ENABLE_NOTIFICATION_VALUE is written to it.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final static String ACTION_GATT_CONNECTED = "com.belbevio.smartbabycat.bluetooth.ACTION_GATT_CONNECTED";
    public final static String ERROR = "com.belbevio.smartbabycat.bluetooth.ERROR";
    public final static String RSSI_DATA = "com.belbevio.smartbabycat.bluetooth.RSSI_DATA";
    public final static String FINGER_ISPRESS_MAIN = "com.belbevio.smartbabycat.btcontrol.FINGER_ISPRESS_MAIN";
    public final static String FINGER_MESSAGE_MAIN = "com.belbevio.smartbabycat.btcontrol.FINGER_MESSAGE_MAIN";

    // 婴儿车自身信号
    private static final byte SIGNAL = (byte) 0xA5;
    private static final byte SIGNAL_FINGER = 0x01;
    private static final byte SIGNAL_WEIGHT = 0x02;
    /**
     * Instruction code of a notepad-page read; sendData looks for it at index 9, the first byte
     * after the nine-byte header and length, with the page number at index 10.
     */
    private static final byte READ_NOTEPAD = 0x19;

    /**
     * Milliseconds between RSSI reads; readRssi reposts itself with this delay while the link is
     * up.
     */
    private static final int RSSI_PERIOD = 2000;
    /**
     * One id is used for posting and cancelling, so a new baby-out notification replaces the old
     * one and dismissNotify removes it.
     */
    private static final int NOTIFY_ID = 100;

    private final IBinder mBinder = new LocalBinder();
    /**
     * readRssi runs and reposts on this main-looper handler, and close() and linkLost remove it
     * from here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mCharacteristic;
    private String mDeviceAddress;
    private String mDeviceName;
    /**
     * True only from a successful descriptor write until close or link loss;
     * onConnectionStateChange uses it to tell a lost link from a failed connect.
     */
    private boolean mConnected;
    /**
     * Set by disconnectOver and cleared by every connect, so only a deliberate drop silences the
     * disconnect alarm.
     */
    private boolean isDisconnectOver;

    /**
     * The finger command a screen is waiting on, Constant.COMMAND_Nothing for none; screens read
     * it to decide who handles a module reply.
     */
    private int fingerState;
    /**
     * Last baby weight; weight() compares each new reading with it to detect the baby being taken
     * out.
     */
    private int weightBaby;
    /** Bytes of a module reply that has not arrived whole yet. */
    private final ByteArrayOutputStream reply = new ByteArrayOutputStream();
    /** Notepad pages asked for and not answered yet, oldest first. */
    private final LinkedList<Integer> notepadPages = new LinkedList<Integer>();

    public interface deviceNameListener {
        void response(String deviceName);
    }

    private deviceNameListener mDeviceNameListener;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Must run before connect, which refuses while the adapter is null; returns false when there
     * is no BluetoothManager or no adapter.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e(TAG, "Unable to initialize BluetoothManager.");
            return false;
        }
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public void initState() {
        initState(0);
    }

    /**
     * Seeding the weight decides whether the next zero reading counts as a baby taken out.
     */
    public void initState(int weightBaby) {
        fingerState = Constant.COMMAND_Nothing;
        this.weightBaby = weightBaby;
    }

    /**
     * A null address has nothing to connect. Any earlier link is closed first.
     */
    public boolean connect(String address, String name) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // Dropping the old GATT first means its late callbacks fail the identity check in
        // onConnectionStateChange.
        close();
        mDeviceAddress = address;
        mDeviceName = name;
        isDisconnectOver = false;
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return true;
    }

    /**
     * Reconnects the last stroller.
     */
    public boolean connect() {
        // Reuses the last address and name; if connect was never called with an address, the
        // address is null and this returns false.
        return connect(mDeviceAddress, mDeviceName);
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // The GATT object is kept open; the drop is reported through onConnectionStateChange.
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Drops the link on purpose: no alarm and no reconnect follow.
     */
    public void disconnectOver() {
        // The flag is set before disconnecting so linkLost already sees it when the drop is
        // reported.
        isDisconnectOver = true;
        disconnect();
    }

    public void close() {
        // After this, sendData returns false until a new link has notifications on; the address
        // and name are kept for connect().
        mHandler.removeCallbacks(readRssi);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mCharacteristic = null;
        mConnected = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        close();
    }

    public boolean getmConnected() {
        return mConnected;
    }

    public String getmDeviceName() {
        return mDeviceName;
    }

    public int getFingerState() {
        return fingerState;
    }

    public void setFingerState(int fingerState) {
        this.fingerState = fingerState;
    }

    public int getWeightBaby() {
        return weightBaby;
    }

    public void setIsShutdown() {
        BluetoothApplication.getInstance().setIsShutDown(true);
    }

    public void setDeviceNameListener(deviceNameListener listener) {
        mDeviceNameListener = listener;
    }

    /**
     * Writes the bytes as one write; callers cut frames into 20-byte pieces themselves.
     */
    public synchronized boolean sendData(byte[] data) {
        // With no link, or with notifications not yet enabled, nothing is written and false is
        // returned.
        if (mBluetoothGatt == null || mCharacteristic == null) {
            return false;
        }
        // A notepad read queues its page, read unsigned from index 10, for moduleReply; a frame
        // whose byte 9 is 0x19 and byte 10 is 03 queues page 3.
        if (data.length > 10 && data[0] == (byte) 0xEF && data[9] == READ_NOTEPAD) {
            synchronized (notepadPages) {
                notepadPages.add(data[10] & 0xff);
            }
        }
        // setValue on the shared characteristic and the write form one step; synchronized keeps
        // two callers from swapping values between them.
        mCharacteristic.setValue(data);
        return mBluetoothGatt.writeCharacteristic(mCharacteristic);
    }

    public void dismissNotify() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Events from a GATT that was closed or replaced by a newer connect are ignored.
            if (gatt != mBluetoothGatt) {
                return;
            }
            // The link is not usable until discovery finishes; if discovery can't be started, that
            // counts as a failed connect.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (!gatt.discoverServices()) {
                    connectFailed();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A drop after notifications were on is a lost link. Any earlier drop, including a
                // failed first attempt, closes the GATT and broadcasts ERROR.
                if (mConnected) {
                    linkLost();
                } else {
                    connectFailed();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
            // Fails if discovery failed, the service or characteristic is absent, or local
            // notification routing can't be enabled.
            if (status != BluetoothGatt.GATT_SUCCESS || characteristic == null
                    || !gatt.setCharacteristicNotification(characteristic, true)) {
                connectFailed();
                return;
            }
            mCharacteristic = characteristic;
            // Local routing alone is not enough: the peripheral must have the descriptor written,
            // and the outcome arrives in onDescriptorWrite.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                connectFailed();
                return;
            }
            // 通知已打开，连接可用
            mConnected = true;
            // Leftover bytes from a previous link would corrupt the first frame, so the buffer
            // starts empty.
            reply.reset();
            NormalSettings normalSettings = BluetoothApplication.getInstance().getmNormalSettings();
            normalSettings.saveDeviceName(mDeviceName);
            normalSettings.saveDeviceAddress(mDeviceAddress);
            if (mDeviceNameListener != null) {
                mDeviceNameListener.response(mDeviceName);
            }
            sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
            Intent intent = new Intent(RSSI_DATA);
            // Level -1 is sent before any reading exists; the first real read comes after
            // RSSI_PERIOD.
            intent.putExtra("level", -1);
            sendBroadcast(intent);
            mHandler.postDelayed(readRssi, RSSI_PERIOD);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // A notification is taken as a signal only if it starts with A5 while no reply is
            // half-received. Once a reply is in progress, every notification is appended to it, so
            // an A5 inside reply data is not taken as a signal.
            if (value.length > 1 && value[0] == SIGNAL && reply.size() == 0) {
                strollerSignal(value);
            } else {
                reply.write(value, 0, value.length);
                moduleReplies();
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Reads that fail or arrive after the link was lost are ignored.
            if (status != BluetoothGatt.GATT_SUCCESS || !mConnected) {
                return;
            }
            Intent intent = new Intent(RSSI_DATA);
            // -55 dBm or stronger gives 4 bars, down to -65 gives 3, down to -75 gives 2, and
            // anything weaker gives 1; a reading of -70 gives 2.
            intent.putExtra("level", rssi >= -55 ? 4 : rssi >= -65 ? 3 : rssi >= -75 ? 2 : 1);
            sendBroadcast(intent);
            // Every reading is checked against the saved threshold. With a threshold of -80, a
            // reading of -85 raises the dialog unless the warning is ignored or its dialog can't
            // show now.
            BluetoothApplication application = BluetoothApplication.getInstance();
            // 超出安全距离提醒
            if (rssi < application.getmNormalSettings().getRssi() && !application.getOutDistanceWarningIgnore()
                    && application.getOutDistanceWarningDialog().getIsCanShow()) {
                sendDialog(DialogReceiver.TIP_OUTDISTANCEWARNING);
            }
        }
    };

    private final Runnable readRssi = new Runnable() {
        @Override
        public void run() {
            // Once the link is gone the runnable stops reposting, so polling ends by itself.
            if (mConnected && mBluetoothGatt != null) {
                mBluetoothGatt.readRemoteRssi();
                mHandler.postDelayed(this, RSSI_PERIOD);
            }
        }
    };

    private void connectFailed() {
        // Closes the GATT and makes no retry; listeners learn of the failure through ERROR.
        close();
        sendBroadcast(new Intent(ERROR));
    }

    /**
     * A lost link raises the alarm while the lock is armed, unless the app is quitting or the user
     * chose to disconnect.
     */
    private void linkLost() {
        mConnected = false;
        mHandler.removeCallbacks(readRssi);
        // Zeroing the weight means the first reading after a reconnect can't trigger the baby-out
        // alarm.
        weightBaby = 0;
        if (mDeviceNameListener != null) {
            mDeviceNameListener.response(null);
        }
        BluetoothApplication application = BluetoothApplication.getInstance();
        // getWarningIgnore silences this alarm as well.
        if (!isDisconnectOver && !application.getIsShutDown() && !application.getWarningIgnore()) {
            sendDialog(DialogReceiver.TIP_DISCONNECT);
        }
    }

    private void strollerSignal(byte[] value) {
        // A5 01 needs only two bytes; an A5 02 shorter than eight bytes is dropped.
        if (value[1] == SIGNAL_FINGER) {
            sendBroadcast(new Intent(FINGER_ISPRESS_MAIN));
        } else if (value[1] == SIGNAL_WEIGHT && value.length >= 8) {
            // Each reading is an unsigned big-endian 16-bit value: bytes 01 F4 give 500.
            int left = ((value[2] & 0xff) << 8) | (value[3] & 0xff);
            int right = ((value[4] & 0xff) << 8) | (value[5] & 0xff);
            int baby = ((value[6] & 0xff) << 8) | (value[7] & 0xff);
            weight(left, right, baby);
        }
    }

    private void weight(int left, int right, int baby) {
        BluetoothApplication application = BluetoothApplication.getInstance();
        // Every reading is saved and passed to BtUtil before the alarm check.
        application.getmNormalSettings().saveWeight(left, right, baby);
        int before = weightBaby;
        weightBaby = baby;
        application.getBtUtil().setWeightBaby(baby);
        if (application.getIsDebug()) {
            // In debug mode, TestTwoActivity gets the seat total left + right and the baby weight.
            Intent intent = new Intent(TestTwoActivity.TEST);
            intent.putExtra("weight", left + right);
            intent.putExtra("weightBaby", baby);
            sendBroadcast(intent);
        }
        // 锁定时宝宝被抱出
        if (before > 0 && baby == 0 && !application.getWarningIgnore()) {
            // Only a drop from a positive weight to exactly 0 alarms: 1200 then 0 alarms, but 0
            // then 0 does not.
            sendDialog(DialogReceiver.TIP_WARNING);
            notifyBabyOut();
        }
    }

    private void notifyBabyOut() {
        // A tap opens MainActivity; setAutoCancel removes the notification on that tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.lockin)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.outcar))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, builder.build());
    }

    /**
     * Takes every whole reply out of the buffer: the header and checksum are checked, and the
     * confirmation code and parameters go on as FINGER_MESSAGE_MAIN.
     */
    private void moduleReplies() {
        // Works on a copy of the buffer; start marks the first byte not yet consumed.
        byte[] buffer = reply.toByteArray();
        int start = 0;
        // Nine bytes reach the length field; anything shorter can't be judged and waits for more
        // notifications.
        while (buffer.length - start >= 9) {
            // Bytes that don't start EF 01 are skipped one at a time to get back in step.
            if (buffer[start] != (byte) 0xEF || buffer[start + 1] != 0x01) {
                start++;
                continue;
            }
            // length counts the confirm code, the parameters and the two checksum bytes, so a
            // whole frame is 9 + length bytes; length 3 means 12 bytes in all.
            int length = ((buffer[start + 7] & 0xff) << 8) | (buffer[start + 8] & 0xff);
            // An incomplete frame stops the scan and is kept from start on.
            if (buffer.length - start < 9 + length) {
                break;
            }
            int ck = 0;
            // The sum runs from byte 6 (the 07) through the last parameter, and its low 16 bits
            // must equal the two big-endian bytes that follow. For 07 00 03 00 the sum is 0x0A, so
            // the frame must end 00 0A.
            for (int i = start + 6; i < start + 7 + length; i++) {
                ck += buffer[i] & 0xff;
            }
            int sum = ((buffer[start + 7 + length] & 0xff) << 8) | (buffer[start + 8 + length] & 0xff);
            // Below 3 there is no confirm code; a bad frame is dropped but its bytes are still
            // consumed.
            if (length >= 3 && (ck & 0xffff) == sum) {
                byte[] data = new byte[length - 2];
                System.arraycopy(buffer, start + 9, data, 0, data.length);
                moduleReply(data);
            } else {
                Log.w(TAG, "reply dropped, bad length or checksum");
            }
            start += 9 + length;
        }
        // Only the unconsumed tail is kept, so a partial frame survives and parsed frames are
        // never delivered twice.
        reply.reset();
        reply.write(buffer, start, buffer.length - start);
    }

    private void moduleReply(byte[] data) {
        BluetoothApplication application = BluetoothApplication.getInstance();
        Integer page;
        synchronized (notepadPages) {
            // While getIsFlash is true, each reply takes the oldest queued page. Otherwise queued
            // pages are discarded, so they can't pair with later replies.
            page = application.getIsFlash() ? notepadPages.poll() : null;
            if (!application.getIsFlash()) {
                notepadPages.clear();
            }
        }
        // 读取记事本页：指纹名称
        if (page != null) {
            // A page reply needs confirm code 0 and 32 data bytes after it; anything else records
            // failure through setIsFlashSuccess(false).
            if (data[0] != 0 || data.length < 33) {
                application.setIsFlashSuccess(false);
            } else {
                int end = 1;
                // The name runs up to the first zero, at most 32 bytes, and an empty name adds
                // nothing. Page p becomes finger position p + 1, so page 0 is slot 1.
                while (end < 33 && data[end] != 0) {
                    end++;
                }
                if (end > 1) {
                    String name = new String(data, 1, end - 1, StandardCharsets.UTF_8);
                    application.getFingerUtil().addFingerBean(new FingerBean(name, page + 1));
                }
            }
        }
        // Every reply, page or not, is broadcast with the confirm code at data[0] followed by the
        // parameters.
        Intent intent = new Intent(FINGER_MESSAGE_MAIN);
        intent.putExtra("data", data);
        sendBroadcast(intent);
    }

    private void sendDialog(int type) {
        Intent intent = new Intent(DialogReceiver.ACTION);
        intent.putExtra("type", type);
        sendBroadcast(intent);
    }
}

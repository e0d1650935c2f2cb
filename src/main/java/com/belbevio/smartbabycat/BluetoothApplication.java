/*
 * Holds the app-wide state that every screen reaches through getInstance. Android creates it once
 * at process start, and onCreate stores it in a static field, reads the device id and saved
 * settings, and builds the shared dialogs, sound and vibration helpers and Bluetooth utilities.
 * The adapter and the BLE service are not made here: initBluetooth and setBluetoothLeService must
 * run before their getters return anything but null. The lock-warning flag and the
 * distance-warning flag each push every change to a single registered listener, which must be set
 * before the matching setter is called.
 */
package com.belbevio.smartbabycat;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.belbevio.smartbabycat.dialog.DisconnectDialog;
import com.belbevio.smartbabycat.dialog.OutDistanceWarningDialog;
import com.belbevio.smartbabycat.dialog.TipDialog;
import com.belbevio.smartbabycat.dialog.WarningDialog;
import com.belbevio.smartbabycat.utils.BtUtil;
import com.belbevio.smartbabycat.utils.Cockroach;
import com.belbevio.smartbabycat.utils.FingerUtil;
import com.belbevio.smartbabycat.utils.FlashlightUtil;
import com.belbevio.smartbabycat.utils.NormalSettings;
import com.belbevio.smartbabycat.utils.RingUtils;
import com.belbevio.smartbabycat.utils.VibratorUtil;

public class BluetoothApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null only before Android has created the
     * application.
     */
    private static BluetoothApplication instance;

    /**
     * Stays null until initBluetooth runs, and is also null on hardware without Bluetooth.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Null until a caller stores the service with setBluetoothLeService; the screens all read this
     * one shared instance.
     */
    private BluetoothLeService bluetoothLeService;
    /**
     * Starts false and can only be switched to true, by setIsDebug; nothing here sets it back.
     */
    private boolean isDebug = false;

    private VibratorUtil vibratorUtil;
    private RingUtils ringUtils;

    private NormalSettings mNormalSettings;
    private WarningDialog warningDialog;
    private OutDistanceWarningDialog outDistanceWarningDialog;
    private DisconnectDialog disconnectDialog;
    private TipDialog tipDialog;

    private BtUtil btUtil;
    private FingerUtil fingerUtil;
    private FlashlightUtil flashlightUtil;

    /**
     * Starts true on every launch rather than being restored from settings; each change goes to
     * mLockStateListener.
     */
    private boolean warningIgnore;
    private boolean isFlash;
    private boolean isFlashSuccess;
    private boolean isShutDown;
    private boolean isAddFinger;

    /**
     * Restored from the saved distance setting at launch, unlike the other flags, which start at
     * fixed values.
     */
    private boolean outDistanceWarningIgnore;

    public interface lockStateListener {//切换开关锁状态
        void response(boolean lockState);
    }

    /**
     * Only one listener is held; a later setLockStateListener call replaces the earlier one.
     */
    private lockStateListener mLockStateListener;

    public interface distanceStateListener {//切换是否启用远距离提醒
        void response(boolean isOpen);
    }

    private distanceStateListener mDistanceStateListener;
    private String ANDROID_ID;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Read once at startup and cached; getANDROID_ID returns this copy.
        ANDROID_ID = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        // Vibration, ring and distance choices are read from these default preferences through
        // NormalSettings.
        mNormalSettings = new NormalSettings(mSettings);

        warningIgnore = true;
        isFlashSuccess = true;
        isFlash = false;
        isShutDown = false;
        outDistanceWarningIgnore = mNormalSettings.getDistance();
        isAddFinger = false;

        // Each dialog and helper is built once with the application context and then reused by
        // every screen through the getters.
        warningDialog = new WarningDialog(this);
        outDistanceWarningDialog = new OutDistanceWarningDialog(this);
        disconnectDialog = new DisconnectDialog(this);
        tipDialog = new TipDialog(this);
        vibratorUtil = new VibratorUtil(this);
        ringUtils = new RingUtils(this);

        btUtil = new BtUtil();
        fingerUtil = new FingerUtil();
        flashlightUtil = new FlashlightUtil();
        // init runs here, before any screen can fetch the flashlight helper.
        flashlightUtil.init();
    }

    public static BluetoothApplication getInstance() {
        return instance;
    }

    /**
     * Must run before getmBluetoothAdapter is used; getAdapter returns null when the device has no
     * Bluetooth, which callers have to check.
     */
    public void initBluetooth() {
        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public BluetoothLeService getBluetoothLeService() {
        return bluetoothLeService;
    }

    public void setBluetoothLeService(BluetoothLeService bluetoothLeService) {
        this.bluetoothLeService = bluetoothLeService;
    }

    public NormalSettings getmNormalSettings() {
        return mNormalSettings;
    }

    public WarningDialog getWarningDialog() {
        return warningDialog;
    }

    public OutDistanceWarningDialog getOutDistanceWarningDialog() {
        return outDistanceWarningDialog;
    }

    public DisconnectDialog getDisconnectDialog() {
        return disconnectDialog;
    }

    public TipDialog getTipDialog() {
        return tipDialog;
    }

    /**
     * Stores the flag first and then tells the listener; if setLockStateListener was never called
     * this throws a NullPointerException.
     */
    public void setWarningIgnore(boolean warning) {
        this.warningIgnore = warning;
        mLockStateListener.response(warning);
    }

    public boolean getWarningIgnore() {
        return warningIgnore;
    }

    /**
     * Turning the warning back on (ignore false) stops the out-of-distance dialog's timer before
     * the listener hears of it; as with the lock flag, the listener must already be registered.
     */
    public void setOutDistanceWarningIgnore(boolean ignore) {
        this.outDistanceWarningIgnore = ignore;
        if (!ignore) {
            outDistanceWarningDialog.stopTimer();
        }
        mDistanceStateListener.response(ignore);
    }

    public boolean getOutDistanceWarningIgnore() {
        return outDistanceWarningIgnore;
    }

    public VibratorUtil getVibratorUtil() {
        return vibratorUtil;
    }

    public RingUtils getRingUtils() {
        return ringUtils;
    }

    /**
     * Read from the settings on every call, so a change saved elsewhere shows up at once.
     */
    public boolean getIsVibrator() {
        return mNormalSettings.getVibrate();
    }

    public boolean getIsRing() {
        return mNormalSettings.getRing();
    }

    public void setIsAddFinger(boolean isAddFinger) {
        this.isAddFinger = isAddFinger;
    }

    public boolean getIsAddFinger() {
        return isAddFinger;
    }

    public String getANDROID_ID() {
        return ANDROID_ID;
    }

    public void setLockStateListener(lockStateListener mLockStateListener) {
        this.mLockStateListener = mLockStateListener;
    }

    public void setDistanceStateListener(distanceStateListener mDistanceStateListener) {
        this.mDistanceStateListener = mDistanceStateListener;
    }

    public BtUtil getBtUtil() {
        return btUtil;
    }

    public FingerUtil getFingerUtil() {
        return fingerUtil;
    }

    public FlashlightUtil getFlashlightUtil() {
        return flashlightUtil;
    }

    public void destory() {//调用此方法后本进程的异常捕捉将失效
        Cockroach.uninstall();
    }

    public boolean getIsDebug() {
        return isDebug;
    }

    /**
     * One-way switch: takes no argument and always sets true.
     */
    public void setIsDebug() {
        this.isDebug = true;
    }

    public void setIsFlash(boolean isFlash) {
        this.isFlash = isFlash;
    }

    public boolean getIsFlash() {
        return isFlash;
    }

    public void setIsFlashSuccess(boolean isFlashSuccess) {
        this.isFlashSuccess = isFlashSuccess;
    }

    public boolean getIsFlashSuccess() {
        return isFlashSuccess;
    }

    public boolean getIsShutDown() {
        return isShutDown;
    }

    public void setIsShutDown(boolean isShutDown) {
        this.isShutDown = isShutDown;
    }

}

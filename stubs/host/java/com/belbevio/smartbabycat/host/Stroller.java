package com.belbevio.smartbabycat.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.belbevio.smartbabycat.BluetoothLeService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the stroller, a device that can't be had here, over Robolectric's Bluetooth
 * shadows. While in range and not linked it shows up in LE scans with its name and RSSI; it takes
 * a GATT link with one write/notify characteristic; its fingerprint module answers each frame
 * from the state it keeps (templates by page, notepad pages, the finger on the sensor); it sends
 * the finger and weight signals in the format BluetoothLeService's class comment gives, and drops
 * the link or changes its RSSI when told.
 */
public class Stroller {
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String NAME = "BabyCar-01";
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int ADVERTISE_PERIOD = 1000;
    private static final int REPLY_DELAY = 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;
    private boolean inRange = true;
    private int rssi = -50;

    // the fingerprint module
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private final Map<Integer, Integer> templates = new HashMap<Integer, Integer>();
    private final byte[][] notepad = new byte[16][32];
    private final int[] buffers = new int[3];
    private int finger;
    private int image;

    public Stroller() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::linkRequested);
        handler.post(advertise);
    }

    /** Puts a finger (any id but 0) on the sensor and signals it; it stays there until lifted. */
    public synchronized void putFinger(int id) {
        finger = id;
        notifyApp(new byte[]{(byte) 0xA5, 0x01});
    }

    public synchronized void liftFinger() {
        finger = 0;
    }

    /** The seat's readings: left and right sensors and the baby's weight. */
    public void seat(int left, int right, int baby) {
        notifyApp(new byte[]{(byte) 0xA5, 0x02, (byte) (left >> 8), (byte) left,
                (byte) (right >> 8), (byte) right, (byte) (baby >> 8), (byte) baby});
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
        if (gatt != null) {
            shadowOf(gatt).setRssi(rssi);
        }
    }

    /** Leaves range: the link drops and no new one is taken until back in range. */
    public void goOutOfRange() {
        inRange = false;
        if (gatt != null) {
            BluetoothGatt lost = gatt;
            gatt = null;
            shadowOf(lost).notifyDisconnection(ADDRESS);
        }
    }

    public void comeBack() {
        inRange = true;
    }

    /** A finger enrolled earlier: slot n's six template pages and its name on notepad page n-1. */
    public synchronized void enrolled(int slot, int id, String name) {
        for (int page = 6 * (slot - 1); page < 6 * slot; page++) {
            templates.put(page, id);
        }
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        notepad[slot - 1] = Arrays.copyOf(bytes, 32);
    }

    public synchronized int templateCount() {
        return templates.size();
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (inRange && gatt == null) {
                byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
                byte[] record = new byte[name.length + 2];
                record[0] = (byte) (name.length + 1);
                record[1] = 0x09;
                System.arraycopy(name, 0, record, 2, name.length);
                for (BluetoothAdapter.LeScanCallback callback
                        : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                    callback.onLeScan(device, rssi, record);
                }
            }
            handler.postDelayed(this, ADVERTISE_PERIOD);
        }
    };

    /** The phone's connectGatt: the link comes up a moment later, or fails when out of range. */
    private void linkRequested(BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        final BluetoothGattCallback callback = shadow.getGattCallback();
        shadow.setGattCallback(new Radio(callback));
        handler.postDelayed(() -> {
            if (!inRange) {
                callback.onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                return;
            }
            BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(BluetoothLeService.CHARACTERISTIC_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            ch.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(ch);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(ch);
            shadow.setRssi(rssi);
            synchronized (this) {
                gatt = newGatt;
                app = callback;
                characteristic = ch;
                frame.reset();
            }
            shadow.notifyConnection(ADDRESS);
        }, 100);
    }

    /** Sits between the phone's GATT client and its callback, to hear what the phone writes. */
    private class Radio extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;

        Radio(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                gatt = null;
            }
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            phone.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            phone.onReadRemoteRssi(g, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] value = ch.getValue();
            phone.onCharacteristicWrite(g, ch, status);
            if (g == gatt) {
                received(value);
            }
        }
    }

    /** Joins the phone's writes into command frames and answers each whole one. */
    private synchronized void received(byte[] value) {
        frame.write(value, 0, value.length);
        byte[] b = frame.toByteArray();
        int start = 0;
        while (b.length - start >= 9) {
            if (b[start] != (byte) 0xEF) {
                start++;
                continue;
            }
            int length = ((b[start + 7] & 0xff) << 8) | (b[start + 8] & 0xff);
            if (b.length - start < 9 + length) {
                break;
            }
            int ck = 0;
            for (int i = start + 6; i < start + 7 + length; i++) {
                ck += b[i] & 0xff;
            }
            int sum = ((b[start + 7 + length] & 0xff) << 8) | (b[start + 8 + length] & 0xff);
            byte[] payload = Arrays.copyOfRange(b, start + 9, start + 7 + length);
            reply((ck & 0xffff) != sum ? new byte[]{0x01} : command(payload));
            start += 9 + length;
        }
        frame.reset();
        frame.write(b, start, b.length - start);
    }

    /** One instruction of the module: returns the confirmation code and the parameters. */
    private byte[] command(byte[] p) {
        int instruction = p.length > 0 ? p[0] & 0xff : 0;
        switch (instruction) {
            case 0x01: // GetImage
                image = finger;
                return new byte[]{(byte) (finger != 0 ? 0x00 : 0x02)};
            case 0x02: // Img2Tz
                if (image == 0) {
                    return new byte[]{0x15};
                }
                buffers[p[1]] = image;
                return new byte[]{0x00};
            case 0x05: // RegModel
                if (buffers[1] == 0 || buffers[1] != buffers[2]) {
                    return new byte[]{0x0A};
                }
                return new byte[]{0x00};
            case 0x06: // Store
                templates.put(word(p, 2), buffers[p[1]]);
                return new byte[]{0x00};
            case 0x04: { // Search
                int from = word(p, 2);
                for (int page = from; page < from + word(p, 4); page++) {
                    Integer id = templates.get(page);
                    if (id != null && id == buffers[p[1]]) {
                        return new byte[]{0x00, (byte) (page >> 8), (byte) page, 0x00, 0x64};
                    }
                }
                return new byte[]{0x09, 0x00, 0x00, 0x00, 0x00};
            }
            case 0x0C: { // DeleteChar
                int from = word(p, 1);
                for (int page = from; page < from + word(p, 3); page++) {
                    templates.remove(page);
                }
                return new byte[]{0x00};
            }
            case 0x1D: // TemplateNum
                return new byte[]{0x00, (byte) (templates.size() >> 8), (byte) templates.size()};
            case 0x19: { // ReadNotepad
                byte[] r = new byte[33];
                System.arraycopy(notepad[p[1]], 0, r, 1, 32);
                return r;
            }
            case 0x18: // WriteNotepad
                notepad[p[1]] = Arrays.copyOfRange(p, 2, 34);
                return new byte[]{0x00};
            default: // the lights and anything else it doesn't know: acknowledged
                return new byte[]{0x00};
        }
    }

    private static int word(byte[] p, int i) {
        return ((p[i] & 0xff) << 8) | (p[i + 1] & 0xff);
    }

    /** Sends a reply packet, cut into notifications of at most 20 bytes as BLE carries them. */
    private void reply(byte[] data) {
        int length = data.length + 2;
        byte[] packet = new byte[9 + length];
        packet[0] = (byte) 0xEF;
        packet[1] = 0x01;
        packet[2] = packet[3] = packet[4] = packet[5] = (byte) 0xFF;
        packet[6] = 0x07;
        packet[7] = (byte) (length >> 8);
        packet[8] = (byte) length;
        System.arraycopy(data, 0, packet, 9, data.length);
        int ck = 0;
        for (int i = 6; i < 7 + length; i++) {
            ck += packet[i] & 0xff;
        }
        packet[7 + length] = (byte) (ck >> 8);
        packet[8 + length] = (byte) ck;
        for (int i = 0; i < packet.length; i += 20) {
            notifyApp(Arrays.copyOfRange(packet, i, Math.min(packet.length, i + 20)));
        }
    }

    /** Sends raw notification bytes, in order, a moment later. */
    public void notifyApp(final byte[] value) {
        handler.postDelayed(() -> {
            BluetoothGatt link;
            BluetoothGattCharacteristic ch;
            synchronized (Stroller.this) {
                link = gatt;
                ch = characteristic;
            }
            if (link != null) {
                ch.setValue(value);
                app.onCharacteristicChanged(link, ch, value);
            }
        }, REPLY_DELAY);
    }
}

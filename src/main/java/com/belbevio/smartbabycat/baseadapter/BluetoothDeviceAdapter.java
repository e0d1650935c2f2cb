/*
 * Backs the scan list. addDevice keeps one row per address and leaves notifying the view to its
 * caller. Tapping a row records its position and asks the service to connect. Once connected,
 * refreshByPosition removes the recorded row and clears the mark, and clear empties the list.
 */
package com.belbevio.smartbabycat.baseadapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbevio.smartbabycat.BluetoothApplication;
import com.belbevio.smartbabycat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the strollers found by a scan, one per address. Tapping a row connects to it through
 * the service; once connected, refreshByPosition() takes that row out of the list.
 */
public class BluetoothDeviceAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    // 正在连接的行
    private int connectPosition = -1;

    public BluetoothDeviceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void addDevice(BluetoothDevice device) {
        for (BluetoothDevice d : devices) {
            // Repeated scan results for an address are dropped, and the first one is kept.
            if (d.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
    }

    public void clear() {
        devices.clear();
        connectPosition = -1;
        notifyDataSetChanged();
    }

    public void refreshByPosition() {
        // The check covers no pending tap (-1) and a list that has shrunk since the tap.
        if (connectPosition >= 0 && connectPosition < devices.size()) {
            devices.remove(connectPosition);
        }
        connectPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_device, parent, false);
        }
        final BluetoothDevice device = devices.get(position);
        ((TextView) convertView.findViewById(R.id.device_name)).setText(device.getName());
        ((TextView) convertView.findViewById(R.id.device_address)).setText(device.getAddress());
        // Set again on every bind, so a recycled row connects to the device it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectPosition = position;
                BluetoothApplication.getInstance().getBluetoothLeService()
                        .connect(device.getAddress(), device.getName());
            }
        });
        return convertView;
    }
}

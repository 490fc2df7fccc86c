package br.com.tortavio.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ListView adapter over Bluetooth devices. Each row shows the device name on the first line and
 * its address on the second.
 */
public class SelectPrinterAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<BluetoothDevice> mDevices;

    public SelectPrinterAdapter(Context context, List<BluetoothDevice> devices) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(context);

        mDevices = devices;
    }

    /**
     * The number of items in the list is the number of devices, or zero
     * when there is no device list.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
        return mDevices != null ? mDevices.size() : 0;
    }

    /**
     * Returns the device at the given position.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    public Object getItem(int position) {
        // The list only asks for positions below getCount, so with a null list this is never
        // reached.
        return mDevices.get(position);
    }

    /**
     * Use the list index as the id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the device list changes.
        return position;
    }

    /**
     * Make a view to hold each row, showing the device name and address.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        BluetoothDevice d = mDevices.get(position);

        // A recycled row is reused, and a new one is inflated only when none is given.
        View row = convertView;
        if (convertView == null) {
            // With no parent, the layout params of the inflated root are not applied.
            row = mInflater.inflate(android.R.layout.simple_list_item_2, null);
        }

        TextView text1 = row.findViewById(android.R.id.text1);
        TextView text2 = row.findViewById(android.R.id.text2);

        // getName may return null for a device, which leaves the first line empty.
        text1.setText(d.getName());
        text2.setText(d.getAddress());

        return row;
    }
}

package br.com.tortavio.view.printing;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.adapter.SelectPrinterAdapter;
import br.com.tortavio.misc.PrinterPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists bonded and discovered Bluetooth devices. Picking one stores its address and name in
 * PrinterPrefs, which PrinterSettingsActivity reads when this screen closes.
 */
public class SelectPrinterActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final int REQUEST_ENABLE_BT = 1;
    private BluetoothAdapter mBtAdapter;
    private BroadcastReceiver mReceiver;
    private List<BluetoothDevice> mDevices;
    private SelectPrinterAdapter mPrtAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectprinter);

        if (savedInstanceState == null) {
            mDevices = new ArrayList<>();
        } else {
            // This is the list retained across a configuration change. It is null when the process
            // itself was recreated.
            mDevices = (List<BluetoothDevice>) getLastCustomNonConfigurationInstance();
        }
        // No retained list when the process was recreated.
        if (mDevices == null) {
            mDevices = new ArrayList<>();
        }

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mPrtAdapter = new SelectPrinterAdapter(this, mDevices);

        // Show message, if bluetooth is not available.
        if (mBtAdapter == null) {
            TextView txtInfo = findViewById(R.id.txtInfo);
            txtInfo.setText(R.string.bluetoothindisponivel);
            txtInfo.setVisibility(View.VISIBLE);
        } else {
            // Start bluetooth activity, if it's not enabled.
            if (!mBtAdapter.isEnabled()) {
                Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // If the user declines, onActivityResult does nothing: the list is not bound and
                // no discovery starts.
                startActivityForResult(enableBluetoothIntent, REQUEST_ENABLE_BT);
            } else {
                adjustWidgets();
                // After a rotation the retained list is shown as it was and discovery is not
                // restarted.
                if (savedInstanceState == null)
                    startDiscovery();
            }
        }

        // This is registered even without an adapter, so that stopBroadcastReceiver always has a
        // receiver to unregister.
        startBroadcastReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            adjustWidgets();
            startDiscovery();
        }
    }

    private void adjustWidgets() {
        ListView listDevices = findViewById(android.R.id.list);

        listDevices.setAdapter(mPrtAdapter);

        listDevices.setOnItemClickListener(this);

        ImageButton btDisc = findViewById(android.R.id.button1);
        btDisc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDiscovery();
            }
        });
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mDevices;
    }

    @Override
    protected void onDestroy() {
        stopBroadcastReceiver();
        // Code 1 is REQUEST_ENABLE_BT. This closes the enable-Bluetooth prompt if it is still
        // open.
        finishActivity(1);
        super.onDestroy();
    }

    private void stopBroadcastReceiver() {
        if (mBtAdapter != null) {
            // Discovery belongs to the adapter, not the activity, so it is stopped here.
            mBtAdapter.cancelDiscovery();
        }
        if (mReceiver != null) {
            // One receiver serves all three filters, so a single unregister removes them all.
            unregisterReceiver(mReceiver);
        }
    }

    private void startBroadcastReceiver() {
        // Find new devices:
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // When discovery finds a device
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // We don't need to add the bonded devices again
                    if (!isDeviceListed(device)) {
                        // Matching is by address, because the list is seeded with bonded devices
                        // that discovery reports again.
                        mDevices.add(device);
                        mPrtAdapter.notifyDataSetChanged();
                    }
                    // When discovery is finished, hide the progress and show the search button
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    findViewById(android.R.id.progress).setVisibility(View.GONE);
                    findViewById(android.R.id.button1).setVisibility(View.VISIBLE);
                    // A device has been bonded (became known/paired)
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Bonding that onItemClick starts for an unbonded device ends here. Only
                    // BOND_BONDED saves and closes; BONDING and NONE are ignored.
                    int bondState = device.getBondState();
                    // change printer only on "bonded":
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        setPrinter(device);
                        finish();
                    }
                }
            }
        };

        // Registry for broadcasts:
        IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mReceiver, foundFilter);

        IntentFilter finishFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, finishFilter);

        IntentFilter bondFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(mReceiver, bondFilter);
    }

    // Request to find another bluetooth devices.
    @SuppressLint("MissingPermission")
    private void startDiscovery() {
        // The progress indicator stays visible until ACTION_DISCOVERY_FINISHED brings back the
        // search button.
        findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
        findViewById(android.R.id.button1).setVisibility(View.GONE);

        // Add the already paired devices:
        mDevices.clear();
        // Clearing first keeps repeated searches free of duplicates. Bonded devices are always
        // listed first.
        mDevices.addAll(mBtAdapter.getBondedDevices());
        mPrtAdapter.notifyDataSetChanged();
        // Ask for the discovery:
        mBtAdapter.startDiscovery();
    }

    // Returns if the device is already listed.
    private boolean isDeviceListed(BluetoothDevice mDevice) {
        for (BluetoothDevice device: mDevices) {
            // Devices are compared by address because each broadcast delivers its own
            // BluetoothDevice object.
            if (device.getAddress().equals(mDevice.getAddress()))
                return true;
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Stops the discovery before continuing:
        mBtAdapter.cancelDiscovery();
        // Get the printer and tries to connect:
        final BluetoothDevice device = mDevices.get(i);
        // If it is already bonded, sets the device as the default printer
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            setPrinter(device);
            finish();
        } else {
            final PrinterPrefs prefs = new PrinterPrefs(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (BluetoothSocket socket = device.createRfcommSocketToServiceRecord(prefs.getUUID())) {
                        // This blocks until it connects or fails, so it runs off the UI thread. On
                        // success the printer is saved without finishing; the screen then closes on
                        // the BOND_BONDED broadcast. On IOException nothing is saved. The socket is
                        // closed either way.
                        socket.connect();
                        setPrinter(device);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void setPrinter(BluetoothDevice device) {
        PrinterPrefs prefs = new PrinterPrefs(this);
        prefs.setPrinterAddr(device.getAddress());
        prefs.setPrinterName(device.getName());
    }
}

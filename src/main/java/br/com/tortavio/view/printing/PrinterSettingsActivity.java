/*
 * Screen where the user sets up the printer: it shows the saved printer name, a switch for the
 * printing-enabled flag, a printer-type spinner, a test print and an entry into the device picker.
 * Every setting is read from and written straight to PrinterPrefs by the listeners. The connection
 * lives in the PrinterHelper field, which is created at the start of onCreate and disconnected in
 * onDestroy. The picker writes the chosen printer to prefs, and onActivityResult then re-reads the
 * name and works out the type again.
 */
package br.com.tortavio.view.printing;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.misc.PrinterPrefs;
import br.com.tortavio.printing.PrinterHelper;

import java.util.ArrayList;

public class PrinterSettingsActivity extends AppCompatActivity {
    private PrinterHelper helper;
    private PrinterPrefs prefs;
    private TextView txtImpressora;
    private ArrayList<String> tipos;
    private Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the prefs field is assigned, which is why conectarImpressora builds its own
        // PrinterPrefs; it also sets helper, which the test button and onDestroy use.
        conectarImpressora();
        prefs = new PrinterPrefs(this);
        setContentView(R.layout.activity_printersettings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        setTitle(R.string.configuracoesimpressao);

        txtImpressora = findViewById(R.id.impressora);
        txtImpressora.setText(prefs.getPrinterName());

        SwitchCompat imprimirSwitch = findViewById(R.id.btimprimir);
        imprimirSwitch.setChecked(prefs.isPrintingEnabled());
        imprimirSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Each change inverts the stored flag rather than reading checked; the switch was
                // set from that same flag before this listener was attached, so the two start
                // equal.
                prefs.setPrintingEnabled(!prefs.isPrintingEnabled());
            }
        });

        ViewGroup imprimir = findViewById(R.id.imprimir);
        imprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent(PrinterSettingsActivity.this, SelectPrinterActivity.class);
                    // onActivityResult ignores this request code and the result code, so even a
                    // cancelled pick refreshes the name and type from prefs.
                    startActivityForResult(intent, 1);
            }
        });

        TextView testar = findViewById(R.id.testar);
        testar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prefs.isPrintingEnabled()) {
                    // When there is no connection, the user sees a toast and a reconnect is
                    // attempted; the test print itself only happens on a later tap once connected.
                    if (helper.conectado() == false) {
                        Toast.makeText(PrinterSettingsActivity.this, R.string.impossivel_imprimir, Toast.LENGTH_SHORT).show();
                        conectarImpressora();
                    } else {
                        helper.imprimirTeste();
                    }
                } else {
                    Toast.makeText(PrinterSettingsActivity.this, R.string.impressora_nao_configurada, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Spinner with printer type selection.
        tipos = new ArrayList<>();
        tipos.add(getString(R.string.leopardo_a8));
        tipos.add(getString(R.string.dpp_250));
        spinner = findViewById(R.id.spinner);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tipos));

        // The type follows the saved printer name: the literal "DPP-250" selects index 1, the
        // DPP-250 entry, and any other name selects index 0; the choice is written to prefs before
        // the spinner shows it.
        if (prefs.getPrinterName().equals("DPP-250")) {
            prefs.setPrinterType(tipos.get(1));
            spinner.setSelection(1);
        } else {
            prefs.setPrinterType(tipos.get(0));
            spinner.setSelection(0);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Also fires for the selection made just above, storing the same type again.
                prefs.setPrinterType(tipos.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    // Tenta estabelecer uma conexão.
    private void conectarImpressora() {
        // -1 is the denied result; permissions are requested only on API S and up, and the helper
        // is still created either way, connecting only when printing is enabled.
        if (ContextCompat.checkSelfPermission(PrinterSettingsActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActivityCompat.requestPermissions(PrinterSettingsActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 2);
            }
        }
        this.helper = new PrinterHelper(this);
        PrinterPrefs prefs = new PrinterPrefs(this);
        if (prefs.isPrintingEnabled()) this.helper.conectar();
    }

    @Override
    protected void onDestroy() {
        helper.desconectar();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        txtImpressora.setText(prefs.getPrinterName());
        // Unlike onCreate, this compares the name with the DPP-250 string resource and writes the
        // type from resources; a matching name maps to index 1, any other to index 0.
        if (prefs.getPrinterName().equals(getString(R.string.dpp_250))) {
            prefs.setPrinterType(getString(R.string.dpp_250));
            spinner.setSelection(1);
        } else {
            prefs.setPrinterType(getString(R.string.leopardo_a8));
            spinner.setSelection(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.onBackPressed();
        }
        // Returns true for every item, handled or not.
        return true;
    }
}

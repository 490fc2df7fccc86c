/*
 * Lets the user turn per-client handling on or off for this device and set the client code,
 * talking to a web service through WsAccess. onCreate wires the switch and the save button, then
 * looks up the device's current client code on a background thread. That lookup's result sets the
 * switch, the code field and the swChecked flag. The switch listener, the lookup, onClick and
 * onBackPressed all share swChecked and the field. Saving sends a disable or an enable request
 * depending on the flag, and only the request's result writes the new state into SysPrefs.
 */
package br.com.tortavio.view.lancamento;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.view.delivery.MenuDeliveryActivity;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.climobilav.ConsultaClienteMobilav;
import br.com.tortavio.ws.climobilav.DesabilitaClienteMobilav;
import br.com.tortavio.ws.climobilav.HabilitaClienteMobilav;

import java.util.ArrayList;
import java.util.List;

public class ConfiguracaoAdvanced extends AppCompatActivity implements View.OnClickListener {

    private SwitchCompat switchConfigs;
    /**
     * Each request builds a fresh WsAccess and Thread and overwrites these fields, so they only
     * refer to the most recent request.
     */
    private WsAccess access;
    private Thread thread;
    private ConsultaClienteMobilav consultaClienteMobilav;
    /**
     * Set only when the lookup returns a non-empty list, so it stays null when the list is empty.
     */
    private String codigoCliente;
    /**
     * Mirrors the switch and decides what Save sends and whether Back asks for confirmation.
     */
    private boolean swChecked;
    private AutoCompleteTextView fieldCodCli;
    private Context mContext;
    private SysPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracao_advanced);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("Configurações Avançadas");

        // Kept so the anonymous callbacks can build Intents with this activity as their context.
        mContext = this;

        fieldCodCli = findViewById(R.id.codcli);

        switchConfigs = findViewById(R.id.switch_user_mobilav);

        // The listener is attached before the lookup starts, so it works even if the lookup fails.
        switchConfigs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // INVISIBLE hides the field while keeping its space in the layout.
                if(isChecked == false){
                    fieldCodCli.setVisibility(View.INVISIBLE);
                    swChecked =false;
                }else{
                    fieldCodCli.setVisibility(View.VISIBLE);
                    swChecked =true;
                }

            }
        });

        Button btnSalvar = findViewById(R.id.salvar);
        btnSalvar.setOnClickListener(this);

        prefs = new SysPrefs(this);
        String mDeviceId = prefs.getDeviceId();

        // The device ID is the lookup key. Until the result arrives, the switch keeps the state it
        // has from the layout.
        consultaClientes(mDeviceId);

    }

    public void consultaClientes(String cpf){
        consultaClienteMobilav = new ConsultaClienteMobilav(this, cpf, new WsInformationEvent() {
            public <T> void onResult(List<T> result) {

                // The result has to be an ArrayList whose first element is the client code as a
                // String, or the casts fail.
                ArrayList<?> arrayList = (ArrayList<?>) result;

                if(arrayList.size() > 0){
                    codigoCliente = (String) arrayList.get(0);
                }

                if(codigoCliente !=null && !codigoCliente.isEmpty()){
                    // setChecked calls the listener only when the state actually changes, so the
                    // flag and visibility are also set here directly. The code that was found is
                    // written into the field.
                    switchConfigs.setChecked(true);
                    swChecked =true;
                    fieldCodCli.setVisibility(View.VISIBLE);
                    fieldCodCli.setText(codigoCliente);
                }else{
                    switchConfigs.setChecked(false);
                    swChecked =false;
                    fieldCodCli.setVisibility(View.INVISIBLE);
                }

            }

            public void onCurrentItem(int index) {}

            public void onTotalItems(int total) {}

            public void onStatus(String status) {}

            public void onConnecting(Class<?> clazz) {}

            // Errors are ignored, leaving the switch and the field as they were.
            public void onError(Exception error, boolean showUI) {}

        });


            // The operation is queued on WsAccess before its thread is started, so it is already
            // added when the thread begins running.
            access = new WsAccess();
            thread = new Thread(access);
            access.addOperation(consultaClienteMobilav);
            thread.start();

    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.salvar) {

            // With the switch off, the disable request needs only the device ID. The code field's
            // text is not sent.
            if (swChecked == false) {

                DesabilitaClienteMobilav desCliente = new DesabilitaClienteMobilav(this, prefs.getDeviceId(), new WsInformationEvent() {
                    @Override
                    public <T> void onResult(List<T> result) {
                        Toast.makeText(ConfiguracaoAdvanced.this, "Desabilitado a função de Mobilav por Cliente", Toast.LENGTH_SHORT).show();

                        // Preferences change only inside the result callback, so a request that
                        // never reaches onResult leaves the stored state untouched.
                        prefs.setCliMobilavLocal(false);
                        prefs.setCodCliMobilav("");
                    }

                    @Override
                    public void onCurrentItem(int index) {

                    }

                    @Override
                    public void onTotalItems(int total) {

                    }

                    @Override
                    public void onStatus(String status) {

                    }

                    @Override
                    public void onConnecting(Class<?> clazz) {

                    }

                    @Override
                    public void onError(Exception error, boolean showUI) {

                    }

                });

                access = new WsAccess();
                thread = new Thread(access);
                access.addOperation(desCliente);
                thread.start();

            } else {

                // An empty code field makes Save do nothing, and no message is shown.
                if(swChecked == true && !fieldCodCli.getText().toString().isEmpty() && fieldCodCli.getText().toString() !=null) {
                    // Declared final so the anonymous callback can capture it.
                    final String codCli = fieldCodCli.getText().toString();
                    HabilitaClienteMobilav habCliente = new HabilitaClienteMobilav(this, codCli, prefs.getDeviceId(), new WsInformationEvent() {
                        @Override
                        public <T> void onResult(List<T> result) {
                            Toast.makeText(ConfiguracaoAdvanced.this, "Habilitado a função de Mobilav por Cliente", Toast.LENGTH_SHORT).show();

                            prefs.setCliMobilavLocal(true);
                            // The code stored is the one sent with the request.
                            prefs.setCodCliMobilav(codCli);

                            // After enabling, the delivery menu is opened on top, and this
                            // activity is not finished.
                            Intent intent = new Intent(mContext, MenuDeliveryActivity.class);
                            startActivity(intent);

                        }

                        @Override
                        public void onCurrentItem(int index) {

                        }

                        @Override
                        public void onTotalItems(int total) {

                        }

                        @Override
                        public void onStatus(String status) {

                        }

                        @Override
                        public void onConnecting(Class<?> clazz) {

                        }

                        @Override
                        public void onError(Exception error, boolean showUI) {

                        }

                    });

                    access = new WsAccess();
                    thread = new Thread(access);
                    access.addOperation(habCliente);
                    thread.start();

                }
            }
        }

    }

    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // With the switch off, the user is asked before leaving: "Não" only closes the dialog, and
        // "Sim" opens MenuDeliveryActivity without finishing this one. With the switch on, Back is
        // handled normally.
        if (swChecked == false){

            builder.setTitle("Sair");
            builder.setMessage("O recurso pode estar não habilitado, deseja sair?");
            builder.setNegativeButton("Não", null);
            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(mContext, MenuDeliveryActivity.class);
                    startActivity(intent);

                }
            });

            builder.show();

        }else{
            super.onBackPressed();
        }

    }

}

/*
 * Gates ConfiguracaoAdvanced behind a login checked by the web service. A click on the sign-in
 * button builds WsConfigLogin with the typed login and password and an inline listener, queues it
 * on a WsAccess and runs it on a new thread. The listener opens the advanced screen only when the
 * first result is Boolean.TRUE. Otherwise it shows a toast and returns focus to the login field;
 * connection errors are logged and shown in a toast.
 */
package br.com.tortavio.view.lancamento;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.WsConfigLogin;
import br.com.tortavio.ws.WsInformationEvent;

import java.util.ArrayList;
import java.util.List;

public class LoginConfiguracoes extends AppCompatActivity implements View.OnClickListener {

    private SysPrefs prefs;
    private EditText fieldLogin;
    private EditText fieldPassword;
    private boolean permiteAcesso;
    private Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The field holds this activity as an Activity reference and is set before super.onCreate.
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_configuracoes);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            // Colocando o botao home da action bar com botao de navegacao.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        prefs = new SysPrefs(this);

        setTitle("Login");

        fieldLogin = findViewById(R.id.email);
        fieldPassword = findViewById(R.id.password);

        Button login = findViewById(R.id.email_sign_in_button);
        login.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home button goes back, but the method returns true for any item, marking it as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onClick(View v) {

        permiteAcesso = false;

        if (v.getId() == R.id.email_sign_in_button) {

            // The texts are read at click time and sent as typed, with no trimming or empty check.
            final String login = fieldLogin.getText().toString();
            final String senha = fieldPassword.getText().toString();

            final WsAccess wsAccess = new WsAccess();
            // This activity is passed as the context, and the anonymous listener receives the
            // outcome of the request.
            WsConfigLogin wsConfigLogin = new WsConfigLogin(
                    this,
                    login,
                    senha,
                    new WsInformationEvent() {
                        @Override
                        public void onCurrentItem(int i) {
                            // Faz nada.
                        }

                        @Override
                        public void onTotalItems(int i) {
                            // Faz nada.
                        }

                        @Override
                        public void onStatus(String s) {
                            // Faz nada.
                        }

                        @Override
                        public <T> void onResult(List<T> list) {

                            // The unchecked cast relies on the service delivering a list of
                            // Boolean.
                            ArrayList<Boolean> resultado = (ArrayList<Boolean>) list;

                            // An empty result and a first value other than TRUE both count as a
                            // rejected login and give the same toast.
                            if (resultado.size() > 0) {
                                // Compares by reference with the shared Boolean.TRUE instance,
                                // which is the value that autoboxing and Boolean.valueOf return
                                // for true.
                                if (resultado.get(0) == Boolean.TRUE) {
                                    final Intent intent = new Intent(LoginConfiguracoes.this, ConfiguracaoAdvanced.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(LoginConfiguracoes.this, "Login inválido, verifique o campo de e-mail e senha", Toast.LENGTH_SHORT).show();
                                    fieldLogin.requestFocus();
                                }
                            } else {
                                Toast.makeText(LoginConfiguracoes.this, "Login inválido, verifique o campo de e-mail e senha", Toast.LENGTH_SHORT).show();
                                fieldLogin.requestFocus();
                            }
                        }

                        @Override
                        public void onError(Exception e, boolean isAuth) {
                            // A null exception message is replaced with a fixed text, so the toast
                            // and the log always have content.
                            final String msgError = (e.getMessage() == null) ? "Erro nas configurações avançadas " : e.getMessage();
                            Log.e("Erro:", msgError);
                            Toast.makeText(LoginConfiguracoes.this, "Não foi possivel conectar ao servidor" + msgError, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onConnecting(Class<?> classe) {
                            // Faz nada.
                        }
                    });


            // The operation is queued before start(), so the WsAccess runnable finds it as soon as
            // the thread runs.
            Thread thread = new Thread(wsAccess);
            wsAccess.addOperation(wsConfigLogin);
            thread.start();
        }
    }
}

package br.com.tortavio.view.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import br.com.tortavio.R;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.view.lancamento.LoginConfiguracoes;

/**
 * Configurações do modo Mobilav por cliente, aberta pela MenuDeliveryActivity no lugar da
 * ConfiguracoesActivity. Só o que vale para o lançamento e o comprovante do cliente fixo, e a
 * entrada das configurações avançadas, onde o modo é desligado. O modo estação, a troca de local,
 * as fitas, o DDD, a exportação da base e o reenvio de rols ficam só na ConfiguracoesActivity.
 */
public class Configuracoes2 extends AppCompatActivity implements View.OnClickListener {

    private SysPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes2);
        setSupportActionBar(findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        prefs = new SysPrefs(this);

        final SwitchCompat switchValorUnitario = findViewById(R.id.switch_valor_unitario);
        switchValorUnitario.setChecked(prefs.getMostrarValorUnitario());
        switchValorUnitario.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                prefs.setMostrarValorUnitario(checked);
            }
        });

        final SwitchCompat switchDescricaoServico = findViewById(R.id.switch_descricao_servico);
        switchDescricaoServico.setChecked(prefs.isDescricaoServicoHabilitado());
        switchDescricaoServico.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.habilitaDescricaoServico(isChecked);
            }
        });

        final SwitchCompat switchWhatsApp = findViewById(R.id.switch_whatsapp);
        switchWhatsApp.setChecked(prefs.isCompartilhamentoWhatsAppHabilitado());
        switchWhatsApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.habilitaCompartilhamentoWhatsApp(isChecked);
            }
        });

        setTitle(R.string.configuracoes);

        findViewById(R.id.login_config).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_config) {
            startActivity(new Intent(this, LoginConfiguracoes.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) onBackPressed();

        return true;
    }
}

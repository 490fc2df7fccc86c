package br.com.tortavio.view.gps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.tutorial.TutorialRoteiro;

import org.apache.commons.lang.WordUtils;

import java.util.ArrayList;

/**
 * Opções da otimização de roteiro: tipo (mais próximo, mais distante ou por horário), filial de
 * destino e rols a ordenar (a agenda toda ou os escolhidos). Marca os rols escolhidos como
 * otimizados no banco (a MenuDeliveryActivity os lê com buscaOtimizados) e devolve RESULT_OK com
 * "Destino" (Filial) e "Tipo" (int).
 */
public class RoteiroActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tipos lidos pelo Otimizador: 0 deixa o Google otimizar a ordem; 1 faz duas passagens (a
     * primeira mantém a ordem e a MenuDeliveryActivity inverte o retorno); qualquer outro ordena
     * pela data de entrega.
     */
    public static final int TIPO_MAIS_PROXIMO = 0;
    public static final int TIPO_MAIS_DISTANTE = 1;
    public static final int TIPO_POR_HORARIO = 2;

    private RadioButton checkProximo;
    private RadioButton checkDistante;
    private RadioButton checkCustomizada;
    private TextView txtDestino;
    private ListView listaRols;

    private ArrayList<Filial> filiais;
    private Filial destino;
    // Agenda do dia, na ordem da MenuDeliveryActivity
    private ArrayList<Rol> rols;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roteiro);
        setSupportActionBar(findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        setTitle(R.string.nav_otimizar);

        checkProximo = findViewById(R.id.check_proximo);
        checkDistante = findViewById(R.id.check_distante);
        checkCustomizada = findViewById(R.id.check_customizada);
        txtDestino = findViewById(R.id.txtDestino);
        listaRols = findViewById(android.R.id.list);

        // A MenuDeliveryActivity só abre esta tela com ao menos uma filial sincronizada
        FilialDAO filialDAO = new FilialDAO(this);
        filiais = filialDAO.listar();
        filialDAO.close();
        destino = filiais.get(0);
        txtDestino.setText(destino.getNome());
        txtDestino.setOnClickListener(this);

        RolDAO rolDAO = new RolDAO(this);
        rols = rolDAO.getPendentesLancto();
        rolDAO.close();

        ArrayList<String> nomes = new ArrayList<>();
        for (Rol rol : rols) {
            Cliente cliente = rol.getCliente(this);
            nomes.add(WordUtils.capitalizeFully(cliente.getNome() + " - " + cliente.getEndereco()));
        }
        listaRols.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, nomes));
        listaRols.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // A lista para escolher os rols aparece só na lista customizada
        checkCustomizada.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listaRols.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        findViewById(R.id.btn_newRoll).setOnClickListener(this);

        if (new SysPrefs(this).getAbrirTutorialRoteiro()) {
            TutorialRoteiro tutorialRoteiro = new TutorialRoteiro(this);
            tutorialRoteiro.abrirTutorial();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtDestino:
                createFilialDialog();
                break;
            case R.id.btn_newRoll:
                otimizar();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) onBackPressed();

        return true;
    }

    /**
     * Marca os rols escolhidos como otimizados e devolve o destino e o tipo do roteiro
     */
    private void otimizar() {
        ArrayList<Rol> selecao = new ArrayList<>();
        if (checkCustomizada.isChecked()) {
            SparseBooleanArray marcados = listaRols.getCheckedItemPositions();
            for (int i = 0; i < rols.size(); i++) {
                if (marcados.get(i)) selecao.add(rols.get(i));
            }
        } else {
            selecao.addAll(rols);
        }

        RolDAO rolDAO = new RolDAO(this);
        rolDAO.clearOtimizado();
        for (Rol rol : selecao) {
            rolDAO.setOtimizado(rol);
        }
        rolDAO.close();

        int tipo = TIPO_POR_HORARIO;
        if (checkProximo.isChecked()) tipo = TIPO_MAIS_PROXIMO;
        else if (checkDistante.isChecked()) tipo = TIPO_MAIS_DISTANTE;

        Intent intent = new Intent();
        intent.putExtra("Destino", destino);
        intent.putExtra("Tipo", tipo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void createFilialDialog() {
        CharSequence[] names = new CharSequence[filiais.size()];
        for (int i = 0; i < filiais.size(); i++) {
            names[i] = filiais.get(i).getNome();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.selecione_filial_destino);
        builder.setSingleChoiceItems(names, filiais.indexOf(destino), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                destino = filiais.get(which);
                txtDestino.setText(destino.getNome());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancelar), null);
        builder.show();
    }
}

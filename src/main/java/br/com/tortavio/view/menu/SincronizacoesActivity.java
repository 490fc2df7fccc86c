/*
 * Downloads the app's reference tables from the web service and shows the progress. onCreate fills
 * one WsAccess with download operations in a fixed sequence, and onStart runs it on a new thread.
 * Some operations are added once per Filial, in either a cloud or a plain variant. WsAccess
 * reports back through the callbacks here: onConnecting names the table and shows the wait
 * spinner, onTotalItems and onCurrentItem drive the progress bar, and onError or onAllFinished
 * close the screen. The WsAccess instance is carried across configuration changes, so a rotation
 * rebinds to the running download instead of starting another.
 */
package br.com.tortavio.view.menu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.misc.Verificador;
import br.com.tortavio.model.Filial;
import br.com.tortavio.util.GlobalVariables;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.WsAccessEvents;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.cadastros.CaracteristicaDL;
import br.com.tortavio.ws.cadastros.CorDL;
import br.com.tortavio.ws.cadastros.DefeitoDL;
import br.com.tortavio.ws.cadastros.FatorPrecoDL;
import br.com.tortavio.ws.cadastros.FormaPagamentoDL;
import br.com.tortavio.ws.cadastros.FormaPagamentoDLNuvem;
import br.com.tortavio.ws.cadastros.GrupoProdutoDL;
import br.com.tortavio.ws.cadastros.GrupoProdutoDLNuvem;
import br.com.tortavio.ws.cadastros.MarcaDL;
import br.com.tortavio.ws.cadastros.ParametroDL;
import br.com.tortavio.ws.cadastros.PrazoEntregaDL;
import br.com.tortavio.ws.cadastros.ProdutoDL;
import br.com.tortavio.ws.cadastros.ProdutoDLNuvem;
import br.com.tortavio.ws.cadastros.RoteiroDL;
import br.com.tortavio.ws.cadastros.ServicoDL;
import br.com.tortavio.ws.cadastros.TipoEntradaDL;
import br.com.tortavio.ws.cadastros.TipoFlexivelDL;
import br.com.tortavio.ws.cadastros.VendedorDL;

import java.util.ArrayList;
import java.util.List;

public class SincronizacoesActivity extends AppCompatActivity implements WsInformationEvent, WsAccessEvents {

    /**
     * Queue of download operations, returned by onRetainCustomNonConfigurationInstance. It may
     * therefore be the instance built by an earlier copy of this activity.
     */
    private WsAccess wsAccess;
    private TextView txtStatus;
    private TextView txtProgresso;
    private ProgressBar pgbProgresso;
    private ProgressBar pgbAguarde;
    /**
     * Set once the download has been started here or taken over from a previous instance. onStart
     * checks it so this activity starts the thread at most once.
     */
    private boolean iniciado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sincronizacoes);

        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(getString(R.string.sincronizar));

        txtStatus = findViewById(R.id.txtStatus);
        txtProgresso = findViewById(R.id.txtProgresso);

        pgbProgresso = findViewById(android.R.id.progress);
        pgbAguarde = findViewById(R.id.pgbAguarde);

        // After a rotation the retained WsAccess is already running. Its events are pointed at
        // this new activity and it is marked started, so onStart does not launch a second thread.
        if (getLastCustomNonConfigurationInstance() != null) {
            wsAccess = (WsAccess)getLastCustomNonConfigurationInstance();
            wsAccess.setEventListener(this);
            iniciado = true;
        }

        // Fresh start only: the filiais are read and the DAO is closed before any operation is
        // queued.
        if (wsAccess == null) {
            FilialDAO filialDAO = new FilialDAO(this);
            ArrayList<Filial> filiais = filialDAO.listar();
            filialDAO.close();
            wsAccess = new WsAccess();
            wsAccess.setEventListener(this);
            wsAccess.addOperation(new ParametroDL(this, this));
            wsAccess.addOperation(new CaracteristicaDL(this, this));
            wsAccess.addOperation(new TipoEntradaDL(this, this));
            wsAccess.addOperation(new CorDL(this, this));
            wsAccess.addOperation(new DefeitoDL(this, this));
            wsAccess.addOperation(new FatorPrecoDL(this, this));

            // One forma pagamento operation is queued per filial. The cloud variant receives the
            // filial and the plain one does not, so two non-cloud filiais queue FormaPagamentoDL
            // twice. With no filiais none is queued, and the same holds for the grupo and produto
            // loops below.
            for (Filial filial : filiais) {
                if (OpcaoLancto.baixarTabelaNuvem(this, filial.getCodigoLoja(), filial.getCodigoFilial()))
                    wsAccess.addOperation(new FormaPagamentoDLNuvem(this, filial, this));
                else
                    wsAccess.addOperation(new FormaPagamentoDL(this, this));
            }

            for (Filial filial : filiais) {
                if (OpcaoLancto.baixarTabelaNuvem(this, filial.getCodigoLoja(), filial.getCodigoFilial()))
                    wsAccess.addOperation(new GrupoProdutoDLNuvem(this, filial, this));
                else
                    wsAccess.addOperation(new GrupoProdutoDL(this, this));
            }

            wsAccess.addOperation(new PrazoEntregaDL(this, this));
            wsAccess.addOperation(new ServicoDL(this, this));
            wsAccess.addOperation(new VendedorDL(this, this));
            wsAccess.addOperation(new MarcaDL(this, this));
            wsAccess.addOperation(new TipoFlexivelDL(this, this));
            wsAccess.addOperation(new RoteiroDL(this, this));

            // Produto operations take the filial in both variants and are queued one per filial,
            // like the loops above.
            for (Filial filial : filiais) {
                if (OpcaoLancto.baixarTabelaNuvem(this, filial.getCodigoLoja(), filial.getCodigoFilial()))
                    wsAccess.addOperation(new ProdutoDLNuvem(this, this, filial));
                else
                    wsAccess.addOperation(new ProdutoDL(this, this, filial));
            }
            // The spinner starts hidden and the bar empty. onConnecting shows the spinner once an
            // operation begins connecting.
            pgbAguarde.setVisibility(View.INVISIBLE);
            pgbProgresso.setProgress(0);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the WsAccess to the next instance on a configuration change. onCreate reads it
        // back through getLastCustomNonConfigurationInstance.
        return wsAccess;
    }

    @Override
    public void onTotalItems(int total) {
        // The total becomes the bar maximum, which onCurrentItem also uses for its text. Data has
        // arrived, so the connecting spinner is hidden.
        pgbProgresso.setMax(total);
        pgbAguarde.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCurrentItem(int current) {
        pgbProgresso.setProgress(current);
        // Shows position over maximum. For example, current 3 with a max of 10 from onTotalItems
        // gives "3/10".
        txtProgresso.setText(String.valueOf(current).concat("/").concat(String.valueOf(pgbProgresso.getMax())));
    }

    @Override
    public void onStatus(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Exception e, boolean isDebug) {
        // Any error ends the whole sync: the message is shown and the screen closes. isDebug is
        // not used.
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both checks are needed so that neither a retained instance nor one already started
        // spawns another thread running the same WsAccess.
        if (getLastCustomNonConfigurationInstance() == null && !iniciado) {
            iniciado = true;
            // WsAccess is a Runnable, and running it on its own thread keeps the network work off
            // the main thread.
            Thread wsstart = new Thread(wsAccess);
            wsstart.start();
        }
    }

    @Override
    public <T> void onResult(List<T> result) {

    }

    @Override
    public void onConnecting(Class<?> classObject) {
        // Maps the operation class to a status label. Cloud and plain variants share one label,
        // and produto operations show the price-table label. An unmatched class keeps the previous
        // label but still shows the connecting text and spinner.
        if (classObject == TipoEntradaDL.class) {
            txtStatus.setText(getString(R.string.tipoEntrada));
        } else if (classObject == CaracteristicaDL.class) {
            txtStatus.setText(getString(R.string.caracteristica));
        } else if (classObject == CorDL.class) {
            txtStatus.setText(getString(R.string.cores));
        } else if (classObject == DefeitoDL.class) {
            txtStatus.setText(getString(R.string.defeito));
        } else if (classObject == FatorPrecoDL.class) {
            txtStatus.setText(getString(R.string.fatorPreco));
        } else if (classObject == FormaPagamentoDL.class || classObject == FormaPagamentoDLNuvem.class) {
            txtStatus.setText(getString(R.string.formaPagamento));
        } else if (classObject == GrupoProdutoDL.class || classObject == GrupoProdutoDLNuvem.class) {
            txtStatus.setText(getString(R.string.grupoProduto));
        } else if (classObject == ParametroDL.class) {
            txtStatus.setText(getString(R.string.parametros));
        } else if (classObject == PrazoEntregaDL.class) {
            txtStatus.setText(getString(R.string.prazosEntrega));
        } else if (classObject == ProdutoDL.class || classObject == ProdutoDLNuvem.class) {
            txtStatus.setText(getString(R.string.tabelasPreco));
        } else if (classObject == ServicoDL.class) {
            txtStatus.setText(getString(R.string.servico));
        } else if (classObject == VendedorDL.class) {
            // The seller label comes from the runtime value in GlobalVariables plus a fixed plural
            // suffix, not from a string resource.
            txtStatus.setText(GlobalVariables.vendedor + " (es/os/as)");
        } else if (classObject == MarcaDL.class) {
            txtStatus.setText(R.string.marcas);
        } else if (classObject == TipoFlexivelDL.class) {
            txtStatus.setText(R.string.tabela_flexivel);
        } else if (classObject == RoteiroDL.class) {
            txtStatus.setText(R.string.roteiro);
        }
        txtProgresso.setText(getString(R.string.conectandoServidor));
        pgbAguarde.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAllFinished() {
        // Runs the due-date check with this activity as context before the screen closes.
        Verificador.verificarVencimento(this);
        // WsAccess runs on the thread started in onStart, so the final label and finish are posted
        // to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtProgresso.setText(getString(R.string.finalizado));
                finish();
            }
        });

    }
}

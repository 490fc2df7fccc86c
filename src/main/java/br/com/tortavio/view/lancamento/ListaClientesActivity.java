package br.com.tortavio.view.lancamento;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import br.com.tortavio.R;
import br.com.tortavio.adapter.lcto.ClienteAdapter;
import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dialog.DeliveryDialog;
import br.com.tortavio.misc.AcaoRol;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.Filial;
import br.com.tortavio.view.menu.MenuEstacao;
import br.com.tortavio.view.pacote.ListaPacotesActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de clientes pesquisados pelo nome (ClienteDAO). O cliente escolhido segue para a acao com
 * que a tela foi aberta: a acao do menu de estacao ("MenuEstacao") ou a compra de pacote
 * ("isPacote").
 */
public class ListaClientesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, TextWatcher {

    private EditText edtBusca;
    private ClienteAdapter adapter;
    private List<Cliente> clientes = new ArrayList<>();
    private List<Filial> filiais = new ArrayList<>();
    private MenuEstacao menuEstacao;
    private boolean isPacote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_clientes);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        setTitle(R.string.titleDialogCliente);

        Intent intent = getIntent();
        menuEstacao = (MenuEstacao) intent.getSerializableExtra("MenuEstacao");
        isPacote = intent.getBooleanExtra("isPacote", false);

        // O menu de estacao manda "Filial"; a compra de pacote manda "filial" so quando ha uma
        // unica filial. Sem filial, a busca corre em todas as filiais.
        Filial filial = (Filial) intent.getSerializableExtra("Filial");
        if (filial == null) {
            filial = (Filial) intent.getSerializableExtra("filial");
        }
        if (filial != null) {
            filiais.add(filial);
        } else {
            FilialDAO filialDAO = new FilialDAO(this);
            filiais = filialDAO.listar();
            filialDAO.close();
        }

        ListView listView = findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        adapter = new ClienteAdapter(this, clientes, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        edtBusca = findViewById(R.id.edtBusca);
        String nome = intent.getStringExtra("Nome");
        if (nome != null) {
            edtBusca.setText(nome);
        }
        // O texto inicial ja foi posto, entao a primeira busca e feita aqui e as outras a cada
        // alteracao do texto.
        edtBusca.addTextChangedListener(this);
        pesquisar(edtBusca.getText().toString());
    }

    /**
     * Texto vazio lista todos os clientes; senao filtra pelo nome (e pelos outros campos que o
     * ClienteDAO.filtrar aceita).
     */
    private void pesquisar(String texto) {
        String busca = texto.trim();
        ClienteDAO dao = new ClienteDAO(this);
        clientes.clear();
        for (Filial filial : filiais) {
            if (busca.isEmpty()) {
                clientes.addAll(dao.listarClientesSimples(filial.getCodigoLoja(), filial.getCodigoFilial()));
            } else {
                clientes.addAll(dao.filtrar(filial.getCodigoLoja(), filial.getCodigoFilial(), busca));
            }
        }
        dao.close();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        pesquisar(s.toString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cliente simples = (Cliente) adapter.getItem(position);

        // A lista traz so os campos basicos; a proxima tela recebe o cadastro completo.
        ClienteDAO dao = new ClienteDAO(this);
        Cliente cliente = dao.carregar(simples.getCodigoLoja(), simples.getCodigoFilial(), simples.getCodigo());
        dao.close();

        if (isPacote) {
            Intent intent = new Intent(this, ListaPacotesActivity.class);
            intent.putExtra("cliente", cliente);
            startActivity(intent);
            return;
        }

        if (menuEstacao == null) {
            return;
        }

        switch (menuEstacao) {
            case ESTOQUE:
                abrirListaRols(cliente, AcaoRol.ESTOCAR);
                break;
            case ENTREGAR:
                abrirListaRols(cliente, AcaoRol.ENTREGAR);
                break;
            case ENTREGA_PARCIAL:
                abrirListaRols(cliente, AcaoRol.ENTREGAR_PARCIALMENTE);
                break;
            case CANCELAR:
                abrirListaRols(cliente, AcaoRol.CANCELAR);
                break;
            case ALTERAR:
                abrirListaRols(cliente, AcaoRol.ALTERAR);
                break;
            case DELIVERY:
                // O dialogo fecha esta tela depois de gravar o delivery.
                new DeliveryDialog(this, cliente).show();
                break;
            case PAGAMENTO:
                Intent pagarVarios = new Intent(this, PagaVariosActivity.class);
                pagarVarios.putExtra("cliente", cliente);
                startActivity(pagarVarios);
                break;
            default:
                break;
        }
    }

    /**
     * Rols do cliente para a acao escolhida: ListaRolsActivity pesquisa pelo codigo do cliente
     * quando "isRol" e false.
     */
    private void abrirListaRols(Cliente cliente, AcaoRol acao) {
        Intent intent = new Intent(this, ListaRolsActivity.class);
        intent.putExtra("codigoLoja", cliente.getCodigoLoja());
        intent.putExtra("codigoFilial", cliente.getCodigoFilial());
        intent.putExtra("isRol", false);
        intent.putExtra("acao", acao);
        intent.putExtra("codigoCliente", cliente.getCodigo());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

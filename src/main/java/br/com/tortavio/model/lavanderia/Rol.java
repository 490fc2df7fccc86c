/*
 * Models one laundry order ("rol") with its items, discounts, payments, delivery schedule and
 * location, plus helpers that load its client, note and package records. Totals are derived in
 * stages that must run in order: calculaValorTotal sums the items into valorTotal,
 * calculaPrecoFinal applies the two discounts to give precoFinal, and calculaSaldo subtracts
 * advances and held notes. Methods taking a Context open a DAO, make one query and close it on
 * every call. Items with status "R" are left out of piece counts, weight and the non-package
 * total. The is* predicates classify the order by its gerPor, origem, posicao and situacao codes.
 */
package br.com.tortavio.model.lavanderia;

import android.content.Context;
import android.util.Log;

import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.dao.lavanderia.NotaDAO;
import br.com.tortavio.dao.lavanderia.PacotesDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.Filial;
import br.com.tortavio.util.StrUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The natural order is by delivery date (see compareTo), so sorting a list of rols puts the
 * earliest delivery first.
 */
public class Rol extends LancamentotoBase implements Serializable, Comparable<Rol> {
    public static final String ROL = "rol";
    private static final long serialVersionUID = -6922401965324656429L;
    /**
     * Static, so a single value is shared by every Rol instance.
     */
    private static String selectedProduct;
    private int quantidadeTotal = 0;
    private String dataVencimentoPacote;
    private Map<String, Map<String, Integer>> qtdPecaGruPro;
    private String situacao;
    private String codTab;
    private String gruPro;
    private int saldoPacote;
    private int saldoLancado;
    private int seq;
    /**
     * Together with contemPacote, this makes calculaValorTotal sum package totals instead of item
     * prices.
     */
    private boolean compraLancPacote = false;
    private boolean horarioDeEntregaAlterado;
    private Date dataEntregaFim;
    private Date dataOpercao;

    public boolean isCompraLancPacote() {
        return compraLancPacote;
    }

    public void setCompraLancPacote(boolean compraLancPacote) {
        this.compraLancPacote = compraLancPacote;
    }

    /**
     * Decides the discount order in calculaPrecoFinal: true applies the fixed value before the
     * percentage. getValorDesconto can also change it.
     */
    public boolean isPrimeiroPagValor() {
        return primeiroPagValor;
    }

    public void setPrimeiroPagValor(boolean primeiroPagValor) {
        this.primeiroPagValor = primeiroPagValor;
    }

    private boolean primeiroPagValor;

    public static String getSelectedProduct() {
        return selectedProduct;
    }

    public static void setSelectedProduct(String sProduct) {
        selectedProduct = sProduct;
    }

    public Map<String, Map<String, Integer>> getQtdPecaGruPro() {
        return qtdPecaGruPro;
    }

    public void setQtdPecaGruPro(Map<String, Map<String, Integer>> qtdPecaGruPro) {
        this.qtdPecaGruPro = qtdPecaGruPro;
    }

    public boolean contemPacote() {
        return contemPacote;
    }

    public void contemPacote(boolean b) {
        this.contemPacote = b;
    }

    private boolean contemPacote;
    private int numOs;
    private boolean pgtVariosRols;
    private double valorAdiantado;
    private double saldo;
    private int numeroNota;

    public double getValorAdiantado() {
        return valorAdiantado;
    }

    public void setValorAdiantado(double valorAdiantado) {
        this.valorAdiantado = valorAdiantado;
    }

    /**
     * Rounds to two decimals and writes the rounded value back into the field. For example, 12.346
     * is formatted as "12.35" and parsed back to 12.35; Locale.US keeps a dot separator so
     * Double.valueOf can parse the text.
     */
    public double getSaldo() {
        saldo = Double.valueOf(String.format(Locale.US, "%.2f", saldo));
        return saldo;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    /**
     * Maps an integer flag: only 1 means true, and 0, 2 or any other value means false.
     */
    public void setPgtVariosRols(int i) {
        if (i == 1)
            pgtVariosRols = true;
        else
            pgtVariosRols = false;
    }

    public boolean isPgtVariosRols() {
        return pgtVariosRols;
    }

    public String getTipoEntrada() {
        return tipoEntrada;
    }

    public void setTipoEntrada(String tipoEntrada) {
        this.tipoEntrada = tipoEntrada;
    }

    private int numRol;
    private String status;
    private String cliente;
    private String tipoEntrada;
    private double precoFinal;
    private int totalPecas;
    private double descontoValor;
    private double descontoRol;
    private String posicao;
    private Date dataEntrega;
    private String prazoEntrega;

    public double getPrecoFinal() {
        // Uses the same two-decimal rounding as getSaldo, and the field itself is overwritten with
        // the rounded value.
        precoFinal = Double.valueOf(String.format(Locale.US, "%.2f", precoFinal));
        return precoFinal;
    }

    public void setPrecoFinal(double precoFinal) {
        this.precoFinal = precoFinal;
    }

    public int getTotalPecas() {
        return totalPecas;
    }

    public void setTotalPecas(int qtdItens) {
        this.totalPecas = qtdItens;
    }

    public double getDescontoRol() {
        return descontoRol;
    }

    public void setDescontoRol(double descontoRol) {
        this.descontoRol = descontoRol;
    }

    public double getDescontoValor() {
        return descontoValor;
    }

    public void setDescontoValor(double descontoValor) {
        this.descontoValor = descontoValor;
    }

    public String getPosicao() {
        return posicao;
    }

    public void setPosicao(String posicao) {
        this.posicao = posicao;
    }

    public Date getDataEntrega() {
        return dataEntrega;
    }

    public void setDataEntrega(Date dataEntrega) {
        this.dataEntrega = dataEntrega;
    }

    public Date getDataEntregaFim() {
        return dataEntregaFim;
    }

    public void setDataEntregaFim(Date dataEntregaFim) {
        this.dataEntregaFim = dataEntregaFim;
    }

    public Date getDataEntregaRol() {
        return dataEntregaRol;
    }

    public void setDataEntregaRol(Date dataEntregaRol) {
        this.dataEntregaRol = dataEntregaRol;
    }

    private Date dataEntregaRol;
    private String observacao;
    private String vendedor;
    private String vendedorEntrega;
    private Nota nota;
    private int numeroNotaAdiantamento;
    private Nota notaAdiantamento;
    private String usuario;
    private String unidade;

    /**
     * Returns an empty string instead of null, so callers can call equals on the result. The other
     * string getters here that test for null follow the same rule.
     */
    public String getObservacao() {
        return (observacao == null ? "" : observacao);
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getVendedor() {
        return (vendedor == null ? "" : vendedor);
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getVendedorEntrega() {
        return (vendedorEntrega == null ? "" : vendedorEntrega);
    }

    public void setVendedorEntrega(String vendedorEntrega) {
        this.vendedorEntrega = vendedorEntrega;
    }

    public int getNumeroNota() {
        return numeroNota;
    }

    public void setNumeroNota(int numeroNota) {
        this.numeroNota = numeroNota;
    }

    public int getNumeroNotaAdiantamento() {
        return numeroNotaAdiantamento;
    }

    public void setNumeroNotaAdiantamento(int numeroNotaAdiantamento) {
        this.numeroNotaAdiantamento = numeroNotaAdiantamento;
    }

    public String getUsuario() {
        return (usuario == null ? "" : usuario);
    }
    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
    public String getUnidade() {
        return (unidade == null ? "" : unidade);
    }
    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }
    private String cancelado;
    private Date dataCancelado;
    private String motivoCancelado;

    public String getCancelado() {
        return (cancelado == null ? "" : cancelado);
    }

    public void setCancelado(String cancelado) {
        this.cancelado = cancelado;
    }

    /**
     * Maps the flag to the stored text: true gives "S", and false gives an empty string.
     */
    public void setCancelado(boolean cancelado) {
        if (cancelado)
            setCancelado("S");
        else
            setCancelado("");
    }

    public Date getDataCancelado() {
        return dataCancelado;
    }
    public void setDataCancelado(Date dataCancelado) {
        this.dataCancelado = dataCancelado;
    }
    public String getMotivoCancelado() {
        return (motivoCancelado == null ? "" : motivoCancelado);
    }
    public void setMotivoCancelado(String motivoCancelado) {
        this.motivoCancelado = motivoCancelado;
    }
    private String tabelaPreco;
    private String pacotes;

    
    /**
     * Copies only the two codes from the Filial; the object itself is not kept.
     */
    public void setFilial(Filial filial) {
        setCodigoFilial(filial.getCodigoFilial());
        setCodigoLoja(filial.getCodigoLoja());
    }

    public void setItens(ArrayList<Item> itens) {
        this.itens = itens;
    }

    public void setFilial(String codLoja, String codFilial) {
        setCodigoLoja(codLoja);
        setCodigoFilial(codFilial);
    }

    public ArrayList<Item> getItensRemovidos() {
        return itensRemovidos;
    }

    public void setItensRemovidos(ArrayList<Item> itensRemovidos) {
        this.itensRemovidos = itensRemovidos;
    }

    /**
     * Both lists start empty, so their getters return non-null unless a setter was given null.
     */
    private ArrayList<Item> itensRemovidos = new ArrayList<>();
    private ArrayList<Item> itens = new ArrayList<>();
    private double valorTotal;
    private Date dataLancamento;

    public String getClienteRaw() {
        return cliente;
    }
    /**
     * Opens a ClienteDAO, loads the client by store code, branch code and the raw client code held
     * here, then closes the DAO. Each call queries again, and nothing is cached.
     */
    public Cliente getCliente(Context c) {
        ClienteDAO cliDao = new ClienteDAO(c);
        Cliente cli = cliDao.carregar(getCodigoLoja(), getCodigoFilial(), cliente);
        cliDao.close();
        return cli;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getTabelaPreco() {
        return tabelaPreco;
    }

    public void setTabelaPreco(String tabelaPreco) {
        this.tabelaPreco = tabelaPreco;
    }

    public String getPacotes() {
        return pacotes;
    }

    public void setSaldoPacote(int saldoPacote) {
        this.saldoPacote = saldoPacote;
    }

    public int getSaldoPacote() {
        return saldoPacote;
    }

    public ArrayList<Item> getItens() {
        return itens;
    }

    public void addItem(Item i) {
        this.itens.add(i);
    }

    public int getNumOs() {
        return numOs;
    }

    public void setNumOs(int numOs) {
        this.numOs = numOs;
    }

    public Date getDataLancamento() {
        return dataLancamento;
    }

    public void setDataLancamento(Date dataLancamento) {
        this.dataLancamento = dataLancamento;
    }

    public String getSituacao() {
        return (situacao == null ? "" : situacao);
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public double getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }

    public void setQuantidadeTotal(int quantidadeTotal) {
        this.quantidadeTotal = quantidadeTotal;
    }

    public int getQuantidadeTotal() {
        return quantidadeTotal;
    }

    public void setDataVencimentoPacote(String dataVencimentoPacote) {
        this.dataVencimentoPacote = dataVencimentoPacote;
    }

    public String getDataVencimentoPacote() {
        return this.dataVencimentoPacote;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getSeq() {
        return seq;
    }


    public void setSaldoLancado(int saldoLancado) {
        this.saldoLancado = saldoLancado;
    }

    public int getSaldoLancado() {
        return saldoLancado;
    }

    public void setGruPro(String gruPro) {
        this.gruPro = gruPro;
    }

    public String getGruPro() {
        return gruPro;
    }

    public void setCodTab(String codTab) {
        this.codTab = codTab;
    }

    public String getCodTab() {
        return codTab;
    }

    /**
     * Sums quantities, not lines: items of quantity 2 and 3, with the second marked "R", give 2.
     * Every item's status must be non-null, since equals is called on it.
     */
    public int getQuantidadePecas() {
        int quantidade = 0;
        for (Item i : itens) {
            if (i.getStatus().equals("R")) {
                continue;
            }
            quantidade += i.quantidade;
        }
        return quantidade;
    }

    /**
     * Adds the weight of every item not marked "R".
     */
    public double getPeso() {
        double peso = 0;
        for (Item i : itens) {
            if (i.getStatus().equals("R")) {
                continue;
            }
            peso += i.getPeso();
        }
        return peso;
    }

    public String getPrazoEntrega() {
        return prazoEntrega;
    }


    /**
     * Stores the text. Only when no delivery date exists yet does it set one, to now plus the days
     * of a newly created PrazoEntrega; the argument itself is not parsed, and an existing date is
     * kept.
     */
    public void setPrazoEntrega(String prazoEntrega) {
        this.prazoEntrega = prazoEntrega;
        if (dataEntrega == null) {
            PrazoEntrega prazo = new PrazoEntrega();
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, prazo.getDias());
            dataEntrega = cal.getTime();
        }
    }

    /**
     * Queries NotaDAO only when a note number is set, no note is held and the order is not paid
     * together with other rols. The loaded note is returned but not stored, so repeat calls query
     * again. In every other case the held field, possibly null, is returned.
     */
    public Nota getNota(Context c) {
        if (numeroNota > 0 & nota == null & !pgtVariosRols) {
            NotaDAO notaDao = new NotaDAO(c);
            Nota n = notaDao.Carregar(getCodigoLoja(), getCodigoFilial(), getGerPor(), getOrigem(), String.valueOf(getNumeroNota()));
            notaDao.close();
            return n;
        }
        return nota;
    }

    /**
     * Keeps the loaded or existing note in the field, or builds a new Nota from this order when
     * none is found. Later calls to getNota and calculaSaldo then see it.
     */
    public Nota novaNota(Context c) {
        nota = getNota(c);
        if (nota == null)
            nota = new Nota(this);
        return nota;
    }

    /**
     * Uses the same loading rule as getNota for the advance-payment note, without the multi-rol
     * check.
     */
    public Nota getNotaAdiantamento(Context c) {
        if (numeroNotaAdiantamento > 0 & notaAdiantamento == null) {
            NotaDAO notaDao = new NotaDAO(c);
            Nota n = notaDao.Carregar(getCodigoLoja(), getCodigoFilial(), getGerPor(), getOrigem(),
                    String.valueOf(getNumeroNotaAdiantamento()));
            notaDao.close();
            return n;
        }
        return notaAdiantamento;
    }

    /**
     * Sums the package total of every item, with no status or saldo filter; each item must have a
     * package.
     */
    public double calculaValorItensPacote() {
        double valorTotal = 0;
        for (Item i : itens) {
            valorTotal += (double) i.getPacote().getValorTotalPacote();
        }
        return valorTotal;
    }

    public Nota novaNotaAdiantamento(Context c) {
        notaAdiantamento = getNotaAdiantamento(c);
        if (notaAdiantamento == null)
            notaAdiantamento = new Nota(this);
        return notaAdiantamento;
    }

    /**
     * Loads the package by store code, branch code and this order's number, opening and closing a
     * DAO each time.
     */
    public Pacote getPacote(Context c) {
        PacotesDAO pacotesDao = new PacotesDAO(c);
        Pacote p = pacotesDao.Carregar(getCodigoLoja(), getCodigoFilial(), this.getNumRol());
        pacotesDao.close();
        return p;
    }

    /**
     * Keeps numeroNota in step with the note; the argument must be non-null.
     */
    public void setNota(Nota nota) {
        this.nota = nota;
        this.numeroNota = nota.getNumero();
    }

    public void setNotaAdiantamento(Nota notaAdiantamento) {
        this.notaAdiantamento = notaAdiantamento;
        this.numeroNotaAdiantamento = notaAdiantamento.getNumero();
    }

    /**
     * Package orders (contemPacote or compraLancPacote) sum the package totals of items not
     * flagged as saldo, without skipping "R" items. Other orders sum each non-removed item's
     * computed price. The result replaces valorTotal, which calculaPrecoFinal and getValorDesconto
     * read.
     */
    public void calculaValorTotal(Context c) {
        double valorTotal = 0;
        if (contemPacote || compraLancPacote) {
            for (Item i : itens) {
                if (!i.isSaldo()) {
                    valorTotal += (double) i.getPacote().getValorTotalPacote();
                }
            }
        } else {
            for (Item i : itens) {
                if (i.getStatus().equals("R"))
                    continue;
                valorTotal += i.calculaPrecoFinal(c);
            }
        }
        this.valorTotal = valorTotal;
    }

    /**
     * Applies the fixed and percentage discounts in the order set by primeiroPagValor. With
     * valorTotal 100, descontoValor 10 and descontoRol 10: true gives 100 - 10 = 90, then 90 - 9 =
     * 81; false gives 100 - 10 = 90, then 90 - 10 = 80. Discounts of zero or below are skipped.
     */
    public void calculaPrecoFinal() {
        double aux = valorTotal;

        if (isPrimeiroPagValor()) {
            if (descontoValor > 0) {
                aux -= descontoValor;
            }
            if (descontoRol > 0) {
                aux = aux - (aux * descontoRol / 100);
            }
        } else if (!isPrimeiroPagValor()) {
            if (descontoRol > 0) {
                aux = aux - (aux * descontoRol / 100);
            }
            if (descontoValor > 0) {
                aux -= descontoValor;
            }
        } else {
            aux = valorTotal;
        }
        precoFinal = aux ;
    }

    /**
     * Recomputes totalPecas from zero, summing the quantities of items not marked "R".
     */
    public void calculaTotalItens() {
        totalPecas = 0;
        for (Item i : itens) {
            if (i.getStatus().equals("R"))
                continue;
            totalPecas += i.getQuantidade();
        }
    }

    /**
     * Subtracts the advance and the value of each held note from precoFinal. Notes count only if
     * they are already in the fields (for example, set by novaNota); they are not fetched here.
     * precoFinal 81, an advance of 20 and a note worth 30 give 31.
     */
    public void calculaSaldo() {
        double aux = precoFinal - valorAdiantado;
        if (nota != null)
            aux -= nota.calculaValor();
        if (notaAdiantamento != null)
            aux -= notaAdiantamento.calculaValor();
        saldo = aux;
    }

    /**
     * Returns a percentage of valorTotal: 200 with d = 15 gives 30.
     */
    public double calculaPorcentagem(double d) {
        return valorTotal * (d / 100);
    }

    /**
     * Returns the total discount in money and may change primeiroPagValor, which alters the order
     * calculaPrecoFinal uses next. When saldo equals valorTotal, a lone fixed discount sets the
     * flag to true, and a lone percentage is converted to money and sets it to false. When saldo
     * differs, a true flag takes the percentage of the total minus the fixed discount: total 100,
     * fixed 10 and 10% give 9 + 10 = 19. A false flag gives 10 + 10 = 20.
     */
    public double getValorDesconto() {
        double aDesconto, rDesconto;
        aDesconto = descontoValor;
        rDesconto = descontoRol;
        if (saldo == getValorTotal()) {
            if (descontoRol == 0 && descontoValor != 0) {
                setPrimeiroPagValor(true);
            } else if (descontoValor == 0 && descontoRol != 0) {
                rDesconto = descontoRol * getValorTotal() / 100;
                setPrimeiroPagValor(false);
            }
        } else if (saldo != getValorTotal()) {
            if (isPrimeiroPagValor()) {
                rDesconto = descontoRol * (getValorTotal() - aDesconto) / 100;
            }
            if (!isPrimeiroPagValor()) {
                rDesconto = descontoRol * getValorTotal() / 100;
            }
        }
        return rDesconto + aDesconto;
    }

    /**
     * The codes are compared as case-sensitive literals, and gerPor and origem must be non-null
     * because equals is called on them.
     */
    public boolean isEntrega() {
        return this.getGerPor().equals("ROL");
    }

    /**
     * A null or empty position counts the same as "L".
     */
    public boolean isProducao() {
        return (this.getOrigem().equals("WEB") || this.getOrigem().equals("PC")) &&
                (StrUtil.isNullOrEmpty(this.getPosicao()) || this.getPosicao().equals("L"));
    }

    public boolean isNovo() {
        return this.getGerPor().equals("NOV") &&
                StrUtil.isNullOrEmpty(this.getPosicao());
    }

    public boolean isColeta() {
        return this.getGerPor().equals("DEL") &&
                StrUtil.isNullOrEmpty(this.getPosicao());
    }

    /**
     * getSituacao never returns null, so only gerPor and origem need values here.
     */
    public boolean isOculta() {
        return this.getGerPor().equals("ROL") &&
                this.getOrigem().equals("PC") &&
                this.getSituacao().equals("E");
    }

    /**
     * Unlike isProducao, this requires a non-null position for WEB or PC orders.
     */
    public boolean isEstoque() {
        return (this.getOrigem().equals("WEB") || this.getOrigem().equals("PC"))
                &&
                this.getPosicao().equals("E");
    }

    /**
     * The DAO call runs while the object still carries its old origin; only afterwards is the
     * in-memory origin set to "WEB".
     */
    public void converteParaOrigemWeb(Context c) {
        RolDAO dao = new RolDAO(c);
        dao.converteOrigemWeb(this);
        dao.close();
        setOrigem("WEB");
    }

    /**
     * Adds both notes' values and the advance, then rounds to two decimals: 30.2 + 20.15 + 5 gives
     * 55.35. Each getNota or getNotaAdiantamento call here may query the database.
     */
    public double getValorPago(Context c) {
        double valorPago = 0;
        if (getNota(c) != null) {
            valorPago += getNota(c).getValorNota();
        }
        if (getNotaAdiantamento(c) != null) {
            valorPago += getNotaAdiantamento(c).getValorNota();
        }

        valorPago += valorAdiantado;

        return Double.valueOf(String.format(Locale.US, "%.2f", valorPago));
    }

    /**
     * A new item inherits this order's store code, branch code and price table.
     */
    public Item novoItem() {
        Item item = new Item();
        item.setCodigoLoja(getCodigoLoja());
        item.setCodigoFilial(getCodigoFilial());
        item.setTabelaPreco(tabelaPreco);
        return item;
    }

    public void cancelar() {
        this.setCancelado(true);
    }


    /**
     * Filled once when the object is built, so entregaDeHoje and entregaAtrasada compare against
     * that moment, not the current time.
     */
    private Calendar mCal = Calendar.getInstance();

    private String desLoc;
    private String codLoc;

    public String getCodLoc() {
        return (codLoc == null ? "" : codLoc);
    }

    public void setCodLoc(String codLoc) {
        this.codLoc = codLoc;
    }

    public String getDesLoc() {
        return (desLoc == null ? "" : desLoc);
    }

    public void setDesLoc(String desLoc) {
        this.desLoc = desLoc;
    }

    private double latitude;
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean entregaDeHoje() {
        // Formatting and reparsing with the short date style drops the time of day, so two times
        // on the same day compare as equal. Any exception, such as one from a null delivery date,
        // is logged and gives false.
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        long entregaHj;
        try {
            entregaHj = df.parse(df.format(mCal.getTime())).compareTo(df.parse(df.format(this.getDataEntrega())));
            if (entregaHj == 0) {
                return true;
            }
        } catch (Exception e) {
            Log.e("ENTREGA DE HOJE", String.valueOf(e.getMessage()));
            return false;
        }
        return false;
    }

    /**
     * Compares full timestamps, so a delivery due earlier on the same day as mCal already counts
     * as late. The delivery date must be non-null.
     */
    public boolean entregaAtrasada() {
        return this.getDataEntrega().before(mCal.getTime());
    }

    public void setHorarioDeEntregaAlterado() {
        horarioDeEntregaAlterado = true;
    }

    public boolean getHorarioDeEntregaAlterado() {
        return horarioDeEntregaAlterado;
    }

    public Date getDataOpercao() {
        return dataOpercao;
    }

    public void setDataOpercao(Date dataOpercao) {
        this.dataOpercao = dataOpercao;
    }

    public String getStatus() {
        return (status == null ? "" : status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getNumRol() {
        return numRol;
    }

    private String numOsGr;
    private String numGr;

    public String getNumOsGr() {
        return (numOsGr == null ? "" : numOsGr);
    }

    public void setNumRol(int numRol) {
        this.numRol = numRol;
    }

    public void setNumOsGr(String numOsGr) {
        this.numOsGr = numOsGr;
    }

    public String getNumGr() {
        return (numGr == null ? "" : numGr);
    }

    public void setNumGr(String numGr) {
        this.numGr = numGr;
    }

    private String caminhoDevice;
    private String caminhoAWS;
    private int ordenacao;

    public String getCaminhoDevice() {
        return caminhoDevice;
    }

    public void setCaminhoDevice(String caminhoDevice) {
        this.caminhoDevice = caminhoDevice;
    }

    public String getCaminhoAWS() {
        return caminhoAWS;
    }

    public void setCaminhoAWS(String caminhoAWS) {
        this.caminhoAWS = caminhoAWS;
    }

    public int getOrdenacao() {
        return ordenacao;
    }

    public void setOrdenacao(int ordenacao) {
        this.ordenacao = ordenacao;
    }

    private int otimizado;

    public void setOtimizado(int otimizado) {
        this.otimizado = otimizado;
    }

    public int getOtimizado() {
        return otimizado;
    }

    /**
     * Only the value 1 counts as true; 0 or any other number gives false.
     */
    public boolean isOtimizado() {
        return this.otimizado == 1;
    }

    private String codPacote;

    public String getCodPacote() {
        return codPacote == null ? "" : codPacote;
    }

    public void setCodPacote(String codPacote) {
        this.codPacote = codPacote;
    }

    /**
     * Orders by delivery date, earliest first, and equal dates return 0. Both rols must have a
     * non-null delivery date.
     */
    @Override
    public int compareTo(Rol r) {
        Date rolEnt = this.getDataEntrega();
        Date r2RolEnt = r.getDataEntrega();
        if (rolEnt.after(r2RolEnt))
            return 1;
        if (rolEnt.before(r2RolEnt))
            return -1;
        else
            return 0;

    }

    /**
     * True only when neither discount is positive and the rounded saldo equals valorTotal exactly.
     * Calling getSaldo also stores the rounded value.
     */
    public boolean situacaoPagamento() {

        return !(this.getDescontoValor() > 0) && !(this.getDescontoRol() > 0) && (this.getSaldo() == this.getValorTotal());

    }

    /**
     * Counts lines, not quantities: three items with one marked "R" give 2.
     */
    public int contaSemRemovidos() {
        int sem = 0;
        for (Item i : this.getItens()) {
            if (i.getStatus().equals("R"))
                continue;
            sem++;
        }
        return sem;
    }

    /**
     * Reports a change when the given list of removed items is non-empty, or when any current item
     * has status "A". It reads the argument, not the itensRemovidos field, and the argument must
     * be non-null.
     */
    public boolean verificaMudancas(ArrayList<Item> itensRemovidos) {
        if (itensRemovidos.size() > 0) {
            return true;
        }
        for (Item item : this.getItens()) {
            if (item.getStatus().equals("A"))
                return true;
        }
        return false;
    }

    public boolean rolValido(Rol r, Context c) {
        return true;
    }
}

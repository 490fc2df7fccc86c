/*
 * Models one item of a service order: its product, quantity, weight, colours, defects, price
 * factors, location record and the list of ServicoItem services performed on it. Identity fields
 * inherited from ItemBase and LancamentotoBase (store, branch, order number, sequence, origin) are
 * copied into each child it creates, so novoServico and novoCadLocPec should be called after those
 * are set. calculaPrecoFinal combines the unit price, weight, services, quantity, flexible type
 * and first price factor, loading each through a DAO opened and closed within the call, and stores
 * the total in precoFinal. clone copies the item and clones its services one by one.
 */
package br.com.tortavio.model.lavanderia;

import android.content.Context;

import br.com.tortavio.dao.lavanderia.FatorPrecoDAO;
import br.com.tortavio.dao.lavanderia.ProdutoDAO;
import br.com.tortavio.dao.lavanderia.TipoFlexivelDAO;

import com.bignerdranch.expandablerecyclerview.Model.ParentObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Representa um item de uma OS.
 */
public class Item extends ItemBase implements Cloneable, ParentObject, Serializable {

    private static final long serialVersionUID = -8181949716669061215L;

    /**
     * Base price per unit; calculaPrecoFinal multiplies it by peso when the item is priced by
     * weight.
     */
    private double precoUnitario;
    /**
     * Last total stored by calculaPrecoFinal; setPrecoFinal can overwrite it directly.
     */
    private double precoFinal;
    /**
     * Weight of the item; any positive value makes calculaPrecoFinal price by weight, and
     * calculaQuantidade divides it by the product's unit weight.
     */
    private double peso;

    private ArrayList<Cor> cores = new ArrayList<>();
    private ArrayList<Defeito> defeitos = new ArrayList<>();
    private List<ServicoItem> servicos = new ArrayList<>();
    private String tipoFlexivel;
    /**
     * Code of the first price factor, the only one calculaPrecoFinal applies; getFatorPreco and
     * setFatorPreco read and write this same field.
     */
    private String fatorPreco1;
    //Segundo fator de preco
    private String fatorPreco2;
    //Terceiro fator de preco
    private String fatorPreco3;
    /**
     * List of FatorPreco objects returned by getItemFatorPreco, kept apart from the three factor
     * code strings.
     */
    private ArrayList<FatorPreco> fatorPreco = new ArrayList<>();
    private ArrayList<Caracteristica> caracteristicas = new ArrayList<>();
    private String caracteristica;
    private String marca;
    private String observacao;
    private String status;
    private String metragem;
    private boolean saldo;
    private Pacote pacote;

    public String getFatorPreco1() {
        return fatorPreco1;
    }

    public void setFatorPreco1(String fatorPreco1) {
        this.fatorPreco1 = fatorPreco1;
    }


    public boolean isSaldo() {
        return saldo;
    }

    public void setSaldo(boolean saldo) {
        this.saldo = saldo;
    }

    public Pacote getPacote() {
        return pacote;
    }

    public void setPacote(Pacote pacote) {
        this.pacote = pacote;
    }

    public String getStatus() {
        // A null status is read as an empty string, as are codLoc, observacao and metragem below.
        return this.status == null? "": this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private String codLoc;
    private CadLocPec cadLocPec;

    public String getcodLoc() {
        return this.codLoc == null ? "" : this.codLoc;
    }

    public void setcodLoc(String codLoc) {
        this.codLoc = codLoc;
    }

    public CadLocPec getCadLocPec() {
        return this.cadLocPec;
    }

    public void setCadLocPec(CadLocPec cadLocPec) {
        this.cadLocPec = cadLocPec;
    }

    /**
     * Builds a fresh CadLocPec with the given situation, copying store, branch, sequence, product,
     * quantity, order number, gerPor and origem from the item; a null loc removes the record
     * instead. Later changes to the item are not carried into a record built earlier.
     */
    public void novoCadLocPec(String loc) {
        if (loc == null) {
            this.cadLocPec = null;
            return;
        }

        this.cadLocPec = new CadLocPec();
        this.cadLocPec.setCodigoLoja(this.getCodigoLoja());
        this.cadLocPec.setCodigoFilial(this.getCodigoFilial());
        this.cadLocPec.setSituacao(loc);
        this.cadLocPec.setSequencia(this.getSequencia());
        this.cadLocPec.setProduto(this.getProdutoRaw());
        this.cadLocPec.setQuantidade(this.getQuantidade());
        this.cadLocPec.setNumOS(this.getNumOs());
        this.cadLocPec.setGerpor(this.getGerPor());
        this.cadLocPec.setOrigem(this.getOrigem());
    }

    public String getTipoFlexivel() {
        return tipoFlexivel;
    }

    public void setTipoFlexivel(String tipoFlexivel) {
        this.tipoFlexivel = tipoFlexivel;
    }

    /**
     * Returns the internal list itself, so changes made through it change this item's services.
     */
    public List<ServicoItem> getServicos() {
        return servicos;
    }

    public List<FatorPreco> getItemFatorPreco() {
        return fatorPreco;
    }

    public List<Caracteristica> getItemCaracteristica() {
        return caracteristicas;
    }

    public void addServico(ServicoItem servico) {
        servicos.add(servico);
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getMarca() {
        return marca;
    }

    public String getObservacao() {
        return this.observacao == null ? "" : this.observacao;
    }

    public void setObservacao(String observacao) {
        // Empty text leaves the previous observation in place; a null argument throws
        // NullPointerException from isEmpty.
        if (!observacao.isEmpty())
            this.observacao = observacao;
    }

    public String getMetragem() {
        return this.metragem == null ? "" : this.metragem;
    }

    public void setMetragem(String metragem) {
        this.metragem = metragem;
    }

    public double getPeso() {
        return peso;
    }

    public void setPeso(double peso) {
        this.peso = peso;
    }

    public double getPrecoUnitario() {
        return precoUnitario;
    }

    public void setPrecoUnitario(double precoUnitario) {
        this.precoUnitario = precoUnitario;
    }

    public double getPrecoFinal() {
        return precoFinal;
    }

    public void setPrecoFinal(double precoFinal) {
        this.precoFinal = precoFinal;
    }

    public ArrayList<Cor> getCores() {
        return cores;
    }

    public void addCor(Cor cor) {
        cores.add(cor);
    }

    public List<Defeito> getDefeitos() {
        return defeitos;
    }

    public void addDefeito(Defeito defeito) {
        defeitos.add(defeito);
    }

    public String getCaracteristica() {
        return caracteristica;
    }

    public void setCaracteristica(String caracteristica) {
        this.caracteristica = caracteristica;
    }

    /**
     * Same field as getFatorPreco1, not the fatorPreco list.
     */
    public String getFatorPreco() {
        return fatorPreco1;
    }

    public void setFatorPreco(String fatorPreco) {
        this.fatorPreco1 = fatorPreco;
    }

    public String getFatorPreco2() {
        return fatorPreco2;
    }

    public void setFatorPreco2(String fatorPreco2) {
        this.fatorPreco2 = fatorPreco2;
    }

    public String getFatorPreco3() {
        return fatorPreco3;
    }

    public void setFatorPreco3(String fatorPreco3) {
        this.fatorPreco3 = fatorPreco3;
    }

    /**
     * Sets the item's sequence and, only when recalcular is true, copies it into every service so
     * they stay keyed to the item; with false the services keep their old sequence.
     */
    public void setSequencia(int sequencia, boolean recalcular) {
        super.setSequencia(sequencia, recalcular);

        if (recalcular) {
            for (ServicoItem servico : getServicos()) {
                servico.setSequencia(sequencia);
            }
        }
    }

    /**
     * Returns how many product units the weight covers, truncated toward zero: peso 5.0 over a
     * product weight of 2.0 gives 2. A product weight of zero or less yields 1. getProduto must
     * find a product, since its weight is read without a null check, and it is queried twice, each
     * time through a new DAO.
     */
    public int calculaQuantidade(Context context) {
        if (getProduto(context).getPeso() > 0) {
            return (int) (this.peso / getProduto(context).getPeso());
        }else {
            return 1;
        }
    }

    /**
     * Example: unit price 10, peso 2 and services summing 3 give d = 20 and services 6, so 26; a
     * QDE_PESO product skips the quantity step, a flexible type "P" with factor 10 adds 2.6 for
     * 28.6, and a price factor "V" with factor 5 adds 5, storing 33.6 in precoFinal.
     */
    double calculaPrecoFinal(Context context) {
        double d = getPrecoUnitario();
        double precoPeso = getPeso();
        double precoServicos = 0;


        //Servicos
        for (ServicoItem servico : this.servicos) {
            // Each service recomputes its own price before being summed, even when the method
            // later returns 0.
            servico.calculaPrecoFinal();
            precoServicos = precoServicos + servico.getPrecoFinal();
        }

        //Verifica se produto eh por peso e atualiza precos
        ProdutoDAO daoProd = new ProdutoDAO(context);
        Produto prod = daoProd.carregar(this.getCodigoLoja(), this.getCodigoFilial(), this.tabelaPreco, this.getProdutoRaw());
        daoProd.close();

        // Returns 0 without touching precoFinal, so an earlier total stays in the field.
        if (prod == null) {
            return 0;
        }

        TipoControle tipoControle = prod.getTipoControle();

        // Weight pricing applies when a weight is set or the product is PesagemSQ; with PesagemSQ
        // and peso 0 both the unit price and the services become 0.
        if (precoPeso > 0 || (tipoControle != null && tipoControle.equals(TipoControle.PesagemSQ))) {

            d = d * precoPeso;

            precoServicos = precoServicos * precoPeso;
        }

        //Calculo do preco
        d = (d + precoServicos);
        //Multiplica quantidade de itens
        if (tipoControle != TipoControle.PesagemSQ && tipoControle != TipoControle.QDE_PESO) {
            // Reached only for products not controlled by weight, neither PesagemSQ nor QDE_PESO;
            // a null control type also multiplies by quantity.
            d = d * getQuantidade();
        }

        //Calculo Flexivel
        TipoFlexivelDAO daoTipoFlexivel = new TipoFlexivelDAO(context);
        TipoFlexivel tf = daoTipoFlexivel.carregar(this.getCodigoLoja(), this.getCodigoFilial(), this.getTipoFlexivel());
        daoTipoFlexivel.close();
        if (tf != null) {
            double valorCalculadoTipoFlexivel = tf.getFator();
            if (tf.getTipoFator() != null) {
                // Type "P" or an empty type adds the factor as a percentage of the running total,
                // "V" adds it as a fixed value; any other or null type leaves d unchanged.
                if (tf.getTipoFator().equals("P") || tf.getTipoFator().equals("")) {
                    valorCalculadoTipoFlexivel = ((d * tf.getFator()) / 100);
                    d = d + valorCalculadoTipoFlexivel;
                } else if (tf.getTipoFator().equals("V")) {
                    d = d + valorCalculadoTipoFlexivel;
                }
            }
        }

        //Calculo Fator de Preco 1
        FatorPrecoDAO daoFatorPreco = new FatorPrecoDAO(context);
        // Only fatorPreco1 is applied; fatorPreco2 and fatorPreco3 do not enter the price.
        FatorPreco fp = daoFatorPreco.carregar(this.getCodigoLoja(), this.getCodigoFilial(), this.tabelaPreco, this.fatorPreco1);
        daoFatorPreco.close();
        if (fp != null) {
            double valorCalculadoFatorPreco = fp.getFator();
            // "P" takes a percentage of the total already raised by the flexible type, so the
            // order of the two steps changes the result.
            if (fp.getTipo().equals("P")) {
                valorCalculadoFatorPreco = ((d * fp.getFator()) / 100);
                d = d + valorCalculadoFatorPreco;
            } else if (fp.getTipo().equals("V")) {
                d = d + valorCalculadoFatorPreco;
            }
        }

        this.precoFinal = d;
        return d;
    }

    /**
     * Creates a service carrying this item's store, branch, price table, order number, product and
     * sequence, but does not add it; the caller passes it to addServico.
     */
    public ServicoItem novoServico() {
        ServicoItem servico = new ServicoItem();
        servico.setCodigoLoja(this.getCodigoLoja());
        servico.setCodigoFilial(this.getCodigoFilial());
        servico.setTabelaPreco(this.tabelaPreco);
        servico.setNumOs(this.getNumOs());
        servico.setProduto(this.getProdutoRaw());
        servico.setSequencia(this.getSequencia());

        return servico;
    }


    /**
     * Copies scalar fields and clones the cores and defeitos lists, whose Cor and Defeito elements
     * stay shared because ArrayList.clone is shallow. Fields not reassigned here, such as
     * cadLocPec, pacote, caracteristicas and the fatorPreco list, keep what super.clone() gave. If
     * cloning is refused the stack trace is printed and null is returned.
     */
    public Item clone() {
        Item clonado = null;
        try {
            clonado = (Item) super.clone();

            clonado.caracteristica = this.caracteristica;
            clonado.cores = (ArrayList<Cor>) this.cores.clone();
            clonado.defeitos = (ArrayList<Defeito>) this.defeitos.clone();
            clonado.tipoFlexivel = this.tipoFlexivel;
            clonado.fatorPreco1 = this.fatorPreco1;
            clonado.fatorPreco2 = this.fatorPreco2;
            clonado.fatorPreco3 = this.fatorPreco3;

            clonado.marca = this.marca;
            clonado.setCodigoLoja(this.getCodigoLoja());
            clonado.setCodigoFilial(this.getCodigoFilial());
            clonado.setGerPor(this.getGerPor());
            clonado.setOrigem(this.getOrigem());
            clonado.numOs = this.numOs;
            clonado.observacao = this.observacao;
            clonado.peso = this.peso;
            clonado.precoFinal = this.precoFinal;
            clonado.precoUnitario = this.precoUnitario;
            clonado.produto = this.produto;
            clonado.quantidade = this.quantidade;
            clonado.sequencia = this.sequencia;
            clonado.identificacao = this.identificacao;
            clonado.codLoc = this.codLoc;

            // o clone raso compartilha a lista de servicos com o original
            clonado.servicos = new ArrayList<>();
            // Each service is cloned, so editing a service in the copy leaves the original item's
            // services untouched.
            for (ServicoItem servico : getServicos()) {
                ServicoItem clonadoServico = servico.clone();
                clonado.addServico(clonadoServico);
            }

            clonado.tabelaPreco = this.tabelaPreco;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return clonado;
    }

    @Override
    public List<Object> getChildObjectList() {
        // Child rows for the expandable list; this list is separate from servicos and stays null
        // until setChildObjectList is called.
        return servicosObjetos;
    }

    @Override
    public void setChildObjectList(List<Object> list) {
        servicosObjetos = list;
    }

    private List<Object> servicosObjetos;
}

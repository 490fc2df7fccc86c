/*
 * Holds the code, description, balance and grouping fields shared by store- and branch-scoped
 * models. It inherits the store and branch codes from FilialBase. Identity is store code plus
 * branch code plus getCodigo. getCodigo and getDescricao are overridable, so equals and getCodigos
 * read whatever a subclass returns: for Filial that is the branch code. No field is validated;
 * getters return stored values except getDescricao, which substitutes an empty string.
 */
package br.com.tortavio.model;

import br.com.tortavio.util.StrUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Classe base para diversos objetos utilizados e manipulados.
 */
public abstract class AbstractModel extends FilialBase implements Serializable {

    private static final long serialVersionUID = -7922544368952047726L;

    private String codigo;
    private String descricao;
    private String cliente;
    private String dataVencimento;
    /**
     * Integer, so an unset balance stays null, unlike the int fields, which read 0 until set.
     */
    private Integer saldo;
    private int saldoLancado;
    private int seq;
    private int codigoRol;
    private String gruPro;
    private String codTab;
    private String codPacote;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        // The stored description is returned only when StrUtil.isNullOrEmpty rejects it; otherwise
        // the getter gives "".
        if (!StrUtil.isNullOrEmpty(descricao))
            return descricao;

        return "";
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getCliente() {
        return cliente;
    }

    public void setSaldo(Integer saldo) {
        this.saldo = saldo;
    }

    public Integer getSaldo() {
        return saldo;
    }

    /**
     * The due date is kept as the raw string passed in; nothing here parses or checks its format.
     */
    public void setVencimento(String dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public String getVencimento() {
        return dataVencimento;
    }

    public void setSaldoLancado(int saldoLancado) {
        this.saldoLancado = saldoLancado;
    }

    public int getSaldoLancado() {
        return saldoLancado;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getSeq() {
        return seq;
    }

    public void setCodigoRol(int codigoRol) {
        this.codigoRol = codigoRol;
    }

    public int getCodigoRol() {
        return codigoRol;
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

    public void setCodPacote(String codPacote) {
        this.codPacote = codPacote;
    }

    public String getCodPacote() {
        return codPacote;
    }

    @Override
    public void setCodigoFilial(String codigoFilial) {
        // Only delegates to FilialBase, so the stored branch code behaves as if the override were
        // absent.
        super.setCodigoFilial(codigoFilial);
    }

    /**
     * A null list gives an empty array, never null. Otherwise there is one entry per element, in
     * list order, taken from getCodigo, so an entry is null when the code is unset. Elements must
     * be non-null.
     */
    public static <T extends AbstractModel> String[] getCodigos(List<T> listas) {
        if (listas == null)
            return new String[0];

        String[] ret = new String[listas.size()];
        for (int i = 0; i < listas.size(); i++) {
            // getCodigo is dispatched on each element's runtime class, so a list of Filial yields
            // branch codes rather than the inherited codigo field.
            ret[i] = listas.get(i).getCodigo();
        }

        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof AbstractModel) {
            AbstractModel aob = (AbstractModel) o;
            // The store and branch codes are compared first, and only when both match does the
            // code comparison decide. Each value is read from aob as the receiver, so the
            // argument's store code, branch code and code must be non-null. The receiver's rule is
            // the one applied, so an AbstractModel receiver ignores any price table the argument
            // carries.
            if (aob.getCodigoLoja().equals(getCodigoLoja())
                    && aob.getCodigoFilial().equals(getCodigoFilial()))
                return aob.getCodigo().equals(getCodigo());
        }

        return false;
    }
}

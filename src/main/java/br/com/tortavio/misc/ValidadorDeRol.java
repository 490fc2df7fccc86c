/*
 * Checks an order (Rol) against the local database and records the outcome on the order.
 * isValidRol runs three checks in turn and stops at the first failure: the price table exists
 * unless isColeta is true, every item's product can be found, and the order's client resolves.
 * Whatever the result, the status is set to empty for valid or "E" for invalid, then written back
 * through RolDAO.
 */
package br.com.tortavio.misc;

import android.content.Context;

import br.com.tortavio.dao.lavanderia.ItemDAO;
import br.com.tortavio.dao.lavanderia.ProdutoDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.dao.lavanderia.TabelaPrecoDAO;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.model.lavanderia.TabelaPreco;

import java.util.ArrayList;

public class ValidadorDeRol {
    private Context context;
    private Rol mRol;

    /**
     *
     * @param context Chamador
     * @param rol Variável do tipo Rol.class
     */
    public ValidadorDeRol(Context context, Rol rol) {
        this.context = context;
        this.mRol = rol;
    }

    /**
     *
     * @param statusZero True - valida os itens em memória do Rol, False - valida os itens gravados no banco
     * @return Se o Rol está correto
     */
    public boolean isValidRol(boolean statusZero) {
        boolean valid = false;
        // Orders with isColeta set skip the price-table lookup and go straight to the product
        // check.
        valid = (mRol.isColeta()) ? true : validaTabelaDePreco();

        if (valid) {
            valid = validaProdutos(statusZero);
        }

        if (valid) {
            valid = (mRol.getCliente(context) != null);
        }

        if (valid) {
            mRol.setStatus("");
        } else {
            mRol.setStatus("E");
        }

        // The status is persisted on both outcomes, so a later successful pass clears an earlier
        // "E".
        RolDAO rolDAO = new RolDAO(context);
        rolDAO.updateStatus(mRol);
        rolDAO.close();

        return valid;
    }

    /**
     * Valid only when a table matching the order's store, branch and table code is found.
     */
    private boolean validaTabelaDePreco() {
        boolean valid = false;

        TabelaPrecoDAO tabelaPrecoDAO = new TabelaPrecoDAO(context);
        TabelaPreco tabelaPreco = tabelaPrecoDAO.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getTabelaPreco());
        tabelaPrecoDAO.close();

        if (tabelaPreco != null) {
            valid = true;
        }

        return valid;
    }

    private boolean validaProdutos(boolean statusZero) {
        // Starts true, so an order with no items passes.
        boolean valid = true;
        ArrayList<Item> itens;

        ItemDAO itemDAO = new ItemDAO(context);
        if (!statusZero) {
            itens = itemDAO.Listar(
                    mRol.getCodigoLoja(),
                    mRol.getCodigoFilial(),
                    mRol.getGerPor(),
                    mRol.getOrigem(),
                    mRol.getNumOs(),
                    mRol.getTabelaPreco());
        } else {
            itens = mRol.getItens();
        }

        ProdutoDAO produtoDAO = new ProdutoDAO(context);

        // The loop condition stops at the first item whose product is found in neither lookup,
        // leaving valid false.
        for (int i = 0 ; valid && i < itens.size() ; i++) {
            valid = produtoDAO.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getTabelaPreco(), itens.get(i).getProdutoRaw()) != null;

            // Produto fora da tabela de preço: procura pelo código em qualquer tabela
            if (!valid) {
                valid = (produtoDAO.localizaProduto(mRol.getCodigoLoja(), mRol.getCodigoFilial(), itens.get(i).getProdutoRaw()) != null);
            }
        }

        produtoDAO.close();
        itemDAO.close();

        return valid;
    }
}

/*
 * Lists the operations available at a station menu.
 */
package br.com.tortavio.view.menu;

import java.io.Serializable;

public enum MenuEstacao implements Serializable {
    LANCAMENTO, ESTOQUE, ENTREGAR, ENTREGA_PARCIAL, DELIVERY, PAGAMENTO, PACOTE, CANCELAR, ALTERAR
}

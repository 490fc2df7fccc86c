/*
 * Fixed set of information kinds; the constants carry no data or behaviour.
 */
package br.com.tortavio.misc;

public enum TypeInfo {
    INFORMACOES_ADICIONAIS, ROL_COMPLETO, FECHAMENTO_DE_CAIXA, ROLS_EM_ABERTO, DELIVERY, PREVISAO_ENTREGA
}

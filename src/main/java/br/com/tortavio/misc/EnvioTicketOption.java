/*
 * Ways a ticket can be sent or used, from printing to sharing.
 */
package br.com.tortavio.misc;

public enum EnvioTicketOption {
    IMPRESSAO,
    EMAIL,
    SMS,
    VISUALIZAR,
    WHATSAPP,
    SALVARCONTATO,
    ROLS_EM_ABERTO,
    COMPARTILHAR_ASSINATURA
}

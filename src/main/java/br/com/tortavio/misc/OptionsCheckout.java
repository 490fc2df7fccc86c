package br.com.tortavio.misc;

/***
 * Tipos de opções disponíveis no checkout/encerramento das Ordens de serviço
 *
 */
public enum OptionsCheckout {
    /**
     * Ordinals follow declaration order, so reordering changes ordinal() and values().
     */
    HORARIO_ENTREGA,
    TICKET,
    LOCAL,
    ASSINATURA
}

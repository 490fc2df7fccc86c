/*
 * Closed set of four credit actions, so a when expression over it is exhaustive only if it covers
 * each constant.
 */
package br.com.tortavio.misc

enum class AcaoCredito{ CADASTRAR, CANCELAR, EDITAR, DETALHES }

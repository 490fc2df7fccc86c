/*
 * Maps each rol entry step to the Android string resource used as its title, with a shorter label
 * for the steps that have one.
 */
package br.com.tortavio.helper;

import br.com.tortavio.R;
import br.com.tortavio.misc.EtapaRol;

public class EtapaRolHelper {

    public static class EtapaTitle {

        /**
         * NORMAL is package-private and SHORT is public. Any style value other than SHORT selects
         * the long label, so NORMAL serves only as the default for the one-argument overload.
         */
        final static int NORMAL = 1;
        public static final int SHORT = 0;

        /**
         * Returns 0 for steps that have no case here (Identificacao, Observacao, Vendedor and
         * Desconto), so callers must treat 0 as "no title". A null etapaRol throws
         * NullPointerException at the switch.
         */
        public static int getEtapaResourceTitle(EtapaRol etapaRol, int style) {
            int titulo = 0;

            switch (etapaRol) {
                case Filial:
                    titulo = R.string.filial;
                    break;
                case Cliente:
                    titulo = R.string.cliente;
                    break;
                case TabelaPreco:
                    // Only TabelaPreco, PrazoEntrega, TipoEntrada, FatorPreco and Pacotes have a
                    // short variant; every other step ignores style.
                    titulo = style == SHORT ? R.string.tabela : R.string.tabelapreco;
                    break;
                case PrazoEntrega:
                    titulo = style == SHORT ? R.string.prazo : R.string.prazoentrega;
                    break;
                case TipoEntrada:
                    titulo = style == SHORT ? R.string.entrada : R.string.tipo_entrada;
                    break;
                case GrupoProduto:
                    titulo = R.string.grupo;
                    break;
                case Produto:
                    titulo = R.string.produto;
                    break;
                case TipoFlexivel:
                    titulo = R.string.tipoflexivel;
                    break;
                case FatorPreco:
                    titulo = style == SHORT ? R.string.fator : R.string.fatorpreco_abrev;
                    break;
                case Cor:
                    titulo = R.string.cor;
                    break;
                case Caracteristica:
                    titulo = R.string.caracteristica_abrev;
                    break;
                case Marca:
                    titulo = R.string.marcas;
                    break;
                case Defeito:
                    titulo = R.string.defeitos;
                    break;
                case Servico:
                    titulo = R.string.servicos;
                    break;
                case Quantidade:
                    titulo = R.string.quantidade_abrev;
                    break;
                case FormaPagamento:
                    titulo = R.string.formapagamento;
                    break;
                case PrecoUnitario:
                    titulo = R.string.precounitario;
                    break;
                case Pacotes:
                    titulo = style == SHORT ? R.string.pac : R.string.pacotes;
                    break;
                // As the last case, it needs no break, because nothing follows it in the switch.
                case Obs_Lan:
                    titulo = R.string.obs_abrev;

            }
            return titulo;

        }

        /**
         * Always yields the long label, since NORMAL never equals SHORT.
         */
        public static int getEtapaResourceTitle(EtapaRol etapaRol) {
            return getEtapaResourceTitle(etapaRol, NORMAL);
        }

    }
}

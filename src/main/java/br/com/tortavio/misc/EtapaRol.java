/*
 * Steps of a rol entry; EtapaRolHelper gives titles to all but four of them.
 */
package br.com.tortavio.misc;

public enum EtapaRol {
	Filial, Cliente,
	TabelaPreco, PrazoEntrega, TipoEntrada,
	GrupoProduto, Produto,
	TipoFlexivel, FatorPreco, Cor, Caracteristica, Defeito, Marca, Servico,
	Quantidade, Identificacao, Observacao,
	Vendedor, FormaPagamento, PrecoUnitario, Desconto, Pacotes, Obs_Lan
}

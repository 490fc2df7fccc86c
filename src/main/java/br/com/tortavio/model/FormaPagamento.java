package br.com.tortavio.model;

/**
 * Forma de pagamento de uma filial. tipo "CR" marca as formas de credito; parcelas e o numero
 * maximo de parcelas quando parcelamento e permitido.
 */
public class FormaPagamento extends AbstractModel {

	private static final long serialVersionUID = 1L;

	private String tipo;
	private double desconto;
	private boolean parcelamento;
	private int parcelas;

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public double getDesconto() {
		return desconto;
	}

	public void setDesconto(double desconto) {
		this.desconto = desconto;
	}

	public boolean isParcelamento() {
		return parcelamento;
	}

	public boolean getParcelamento() {
		return parcelamento;
	}

	public void setParcelamento(boolean parcelamento) {
		this.parcelamento = parcelamento;
	}

	/**
	 * Valor gravado na coluna parccarcre: 1 permite parcelamento.
	 */
	public void setParcelamento(int parcelamento) {
		this.parcelamento = parcelamento == 1;
	}

	public int getParcelas() {
		return parcelas;
	}

	public void setParcelas(int parcelas) {
		this.parcelas = parcelas;
	}
}

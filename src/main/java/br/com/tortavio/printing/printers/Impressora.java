package br.com.tortavio.printing.printers;

/**
 * Impressora de comprovantes. conectar, imprimir e desconectar podem bloquear (sao chamados em
 * threads de trabalho); conectado responde na hora.
 */
public interface Impressora {
	void conectar();

	void imprimir(String text);

	void desconectar();

	boolean conectado();
}

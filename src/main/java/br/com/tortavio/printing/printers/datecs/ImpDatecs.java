package br.com.tortavio.printing.printers.datecs;

import android.app.Activity;

import br.com.tortavio.misc.PrinterPrefs;
import br.com.tortavio.printing.printers.leopardo.ImpA8;

/**
 * Impressora Datecs DPP-250: tambem uma impressora SPP que recebe o texto pelo socket RFCOMM, com
 * o endereco salvo em PrinterPrefs.
 */
public class ImpDatecs extends ImpA8 {

	public ImpDatecs(Activity a) {
		super(a, new PrinterPrefs(a));
	}
}

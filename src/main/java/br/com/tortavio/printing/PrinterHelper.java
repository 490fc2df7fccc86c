/*
 * Routes printer operations to the ImpA8 or ImpDatecs driver, chosen on each call by comparing the
 * saved printer type preference with string resources. Connecting, printing and disconnecting each
 * start a new background thread and return at once, so callers get no result and this class puts
 * no order on those calls. conectado alone answers synchronously. imprimirTeste builds a short
 * centered test page and sends it through the same print path.
 */
package br.com.tortavio.printing;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.misc.PrinterPrefs;
import br.com.tortavio.printing.printers.Impressora;
import br.com.tortavio.printing.printers.datecs.ImpDatecs;
import br.com.tortavio.printing.printers.leopardo.ImpA8;
import br.com.tortavio.util.StrUtil;

public class PrinterHelper implements Impressora
{
	private Activity activity;
	private PrinterPrefs prefs;
	private ImpA8 a8;
	private ImpDatecs datecs;
	
	/**
	 * Both drivers are created up front; only the one that matches the preference at call time is
	 * used.
	 */
	public PrinterHelper(Activity a) {
		activity = a;
		prefs = new PrinterPrefs(a);
		a8 = new ImpA8(a, prefs);
		datecs = new ImpDatecs(a);
	}
	
	@Override
	public void conectar() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (prefs.getPrinterType().equals(activity.getString(R.string.leopardo_a8)))
					a8.conectar();
				else if (prefs.getPrinterType().equals(activity.getString(R.string.dpp_250)))
					datecs.conectar();
			}
		}).start();
	}
	
	@Override
	public void imprimir(final String text) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// With no recognized printer type, a toast is posted to the UI thread, because
				// this code runs on the worker thread.
				if (prefs.getPrinterType().equals(activity.getString(R.string.leopardo_a8)))
					a8.imprimir(text);	
				else if (prefs.getPrinterType().equals(activity.getString(R.string.dpp_250)))
					datecs.imprimir(text);
				else
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(activity, "Nenhum tipo de Impressoa selecionada", Toast.LENGTH_SHORT).show();
						}
					});
			}
		}).start();
	}
	
	@Override
	public void desconectar() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (prefs.getPrinterType().equals(activity.getString(R.string.leopardo_a8)))
					a8.desconectar();	
				else if (prefs.getPrinterType().equals(activity.getString(R.string.dpp_250)))
					datecs.desconectar();
			}
		}).start();
	}
	
	@Override
	public boolean conectado() {
		// Any type that does not match the ImpA8 resource, including an unset one, is answered by
		// the ImpDatecs driver.
		if (prefs.getPrinterType().equals(activity.getString(R.string.leopardo_a8)))
			return a8.conectado();	
		else
			return datecs.conectado();
	}
	
	public void imprimirTeste() {
		StringBuilder impressao = new StringBuilder();
		String newLine = System.getProperty("line.separator");
		// Centers each text line in 32 columns after replacing non-ASCII characters, then ends the
		// page with four line breaks.
		impressao.append(StrUtil.centerText(StrUtil.replaceNonASCII(activity.getString(R.string.mobilav)), 32))
				.append(newLine)
				
				.append(StrUtil.centerText(StrUtil.replaceNonASCII(activity.getString(R.string.impressora_configurada)), 32))
				.append(newLine)
				.append(newLine)
				.append(newLine)
				.append(newLine);

		// Only exceptions raised while starting the thread reach this catch; failures in the
		// driver happen on the worker thread.
		try {
			imprimir(impressao.toString());
		}
		catch (Exception ex) {
			Log.getStackTraceString(ex);
		}
	}
}

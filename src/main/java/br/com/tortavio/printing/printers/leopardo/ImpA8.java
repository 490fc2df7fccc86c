/*
 * Prints over a Bluetooth RFCOMM socket to the device whose address and service UUID come from
 * PrinterPrefs. imprimir connects on demand, writes the text as ISO-8859-1 bytes and flushes, and
 * drops the socket if the write fails. Failures show a Toast on the UI thread instead of throwing.
 */
package br.com.tortavio.printing.printers.leopardo;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;

import br.com.tortavio.misc.PrinterPrefs;
import br.com.tortavio.printing.printers.Impressora;

/**
 * Impressora Leopardo A8: socket RFCOMM (SPP) com o endereco salvo em PrinterPrefs; o texto, ja em
 * ASCII, vai direto para o socket.
 */
public class ImpA8 implements Impressora {

	private final Activity activity;
	private final PrinterPrefs prefs;
	/**
	 * volatile lets conectado read the socket without the lock taken by the other methods and
	 * still see the latest assignment.
	 */
	private volatile BluetoothSocket socket;

	public ImpA8(Activity a, PrinterPrefs prefs) {
		this.activity = a;
		this.prefs = prefs;
	}

	@Override
	public synchronized void conectar() {
		if (conectado())
			return;
		BluetoothSocket s = null;
		try {
			s = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(prefs.getPrinterAddr())
					.createRfcommSocketToServiceRecord(prefs.getUUID());
			s.connect();
			socket = s;
		} catch (IOException | RuntimeException e) {
			// A socket that failed to connect is closed and never stored, so socket stays null and
			// imprimir returns without writing.
			if (s != null) {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
			aviso("Não foi possível conectar à impressora");
		}
	}

	@Override
	public synchronized void imprimir(String text) {
		conectar();
		if (socket == null)
			return;
		try {
			OutputStream out = socket.getOutputStream();
			// Characters outside ISO-8859-1 are written as '?' instead of raising an error.
			out.write(text.getBytes("ISO-8859-1"));
			out.flush();
		} catch (IOException e) {
			desconectar();
			aviso("Erro ao imprimir");
		}
	}

	@Override
	public synchronized void desconectar() {
		if (socket == null)
			return;
		try {
			socket.close();
		} catch (IOException ignored) {
		}
		socket = null;
	}

	@Override
	public boolean conectado() {
		BluetoothSocket s = socket;
		return s != null && s.isConnected();
	}

	private void aviso(final String mensagem) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, mensagem, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

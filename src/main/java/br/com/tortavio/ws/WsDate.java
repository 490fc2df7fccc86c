package br.com.tortavio.ws;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Datas dos atributos XML trocados com o servidor, no formato "yyyy-MM-dd HH:mm:ss". Texto nulo,
 * vazio ou invalido da null; data nula da "".
 */
public class WsDate {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static Date from(String data) {
		if (data == null || data.trim().isEmpty())
			return null;
		try {
			return new SimpleDateFormat(PATTERN, Locale.US).parse(data.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public static String to(Date data) {
		if (data == null)
			return "";
		return new SimpleDateFormat(PATTERN, Locale.US).format(data);
	}
}

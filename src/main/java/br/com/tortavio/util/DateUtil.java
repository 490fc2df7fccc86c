package br.com.tortavio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Shared by fromISO8601, toISO8601 and toShortDate, so each of them applies its own pattern
     * before use and never relies on the one left by the previous call.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat();

    static {
        // Parsing is strict, so out-of-range fields such as month 13 or day 30 in February make
        // fromISO8601 return null instead of rolling over.
        sdf.setLenient(false);
    }

    public static final String patternISO8601 = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Converte uma data no formato "yyyy-MM-dd'T'HH:mm:ss" para a data do objeto Date()
     *
     * @param strDate String contendo data no formato "yyyy-MM-dd'T'HH:mm:ss"
     *
     * @return a Data do parametro ou <code>null</code> caso a String seja null/vazia ou a
     * data não seja válida.
     */
    public static Date fromISO8601(final String strDate) {
        // The pattern is set again here because toShortDate may have left a different pattern on
        // the shared formatter.
        sdf.applyPattern(patternISO8601);

        Date date = null;
        if (!StrUtil.isNullOrEmpty(strDate))
            try {
                // parse(String) reads from the start and need not consume the whole text, so
                // characters after a complete date are not rejected; any ParseException yields
                // null.
                date = sdf.parse(strDate);
            } catch (final ParseException ignored) { }

        return date;
    }

    /**
     * Converte uma data em formato {@link Date} para uma String
     * seguindo o formato ISO8601.<br />
     *
     * @param date com a data a ser formatada.
     *
     * @return Data formatada de acordo com o padrão ISO8601 em forma de texto
     * ou uma string vazia ("") caso não seja possivel formatar a data.
     */
    public static String toISO8601(final Date date) {
        sdf.applyPattern(patternISO8601);

        String retorno = "";
        if (date != null)
            try {
                retorno = sdf.format(date);
            } catch (final Exception ignored) { }

        return retorno;
    }

    /**
     * Converte uma data em formato {@link Date} para uma String
     * seguindo um padrão formato do pattern passado por parâmetro.
     *
     * @param date Data a ser convertida.
     * @param pattern padrão para a formatação.
     *
     * @return Data formatada de acordo com o padrão de {@code pattern} em forma de texto
     * ou uma string vazia ("") caso não seja possivel formatar a data.
     */
    public static String toShortDate(final Date date, String pattern) {
        // applyPattern runs outside the try, so an invalid pattern throws IllegalArgumentException
        // here instead of returning "".
        sdf.applyPattern(pattern);

        String retorno = "";
        try {
            // A null date throws inside format and is caught, giving "".
            retorno = sdf.format(date);
        } catch (final Exception ignored) { }

        return retorno;
    }

    /*
     * Escreve a data passada por parâmetro em formato US
     */
    public static String fromLocaleUS(Calendar calendar) {
        // Locale.US keeps the output yyyy-MM-dd with ASCII digits whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(calendar.getTime());
    }

    /*
     * Recupera a data atual em formato BR
     */
    public static String getDate() {
        Calendar data = Calendar.getInstance();
        SimpleDateFormat dataFormatada = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String data_formatada = dataFormatada.format(data.getTime());
        return data_formatada;
    }

    /*
     * Recupera a hora atual em formato BR
     */
    public static String getHour() {
        Calendar data = Calendar.getInstance();
        // HH gives 24-hour clock values, 00 to 23, in the default time zone.
        SimpleDateFormat hoursFormatted = new SimpleDateFormat( "HH:mm:ss" , Locale.getDefault());
        String hour_formatted = hoursFormatted.format(data.getTime());
        return hour_formatted;
    }

    public static Date convertToDate(String data) {
        // Slashes become dashes so both separators match the single dd-MM-yyyy pattern. A null
        // argument throws NullPointerException here.
        data = data.replaceAll("/", "-");

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        Date dataFormatada;

        sdf.setLenient(false);

        try {
            dataFormatada = sdf.parse(data);
        } catch (ParseException e) {
            return null;
        }

        return dataFormatada;
    }
}

package br.com.tortavio.util;

import java.text.Normalizer;
import java.text.NumberFormat;

import org.apache.commons.lang.WordUtils;

public class StrUtil {
    private static final String lineSeparator = System.getProperty("line.separator");

    /*
     * Verifica se uma string está nula ou vazia.
     */
    public static boolean isNullOrEmpty(String texto) {
        return (texto == null || texto.isEmpty());
    }

    /**
     * Formata um texto para ficar centralizado considerando a largura
     * de colunas do papel.
     *
     * @param texto String contendo o texto desejado
     *
     * @return Texto formatado em forma de String
     */
    public static String centerText(String texto, int wrapColumns) {
        // wrapLongWords is true, so words longer than wrapColumns are split and no line exceeds
        // the width. The same separator joins and then splits the lines.
        String[] linhas = WordUtils.wrap(texto, wrapColumns, lineSeparator, true).split(lineSeparator);

        for (int i = 0; i < linhas.length; i++) {
            int secondLimitLen = wrapColumns - linhas[i].length();
            // Padding alternates right, then left, so an odd gap puts the extra space on the
            // right. At width 9, "abcd" becomes two spaces, "abcd" and three spaces.
            for (int j = 0; j < secondLimitLen; j++) {
                if (j % 2 == 0)
                    linhas[i] += " ";
                else
                    linhas[i] = " " + linhas[i];
            }
            if (i < linhas.length - 1) //eh necessario nao adicionar lineSeparator na ultima linha
                linhas[i] += lineSeparator;
        }

        StringBuilder textoCentralizado = new StringBuilder();
        for (String l : linhas)
            textoCentralizado.append(l);

        return textoCentralizado.toString();
    }

    /**
     * Formata um texto para ficar alinhado a esquerda,
     * considerando a largura de colunas do papel.
     *
     * @param texto String contendo o texto desejado
     *
     * @return Texto formatado em forma de String
     */
    public static String leftText(String texto, int wrapColumns) {
        // Null or empty text gives "" here, while centerText has no such check.
        if (isNullOrEmpty(texto))
            return "";

        return WordUtils.wrap(texto, wrapColumns, lineSeparator, true);
    }

    public static boolean areEquals(String a, String b) {
        // Two nulls are equal, and null never equals a non-null string.
        return a != null ? a.equals(b) : b == null;
    }

    /**
     * Substitui caracteres não ASCII pela forma normalizada.
     *
     * @param texto CharSequence contendo o texto desejado
     *
     * @return Texto formatado normalizado
     */
    public static String replaceNonASCII(final CharSequence texto) {
        // NFD splits accented letters into base letter plus combining mark, and the marks are
        // dropped: "ação" becomes "acao". Letters without a decomposition stay.
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static String limpaTexto(String texto) {
        // Inside the class the trailing '-' is literal, so only '(', ')' and '-' are removed.
        return texto.replaceAll("[()-]", "");
    }

    public static String limpaTextoCaracter(String texto) {
        return texto.replaceAll("[^0-9]", "");
    }

    public static String limpaEspacos(String texto) {
        // Only the space character is removed; tabs and other whitespace stay.
        return texto.replaceAll(" ", "");
    }

    /*
     * Formata os número para string conforme a quantidade de casa decimais desejadas.
     */
    public static String formataNumeroDecimal(int casasDecimais, double valor) {
        // Grouping and decimal separators follow the default locale. With 2 places, 1234.5 becomes
        // "1,234.50" in US English and "1.234,50" in Brazilian Portuguese.
        NumberFormat formatador = NumberFormat.getNumberInstance();
        formatador.setMaximumFractionDigits(casasDecimais);
        formatador.setMinimumFractionDigits(casasDecimais);
        return formatador.format(valor);
    }

    /**
     * Limpa acentos, caractere não [a-z 0-9 _] são substituídos por espaço,
     * uma lógica para correção de espaçamentos após troca de acentuação e
     * por fim um trim para retirar espaço inicial que possívelmente sobrou pela troca.
     *
     * @param texto o texto a ser limpo
     * @return o texto limpo.
     */
    public static String removeAcentosESimbolos(CharSequence texto) {
        // \W is every character outside [a-zA-Z0-9_], so punctuation becomes a space. Runs of
        // spaces collapse, and only one leading space is removed. "São-Paulo!" becomes "Sao Paulo
        // " with the trailing space kept.
        return Normalizer.normalize(texto, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toString()
                .replaceAll("\\W", " ").toString()
                .replaceAll("\\s+", " ").toString()
                .replaceAll("^ ", "").toString();
    }
}

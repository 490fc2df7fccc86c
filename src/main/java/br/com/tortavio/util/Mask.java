package br.com.tortavio.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class Mask {

    /**
     * Remove todos os traços '-' '.' '/' '(' ')' do texto.
     *
     * @param texto Texto a ser "desmascarado".
     *
     * @return Texto desmascarado.
     */
    public static String unmask(String texto) {
        // Only '.', '-', '/', '(' and ')' are removed; spaces and every other character stay.
        return texto.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "");
    }

    /**
     * Adiciona mascara a uma String de acordo com um padrão especificado.<br />
     *
     * Exemplo de uso:
     *      <pre>Mask.mask("##.###.###/####-##", "11222333000155");</pre>
     *
     * @param Mask Padrão de mascara para aplicação.
     * @param texto Texto que receberá a máscara.
     *
     * @return A String com a mascara aplicada, ou a parte já montada
     * caso o texto acabe antes da mascara.
     */
    public static String mask(String Mask, String texto) {
        char[] mascara = Mask.toCharArray();
        int indMascara = 0;

        String retorno = "";
        // Each '#' takes the next input character and any other mask character is copied. With
        // "##/####" and "12" the result is "12/", and input beyond the mask is dropped.
        for (char m : mascara) {
            if (m == '#') {
                try {
                    retorno += texto.charAt(indMascara);
                } catch (Exception e) {
                    break;
                }
                indMascara++;
            } else {
                retorno += m;
            }
        }

        return retorno;
    }

    /**
     * Formata o texto do EditText de acordo com um padrão passado por parâmetro.
     *
     * Exemplo de uso:
     *      <code>valor.addTextChangedListener(Mask.insert("##/####", valor));</code>
     *
     * @param Mask Padrão de mascara para aplicação.
     * @param ediTxt Edit text ao qual será aplicado o padrão quando for digitado.
     *
     * @return TextWatcher para ser usado pelo EditText.
     */
    public static TextWatcher insert(final String Mask, final EditText ediTxt) {
        return new TextWatcher() {
            boolean isUpdating;
            String old = "";

            @Override
            public void afterTextChanged(final Editable s) { }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String str = unmask(s.toString());
                String maskCurrent = "";

                // setText below triggers this callback again; that nested call only stores the new
                // unmasked text as old and clears the flag, which prevents an endless rewrite
                // loop.
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }

                char[] mascara = Mask.toCharArray();
                int i = 0;
                for (char m : mascara) {
                    // Literals are inserted only while the unmasked text grows. When it shrinks or
                    // stays the same length, every mask position takes a character, so separators
                    // disappear while deleting.
                    if ((m != '#' && str.length() > old.length())) {
                        maskCurrent += m;
                    } else {
                        try {
                            maskCurrent += str.charAt(i);
                        } catch (Exception e) {
                            break;
                        }
                        i++;
                    }
                }

                isUpdating = true;
                ediTxt.setText(maskCurrent);
                // The cursor is moved to the end after each rewrite.
                ediTxt.setSelection(maskCurrent.length());
            }
        };
    }
}

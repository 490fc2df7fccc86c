package br.com.tortavio.view.gps.delagate;

import br.com.tortavio.view.gps.Marcador;

import java.util.List;

/**
 * Recebe o resultado da localização dos marcadores
 */
public interface RoteiroLocalizadorDelegate {

    void lidaComRetorno(List<Marcador> marcadores);

    /**
     * Signals a failed lookup; no partial list of markers is delivered.
     */
    void lidaComErro();
}

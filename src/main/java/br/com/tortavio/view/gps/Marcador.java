package br.com.tortavio.view.gps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Ponto do mapa de roteiro: um rol da agenda, com o endereço do cliente. A posição (latLng) é
 * preenchida pelo MarcadorTask a partir do endereço; até lá fica nula.
 */
public class Marcador {

    private String titulo;
    private String enderecoCompleto;
    private LatLng latLng;

    public Marcador(String titulo, String enderecoCompleto) {
        this.titulo = titulo;
        this.enderecoCompleto = enderecoCompleto;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getEnderecoCompleto() {
        return enderecoCompleto;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}

package br.com.tortavio.misc;

import android.content.Context;
import android.location.Location;

import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.Rol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a Google Directions request for the selected orders and reads back the visiting order.
 * The selection list is kept by reference, so sorting and swapping below reorder the caller's
 * list.
 */
public class Otimizador {

    private Filial destino;
    private int tipo;
    private int contador;
    private ArrayList<Rol> mSelecao;

    public Otimizador(Filial destino, int tipo, int contador, ArrayList<Rol> mSelecao) {
        this.destino = destino;
        this.tipo = tipo;
        this.contador = contador;
        this.mSelecao = mSelecao;
    }

    /***
     * Envia a requisição com os pontos para o serviço de rotas do Google
     */
    public void otimizar(Context mContext, Location latLngOrigem, Callback callback) {

        // Monta a url da requisição; vazia quando não há pontos
        String url = makeDirectionsURL(mContext, latLngOrigem);

        // With no points, neither callback method is invoked.
        if (url.isEmpty()) {
            return;
        }

        OkHttpClient mHttpClient = new OkHttpClient();

        Request mRequest = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Content-Type", "application/json")
                .build();

        Call mCall = mHttpClient.newCall(mRequest);

        try {
            // execute() blocks the calling thread, so on Android this must run off the main
            // thread. Only a successful response reaches onResponse. An unsuccessful one is
            // closed and reported through onFailure.
            Response mResponse = mCall.execute();
            if (mResponse.isSuccessful()) {
                callback.onResponse(mCall, mResponse);
            } else {
                mResponse.close();
                callback.onFailure(mCall, new IOException("Unexpected code " + mResponse.code()));
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            callback.onFailure(mCall, exception);
        }

    }

    /***
     * Retorna a ordem dos pontos a serem visitados no formato de um jsonArray
     *
     * @param output Resultado da requisição no otimizador do google
     * @return JSONArray com sorting do otimizador, ou null se a resposta for inválida
     */
    public JSONArray getOrder(String output) {

        try {

            // Any parse failure, including an empty routes array, lands in the catch and yields
            // null.
            JSONObject jsonObject = new JSONObject(output);

            JSONArray pontos = jsonObject
                    .getJSONArray("routes")
                    .getJSONObject(0)
                    .getJSONArray("waypoint_order");

            return pontos;

        } catch (Exception ex) {

            return null;

        }

    }

    /***
     * Criação da url para fazer a requisição
     *
     * @return String com url para o otimizador do Google
     */
    private String makeDirectionsURL(Context mContext, Location latLngOrigem) {
        double pontoLatitude = 0;
        double pontoLongitude = 0;

        // A null origin sends 0.0,0.0 as the starting point.
        if (latLngOrigem != null) {
            pontoLatitude = latLngOrigem.getLatitude();
            pontoLongitude = latLngOrigem.getLongitude();
        }

        // Início da formatação da url
        StringBuilder mUrlBuilder = new StringBuilder();

        // Url base para requisição do otimizador do google (usa api directions)
        mUrlBuilder.append("https://maps.googleapis.com/maps/api/directions/json");

        // Define o ponto de origem da rota (latitude da origem,longitude da origem)
        mUrlBuilder.append("?origin=");
        mUrlBuilder.append(Double.toString(pontoLatitude));
        mUrlBuilder.append(",");
        mUrlBuilder.append(Double.toString(pontoLongitude));

        // Define o ponto final da rota
        mUrlBuilder.append("&destination=");
        mUrlBuilder.append(getFormatedString(destino.getEnderecoCompleto()));

        // Define se a sequencia dos pontos intermediários será otimizada
        if (tipo == 0) {
            mUrlBuilder.append("&waypoints=optimize:true");

        } else if (tipo == 1) {
            // Na primeira chamada mantém a ordem recebida; nas seguintes otimiza
            if (contador == 1) {
                mUrlBuilder.append("&waypoints=");
                // The counter belongs to this instance. Only the first URL it builds keeps the
                // given order, and later calls on the same instance optimize.
                contador = 2;

            } else {
                mUrlBuilder.append("&waypoints=optimize:true");
            }
        } else {
            // Mantém a ordem natural dos ordens
            Collections.sort(mSelecao);
            mUrlBuilder.append("&waypoints=");
        }

        // Move para o fim da lista as ordens sem endereço
        mSelecao = verificaEnderecos(mContext, mSelecao);

        // Sorting happens before the swaps, so moved points no longer sit in sorted position. An
        // empty result tells otimizar to skip the request.
        if (mSelecao.isEmpty()) {
            return "";
        }

        // Percorre todos os ordens recebidos
        for (Rol rol : mSelecao) {

            // verificaEnderecos only moves orders missing both fields. This loop also skips orders
            // missing either one.
            String enderecoCompleto = rol.getCliente(mContext).getEndereco();
            String cidade = rol.getCliente(mContext).getCidade();

            // Ignora ordens sem endereço ou sem cidade
            if (enderecoCompleto.isEmpty() || cidade.isEmpty()) continue;

            // adiciona o ponto ao otimizador
            mUrlBuilder.append("|");
            mUrlBuilder.append(getFormatedString(rol.getCliente(mContext).getEnderecoCompleto()));

        }
        // Define o modo de direção
        mUrlBuilder.append("&mode=driving&language=pt-BR");
        // Adiciona chave de api
        mUrlBuilder.append("&key=" + "YOUR_GOOGLE_MAPS_API_KEY");

        return mUrlBuilder.toString();
    }

    /***
     * Formata a string (url) para as especificações da api do google
     *
     * @param inputString endereço não formatado
     * @return endereço formatado
     */
    private String getFormatedString(String inputString) {
        // Spaces, dots, '#', '&', '/' and '|' are encoded. For example, "Rua A. 10" becomes
        // "Rua%20A%20%2010". Commas and accented letters pass through as is.
        return inputString.replaceAll(" ", "%20").replaceAll("\\.", "%20")
                .replaceAll("#", "%23").replaceAll("&", "%26")
                .replaceAll("/", "%2F").replaceAll("\\|", "%7C");
    }


    /**
     * Reordena a lista de pontos a serem otimizados pelo otimizador
     *
     * @param list lista de pontos
     * @return a mesma lista, com os pontos sem endereço e sem cidade trocados para o fim
     */
    private ArrayList<Rol> verificaEnderecos(Context mcontext, ArrayList<Rol> list) {

        int fim = list.size();
        for (int i = 0; i < fim; i++) {

            Rol rol = list.get(i);

            String enderecoCompleto = rol.getCliente(mcontext).getEndereco();
            String cidade = rol.getCliente(mcontext).getCidade();

            // Troca o ponto com o último da lista se não tiver endereço nem cidade
            if (enderecoCompleto.isEmpty() && cidade.isEmpty()) {
                // Swaps in place, so the list keeps its size.
                Collections.swap(list, i, --fim);
                i--;
            }

        }

        return list;

    }

}

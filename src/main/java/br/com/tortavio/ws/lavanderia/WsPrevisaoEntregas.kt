/*
 * Fetches the list of RolEntrega records for one branch and a single day over a plain HTTPS GET
 * rather than SOAP. It returns an empty list when the server answers with a non-success status or
 * the request throws an IOException.
 */
package br.com.tortavio.ws.lavanderia

import br.com.tortavio.model.Filial
import br.com.tortavio.model.lavanderia.RolEntrega

import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

class WsPrevisaoEntregas(private val filial: Filial, private val data: String) {

    operator fun invoke(): ArrayList<RolEntrega> {
        // The same date goes into both dataInicial and dataFinal, so the range covers just that
        // one day.
        val url = "https://api.laundryapi.example/v2/api/ProducaoMobiLav/ListaRolsEntregue?codigoLoja=${filial.codigoLoja}&codigoFilial=${filial.codigoFilial}&dataInicial=$data&dataFinal=$data&posicao=5"

        val client = OkHttpClient()

        val request = Request.Builder()
                .url(url)
                .get()
                .build()

        try {
            // execute runs synchronously and blocks the calling thread until the reply arrives.
            val response = client.newCall(request).execute()

            if (!response.isSuccessful) {
                response.close()
                return ArrayList()
            }

            val json = response.body()?.string()

            return Gson().fromJson<ArrayList<RolEntrega>>(json, object : TypeToken<Collection<RolEntrega>>() {}.type)
        } catch (e: IOException) {
            e.printStackTrace()

            Crashlytics.log(e.message)

            return ArrayList()
        }

    }
}

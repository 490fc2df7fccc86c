/*
 * Wraps blocking OkHttp calls to a partner REST API. get and post build a JSON request with an
 * Acesso header, run it synchronously on the calling thread and return the body text. The other
 * methods fix the endpoint and key and parse the responses with Gson. Failures surface as
 * IOException, so callers must run these off the Android main thread.
 */
package br.com.tortavio.ws

import br.com.tortavio.model.lavanderia.Endereco
import br.com.tortavio.model.now.ContatoEquipe
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException
import java.net.URLEncoder

class WsAPINow {

    /**
     * Lets Java callers leave out acesso, as Kotlin callers already can.
     */
    @JvmOverloads
    @Throws(IOException::class)
    fun get(url: String, acesso: String = ""): String {
        val request = OkHttpClient()
            .newCall(
                Request
                    .Builder()
                    .url(url)
                    .get()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Acesso", acesso)
                    .build()
            )

        // execute() blocks until a response arrives, and the status code is never checked, so
        // error bodies come back as text too.
        return request.execute().body().string()
    }

    @Throws(IOException::class)
    fun post(url: String, body: String, acesso: String): String {
        val request = OkHttpClient()
            .newCall(
                Request
                    .Builder()
                    .url(url)
                    .post(RequestBody.create(MediaType.parse("application/json"), body))
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Acesso", acesso)
                    .build()
            )

        return request.execute().body().string()
    }

    @Throws(IOException::class)
    fun getAddress(cep: String): Endereco {
        // The cep is URL-encoded so that spaces or symbols cannot break the query string.
        return get("https://api.servicos-parceiros.example/v2/api/Cep/Buscar?cep=" + URLEncoder.encode(cep, "UTF-8")).let {
            Gson().fromJson(it, Endereco::class.java)
        }
    }

    @Throws(IOException::class)
    fun cadastrarCliente(cliente: String): String =
        post("https://api.servicos-parceiros.example/v2/api/Cliente/CadastrarCliente", cliente, "<CADASTRO_ACCESS_KEY>")

    @Throws(IOException::class)
    fun listarContatos(): ArrayList<ContatoEquipe> {
        return get("https://api.servicos-parceiros.example/v2/api/Contato/Contatos", "<CONTATOS_ACCESS_KEY>").let {
            // The TypeToken keeps the element type that erasure would lose; for the Collection
            // interface Gson builds an ArrayList, which matches the return type.
            Gson().fromJson<ArrayList<ContatoEquipe>>(it, object : TypeToken<Collection<ContatoEquipe>>() {}.type)
        }
    }

}

/*
 * One entry of the Contatos list: an Int tipo code plus its identificacao text, mapped by Gson.
 */
package br.com.tortavio.model.now

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DadosContato (
    @SerializedName("Tipo")
    val tipo: Int,

    @SerializedName("Identificacao")
    val identificacao: String
) : Serializable

/*
 * Serializable team contact that Gson maps from JSON: an Id, a name, a sector and the nested
 * Contatos array as DadosContato items. It is a plain class, so equality is by reference.
 */
package br.com.tortavio.model.now

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class ContatoEquipe(
    @SerializedName("Id")
    val Id: String,

    @SerializedName("Nome")
    val nome: String,

    @SerializedName("Contatos")
    val contatos: ArrayList<DadosContato>,

    @SerializedName("Setor")
    val setor: String
) : Serializable

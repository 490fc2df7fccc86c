/*
 * Immutable laundry delivery record that Gson fills from JSON. Each property is bound to a
 * PascalCase key by @SerializedName, so the Kotlin names can differ from the JSON names. Dates and
 * times stay as raw Strings and amounts as Doubles, with no parsing or validation here.
 * Implementing Serializable lets a whole instance be passed, for example in an Android Intent
 * extra.
 */
package br.com.tortavio.model.lavanderia

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * As a data class, its equals, hashCode and copy cover all fourteen constructor properties.
 */
data class RolEntrega(
    @SerializedName("Rol")
    val rol: Int,
    @SerializedName("CodigoCliente")
    val codigoCliente: String,
    @SerializedName("NomeCliente")
    val nomeCliente: String,
    @SerializedName("DataLancamento")
    val dataLancamento: String,
    @SerializedName("HoraLancamento")
    val horaLancamento: String,
    @SerializedName("ValorTotal")
    val valorTotal: Double,
    @SerializedName("TotalPecas")
    val totalPecas: Int,
    @SerializedName("ValorDesconto")
    val valorDesconto: Double,
    @SerializedName("ValorDescontoRol")
    val valorDescontoRol: Double,
    @SerializedName("Status")
    val status: String,
    @SerializedName("Posicao")
    val posicao: String,
    @SerializedName("DataPrevisaoEntrega")
    val dataPrevisaoEntrega: String,
    @SerializedName("DataEntrega")
    val dataEntrega: String,
    @SerializedName("ValorFinal")
    val valorFinal: Double
) : Serializable

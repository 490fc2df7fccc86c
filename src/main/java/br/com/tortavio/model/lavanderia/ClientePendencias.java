/*
 * Carries a customer's identification, a minimum billing amount and a list of open rols. Gson
 * fills it from JSON through the annotated field names, and Android passes it between components
 * as a Parcelable. writeToParcel and the private Parcel constructor must handle the same fields in
 * the same order, because a Parcel is read back by position. CREATOR is the entry point Android
 * uses to rebuild it.
 */
package br.com.tortavio.model.lavanderia;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ClientePendencias implements Parcelable {

    @SerializedName("CodigoLoja")
    private String codigoLoja;
    @SerializedName("CodigoFilial")
    private String codigoFilial;
    @SerializedName("Codigo")
    private String codigo;
    @SerializedName("Nome")
    private String nome;
    @SerializedName("FaturamentoMinimo")
    private double faturamentoMinimo;
    /**
     * Elements are RolsEmAberto objects, which must themselves be Parcelable with a CREATOR for
     * the typed-list calls below to work.
     */
    @SerializedName("RolsEmAberto")
    private ArrayList<RolsEmAberto> rolsEmAberto;

    public String getCodigoLoja() {
        return codigoLoja;
    }

    public void setCodigoLoja(String codigoLoja) {
        this.codigoLoja = codigoLoja;
    }

    public String getCodigoFilial() {
        return codigoFilial;
    }

    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public double getFaturamentoMinimo() {
        return faturamentoMinimo;
    }

    public void setFaturamentoMinimo(double faturamentoMinimo) {
        this.faturamentoMinimo = faturamentoMinimo;
    }

    public ArrayList<RolsEmAberto> getRolsEmAberto() {
        return rolsEmAberto;
    }

    public void setRolsEmAberto(ArrayList<RolsEmAberto> rolsEmAberto) {
        this.rolsEmAberto = rolsEmAberto;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigoLoja);
        dest.writeString(this.codigoFilial);
        dest.writeString(this.codigo);
        dest.writeString(this.nome);
        dest.writeDouble(this.faturamentoMinimo);
        // writeTypedList also records a null list, which createTypedArrayList then reads back as
        // null rather than as an empty list.
        dest.writeTypedList(rolsEmAberto);
    }

    public ClientePendencias() {
    }

    private ClientePendencias(Parcel in) {
        this.codigoLoja = in.readString();
        this.codigoFilial = in.readString();
        this.codigo = in.readString();
        this.nome = in.readString();
        // Reads must follow the exact order of writeToParcel; reordering either side would shift
        // every later value into the wrong field.
        this.faturamentoMinimo = in.readDouble();
        this.rolsEmAberto = in.createTypedArrayList(RolsEmAberto.CREATOR);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<ClientePendencias> CREATOR = new Creator<ClientePendencias>() {
        @Override
        public ClientePendencias createFromParcel(Parcel source) {
            return new ClientePendencias(source);
        }

        @Override
        public ClientePendencias[] newArray(int size) {
            return new ClientePendencias[size];
        }
    };
}

/*
 * Holds one open order summary for a customer (order number, final price, balance, amount paid and
 * position) and passes it between Android components as a Parcelable. Its only constructor is
 * private and reads a Parcel, so instances are rebuilt through CREATOR from data that
 * writeToParcel wrote.
 */
package br.com.tortavio.model.lavanderia;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.tortavio.util.StrUtil;

public class RolsEmAberto implements Parcelable{
	
	private String codigoCliente;
	private long numRol;
	private double precoFinal;
	private double saldo;
	private double valorPago;
	private String posicao;
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; reordering either side
	 * shifts every later value.
	 */
	private RolsEmAberto(Parcel in) {
		codigoCliente = in.readString();
		numRol = in.readLong();
		precoFinal = in.readDouble();
		saldo = in.readDouble();
		valorPago = in.readDouble();
		posicao = in.readString();
	}
	
	public Double getPrecoFinal() {
		return precoFinal;
	}
	public Double getSaldo() {
		return saldo;
	}
	public void setSaldo(Double valor) {
		saldo = valor;
	}
	public Long getNumRol()
	{
		return numRol;
	}
	/**
	 * Returns "P" when the stored position is null or empty, so this getter never returns null.
	 */
	public String getPosicao()
	{
		if (!StrUtil.isNullOrEmpty(posicao))
			return posicao;
		else
			return "P";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(codigoCliente);
        dest.writeLong(numRol);
        dest.writeDouble(precoFinal);
        dest.writeDouble(saldo);
        dest.writeDouble(valorPago);
        dest.writeString(posicao);
	}
	
	public static final Parcelable.Creator<RolsEmAberto> CREATOR
    = new Parcelable.Creator<RolsEmAberto>() {
		public RolsEmAberto createFromParcel(Parcel in) {
		    return new RolsEmAberto(in);
		}
		
		public RolsEmAberto[] newArray(int size) {
		    return new RolsEmAberto[size];
		}
	};
}

/*
 * Groups a package's control code, status, total value, item count, validity term and note number,
 * and reaches its Nota through NotaDAO. Both note getters return the nota field when set,
 * otherwise query by store, branch, the "NOV" and "WEB" codes and the note number as a string. The
 * loaded note is returned but never stored, so each such call queries again.
 */
package br.com.tortavio.model.lavanderia;

import android.content.Context;

import br.com.tortavio.dao.lavanderia.NotaDAO;
import br.com.tortavio.model.AbstractModel;

public class Pacote extends AbstractModel {


    private static final long serialVersionUID = -2876994310640038905L;
    private String controle;
    private String status;
    private float valorTotalPacote;
    private Nota nota;
    private int qTotal;
    private int prazoVal;
    private int numeroNota;



    public String getControle() {
        return controle;
    }

    public void setControle(String controle) {
        this.controle = controle;
    }

    public String getStatus() {
        // A null status is read as an empty string.
        return this.status == null? "": this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public void setValorTotalPacote(float valorTotalPacote) {
        this.valorTotalPacote = valorTotalPacote;
    }

    public float getValorTotalPacote() {
        return valorTotalPacote;
    }

    public void setNumeroNota(int numeroNota) {
        this.numeroNota = numeroNota;
    }

    public int getNumeroNota() {
        return numeroNota;
    }


    public Nota getNota(Context context) {
        // Queries only when a note number is set and no note is held; with number 0 and no note it
        // returns null.
        if (this.getNumeroNota() > 0 & this.nota == null) {
            NotaDAO dao = new NotaDAO(context);
            Nota nota =  dao.Carregar(this.getCodigoLoja(), this.getCodigoFilial(), "NOV", "WEB", String.valueOf(this.getNumeroNota()));
            dao.close();
            return nota;
        }else{
            return this.nota;
        }
    }

    public Nota getNotaPacot(Context context) {
        // Unlike getNota, queries even when the note number is 0, passing "0" as the number.
        if (this.nota == null) {
            NotaDAO dao = new NotaDAO(context);
            Nota nota =  dao.Carregar(this.getCodigoLoja(), this.getCodigoFilial(), "NOV", "WEB", String.valueOf(this.getNumeroNota()));
            dao.close();
            return nota;
        }else {
            return this.nota;
        }
    }

    public void setPrazoVal(int prazoVal) {
        this.prazoVal = prazoVal;
    }

    public int getPrazoVal() {
        return prazoVal;
    }

    public void setQTotal(int qTotal) {
        this.qTotal = qTotal;
    }

    public int getQTotal() {
        return qTotal;
    }
}

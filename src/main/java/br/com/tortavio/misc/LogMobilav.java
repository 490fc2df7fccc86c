/*
 * Holds the identifying codes, routine, description and user for a log entry, together with an
 * Activity and a web-service event listener that travel with it. The listener discards status,
 * progress and result callbacks and only writes errors to the Android log. clone produces a
 * shallow copy, so copies share the Activity and the listener with the original.
 */
package br.com.tortavio.misc;

import android.app.Activity;
import android.util.Log;

import br.com.tortavio.ws.WsInformationEvent;

import java.util.List;

public class LogMobilav implements Cloneable {
    public String codLoja;
    public String codFil;
    public String codAp;
    public RotinaMobilav rotina;

    public String descricao;
    public String usuario;

    public WsInformationEvent wsInformationEvent;
    public Activity activity;

    public LogMobilav(Activity activity, String codLoja, String codFil, String codAp, RotinaMobilav rotina, String descricao, String usuario) {
        this.activity = activity;
        this.codLoja = codLoja;
        this.codFil = codFil;
        this.codAp = codAp;
        this.rotina = rotina;
        this.descricao = descricao;
        this.usuario = usuario;
        // Every callback except onError is empty. When an error has a null message, a fixed text
        // is logged in its place.
        wsInformationEvent = new WsInformationEvent() {
            @Override
            public void onStatus(String message) {
            }

            @Override
            public void onConnecting(Class<?> tClass) {
            }

            @Override
            public void onCurrentItem(int currenItem) {
            }

            @Override
            public void onTotalItems(int totalItems) {
            }

            @Override
            public <T> void onResult(List<T> result) {
            }

            @Override
            public void onError(Exception e, boolean softWarning) {
                Log.e("Erro:", e.getMessage() == null ? "Erro nos logs " : e.getMessage());
            }
        };
    }

    /**
     * Object.clone copies the fields shallowly: the strings, rotina, activity and
     * wsInformationEvent are shared with the original. Because the class implements Cloneable, the
     * catch is not expected to run; if it did, this same instance would be returned instead of a
     * copy.
     */
    @Override
    public LogMobilav clone() {
        try {
            return (LogMobilav) super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e("ATENÇÃO", "Não foi possivel gerar o Log de informar adiantamento");
        }
        return LogMobilav.this;
    }

    /**
     * Each constant's toString returns exactly its own constant name.
     */
    public enum RotinaMobilav {
        ADIANTAMENTO {
            public String toString() {
                return "ADIANTAMENTO";
            }
        },
        LANCAMENTO {
            public String toString() {
                return "LANCAMENTO";
            }
        },
        ALTERAR {
            public String toString() {
                return "ALTERAR";
            }
        },
        CADASTRO {
            public String toString() {
                return "CADASTRO";
            }
        },
        PAGAMENTO{
            public String toString() {
                return "PAGAMENTO";
            }
        },
        CANCELAMENTO{
            public String toString() {
                return "CANCELAMENTO";
            }
        }
    }
}

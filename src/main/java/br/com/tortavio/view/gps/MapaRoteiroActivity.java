package br.com.tortavio.view.gps;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.view.gps.delagate.RoteiroLocalizadorDelegate;
import br.com.tortavio.view.gps.task.MarcadorTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.apache.commons.lang.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.maps.PlainMapView;

/**
 * Mapa da agenda: um marcador por rol pendente, no endereço do cliente (localizado pelo
 * MarcadorTask), e a rota da última otimização, recebida no extra "RETORNO" (JSON do Google
 * Directions, ou null quando ainda não houve otimização).
 */
public class MapaRoteiroActivity extends AppCompatActivity implements RoteiroLocalizadorDelegate {

    private PlainMapView mapa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa_roteiro);
        setSupportActionBar(findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        setTitle(R.string.nav_mapa);

        mapa = findViewById(R.id.mapa);

        String retorno = getIntent().getStringExtra("RETORNO");
        if (retorno != null) {
            desenhaRota(retorno);
        }

        // Os mesmos rols da agenda da MenuDeliveryActivity
        RolDAO rolDAO = new RolDAO(this);
        ArrayList<Rol> rols = rolDAO.getPendentesLancto();
        rolDAO.close();

        List<Marcador> marcadores = new ArrayList<>();
        for (Rol rol : rols) {
            Cliente cliente = rol.getCliente(this);
            marcadores.add(new Marcador(WordUtils.capitalizeFully(cliente.getNome()), cliente.getEnderecoCompleto()));
        }

        new MarcadorTask(this, this).execute(marcadores);
    }

    @Override
    public void lidaComRetorno(List<Marcador> marcadores) {
        for (Marcador marcador : marcadores) {
            mapa.addMarker(new MarkerOptions()
                    .position(marcador.getLatLng())
                    .title(marcador.getTitulo())
                    .snippet(marcador.getEnderecoCompleto()));
        }
    }

    @Override
    public void lidaComErro() {
        Toast.makeText(this, R.string.erro_localizar_enderecos, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) onBackPressed();

        return true;
    }

    /**
     * Desenha a rota do primeiro trajeto da resposta (overview_polyline)
     *
     * @param retorno resposta do Google Directions
     */
    private void desenhaRota(String retorno) {
        try {
            String pontos = new JSONObject(retorno)
                    .getJSONArray("routes")
                    .getJSONObject(0)
                    .getJSONObject("overview_polyline")
                    .getString("points");

            mapa.addPolyline(new PolylineOptions()
                    .addAll(decodificaPontos(pontos))
                    .color(ContextCompat.getColor(this, R.color.primary))
                    .width(8 * getResources().getDisplayMetrics().density));

        } catch (JSONException e) {
            // Resposta sem rota (por exemplo, endereços não encontrados): só os marcadores
            Log.e("MAPA ROTEIRO", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Decodifica a lista de pontos no formato "encoded polyline" do Google: cada coordenada é a
     * diferença para a anterior, em centésimos de milésimo de grau, em blocos de 5 bits
     */
    private List<LatLng> decodificaPontos(String codificado) {
        List<LatLng> pontos = new ArrayList<>();
        int[] indice = {0};
        int latitude = 0;
        int longitude = 0;
        while (indice[0] < codificado.length()) {
            latitude += proximoValor(codificado, indice);
            longitude += proximoValor(codificado, indice);
            pontos.add(new LatLng(latitude / 1E5, longitude / 1E5));
        }
        return pontos;
    }

    private int proximoValor(String codificado, int[] indice) {
        int resultado = 0;
        int deslocamento = 0;
        int bloco;
        do {
            bloco = codificado.charAt(indice[0]++) - 63;
            resultado |= (bloco & 0x1f) << deslocamento;
            deslocamento += 5;
        } while (bloco >= 0x20);
        return (resultado & 1) != 0 ? ~(resultado >> 1) : (resultado >> 1);
    }
}

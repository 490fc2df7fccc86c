/*
 * Robolectric test of route optimisation for the agenda. It saves three rols with their clients
 * and places, sets a daily limit of 1 on both branches, grants location and fixes a GPS position,
 * then runs the optimise flow from the main screen. The GeocoderDoAparelho shadow answers address
 * lookups from the static LUGARES map that salvaRol fills. After the order and the daily counter
 * are checked, a second optimisation is refused with the blocked dialog, and the route map is
 * checked for its markers and polyline points.
 */
package br.com.tortavio.view.gps;

import static br.com.tortavio.TestApp.app;
import static br.com.tortavio.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import br.com.tortavio.R;
import br.com.tortavio.TestApp;
import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.ParametroDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.Parametro;
import br.com.tortavio.model.lavanderia.Rol;
import standin.maps.PlainMapView;

/** Route optimisation of the agenda (Directions through the stand-in), its daily limit, the route map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoteiroTest.GeocoderDoAparelho.class)
public class RoteiroTest {
    /**
     * Shared by the geocoder shadow and salvaRol, and keyed by the client's full address string;
     * each value holds latitude then longitude.
     */
    private static final Map<String, double[]> LUGARES = new HashMap<>();

    /** The device's geocoder (a device service): the places of the agenda's addresses. */
    @Implements(Geocoder.class)
    public static class GeocoderDoAparelho {
        @Implementation
        protected List<Address> getFromLocationName(String nome, int max) {
            // A name not in the map gives an empty list. Otherwise one address carries the stored
            // place; max is ignored.
            double[] lugar = LUGARES.get(nome);
            if (lugar == null)
                return Collections.emptyList();
            Address address = new Address(Locale.getDefault());
            address.setLatitude(lugar[0]);
            address.setLongitude(lugar[1]);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown();
    }

    /**
     * The number serves as client code, order number, rol number and sort order, so the saved
     * agenda order is 701, 702, 703 before optimising.
     */
    private static void salvaRol(int numero, String nome, String endereco, String bairro, double lat, double lng) {
        Cliente cliente = new Cliente();
        cliente.setCodigoLoja("01");
        cliente.setCodigoFilial("01");
        cliente.setCodigo(String.valueOf(numero));
        cliente.setNome(nome);
        cliente.setEndereco(endereco);
        cliente.setBairro(bairro);
        cliente.setCidade("Curitiba");
        new ClienteDAO(app()).salvar(cliente);
        // Registered after the client is saved, so the geocoder can place this client's full
        // address.
        LUGARES.put(cliente.getEnderecoCompleto(), new double[]{lat, lng});
        Rol rol = new Rol();
        rol.setFilial("01", "01");
        rol.setNumOs(numero);
        rol.setNumRol(numero);
        rol.setGerPor("ROL");
        rol.setOrigem("PC");
        rol.setCliente(String.valueOf(numero));
        rol.setDataLancamento(new Date());
        rol.setDataEntrega(new Date());
        rol.setOrdenacao(numero);
        new RolDAO(app()).salvar(rol);
    }

    private static String mensagemDoUltimoDialogo() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void agendaTakesTheStandInOrderUpToTheDailyLimitAndTheMapShowsIt() throws Exception {
        salvaRol(701, "MARIA LIMA", "Rua Padre Anchieta, 1800", "Bigorrilho", -25.4330, -49.2950);
        salvaRol(702, "JOAO ALVES", "Rua XV de Novembro, 200", "Centro", -25.4310, -49.2690);
        salvaRol(703, "ANA SOUZA", "Avenida Sete de Setembro, 3500", "Rebouças", -25.4400, -49.2660);
        // The same limit of 1 on both branches allows one optimisation a day, whichever branch
        // applies.
        for (String filial : new String[]{"01", "02"}) {
            Parametro limite = new Parametro();
            limite.setCodigoLoja("01");
            limite.setCodigoFilial(filial);
            limite.setCodigo("LIMITEROTEIRO");
            limite.setValor("1");
            new ParametroDAO(app()).salvar(limite);
        }
        // Permissions, an enabled GPS provider and a last known fix at (-25.4300, -49.2700) give
        // the route its starting point.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gps = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-25.4300);
        aqui.setLongitude(-49.2700);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);

        final Activity main = TestApp.startLauncher();
        // Waits for the sync to load a branch before optimising.
        await(() -> FilialDAO.getFirstFilial(main) != null);

        main.findViewById(R.id.btnOtimizar).performClick();
        Intent opcoes = shadowOf(main).getNextStartedActivity();
        // The options screen is built from the intent the main screen started, because Robolectric
        // does not launch it.
        Activity roteiro = Robolectric.buildActivity(RoteiroActivity.class, opcoes).setup().get();
        roteiro.findViewById(R.id.check_proximo).performClick();
        roteiro.findViewById(R.id.btn_newRoll).performClick();
        // The options result goes back to the main screen by hand, which starts the optimisation;
        // the toast then marks its end.
        shadowOf(main).receiveResult(opcoes, shadowOf(roteiro).getResultCode(), shadowOf(roteiro).getResultIntent());
        await(() -> "Otimizado".equals(ShadowToast.getTextOfLatestToast()));

        // Nearest first from here, then to the destination branch
        List<Integer> agenda = new ArrayList<>();
        for (Rol rol : new RolDAO(main).getPendentesLancto())
            agenda.add(rol.getNumOs());
        // From the fix at (-25.4300, -49.2700), 702 at (-25.4310, -49.2690) is closest, then 703
        // at (-25.4400, -49.2660), then 701 at (-25.4330, -49.2950).
        assertEquals(Arrays.asList(702, 703, 701), agenda);
        // The counter now equals the limit of 1, so the next attempt is blocked.
        assertEquals(1, new SysPrefs(main).getContadorDiario());

        main.findViewById(R.id.btnOtimizar).performClick();
        // No options screen is started; the blocked-function dialog shows instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.msg_funcao_bloqueada), mensagemDoUltimoDialogo());

        main.findViewById(R.id.btnMapa).performClick();
        Activity mapa = Robolectric.buildActivity(MapaRoteiroActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final PlainMapView vista = mapa.findViewById(R.id.mapa);
        // Markers arrive asynchronously; three, one for each rol.
        await(() -> vista.getMarkers().size() == 3);
        List<LatLng> rota = vista.getPolylines().get(0).getPoints();
        // Five points: index 1 is the first stop's place, 702's, and index 4 matches none of the
        // rols' places, the route's end.
        assertEquals(5, rota.size());
        assertEquals(new LatLng(-25.4310, -49.2690), rota.get(1));
        assertEquals(new LatLng(-25.4420, -49.2900), rota.get(4));
    }
}

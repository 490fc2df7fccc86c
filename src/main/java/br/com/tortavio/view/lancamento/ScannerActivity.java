package br.com.tortavio.view.lancamento;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.com.tortavio.R;
import br.com.tortavio.event.ActivityResultEvent;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Le um codigo de barras com a camera. O codigo lido vai como "identificacao" num
 * ActivityResultEvent (request code 2) pelo EventBus, que LancamentoActivity e
 * CheckoutItensFragment repassam ao ValorDialog aberto. Quem abre esta tela ja pediu a permissao
 * da camera.
 */
public class ScannerActivity extends AppCompatActivity implements BarcodeCallback {

    /**
     * Request code com que ValorDialog, LancamentoActivity e CheckoutItensFragment abrem esta tela.
     */
    public static final int REQUEST_SCANNER = 2;

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        barcodeView = findViewById(R.id.barcode_scanner);
        barcodeView.setStatusText(getString(R.string.msg_scanner));
        // Uma leitura so: o primeiro codigo encerra a tela.
        barcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        codigoLido(result.getText());
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }

    /**
     * Entrega o codigo lido e fecha a tela.
     */
    void codigoLido(String codigo) {
        Bundle bundle = new Bundle();
        bundle.putString("identificacao", codigo);
        EventBus.getDefault().post(new ActivityResultEvent(REQUEST_SCANNER, RESULT_OK, bundle));

        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}

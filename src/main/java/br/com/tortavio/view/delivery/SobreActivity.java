/*
 * Shows the app's version name and version code on an about screen. onCreate calls
 * carregaVersaoDoApp first, which fills the two fields from the PackageManager entry for this
 * package, and only then writes them into the two text views.
 */
package br.com.tortavio.view.delivery;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import br.com.tortavio.R;

public class SobreActivity extends AppCompatActivity {

    private String vesaoName;
    private int vesaoCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sobre);

        carregaVersaoDoApp();

        TextView tvVersaoName;
        tvVersaoName = findViewById(R.id.txt_version_name);
        tvVersaoName.setText(getString(R.string.versao).concat(vesaoName));

        TextView tvVersaoCode;
        tvVersaoCode = findViewById(R.id.txt_version_code);
        tvVersaoCode.setText("Pacote: ".concat(String.valueOf(vesaoCode)));
    }

    private void carregaVersaoDoApp() {

        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            vesaoName = pinfo.versionName;
            vesaoCode = pinfo.versionCode;

        } catch (Exception e) {
            Log.e("SobreActivity", getString(R.string.errorPegarVersao));
        }
    }

}

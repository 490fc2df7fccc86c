/*
 * Shows a print preview of a ticket as plain text. onCreate reads either a single "rol" or a list
 * "rols" from the launching Intent, builds the text with PrintRol and puts it in the text1 view.
 * The list is used only when the single rol is absent and the "variosrols" flag is true. Every
 * menu item, including the toolbar's up arrow, acts as back.
 */
package br.com.tortavio.view.lancamento;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.printing.PrintRol;

import java.util.ArrayList;

public class PrevisaoTicketActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previsaoticket);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        setTitle(getString(R.string.visualizarimpressao));
        TextView text = findViewById(android.R.id.text1);
        Rol rol = (Rol) getIntent().getSerializableExtra("rol");
        @SuppressWarnings("unchecked")
        ArrayList<Rol> rols = (ArrayList<Rol>) getIntent().getSerializableExtra("rols");
        boolean variosRols = getIntent().getBooleanExtra("variosrols", false);
        // A single rol takes precedence over the list. Delivery rols are rendered with
        // montarEntrega and all others with montarRol.
        if (rol != null) {
            PrintRol pr = new PrintRol(rol, this);
            text.setText(rol.isEntrega() ? pr.montarEntrega() :  pr.montarRol());
        } else if (rols != null && variosRols) {
            PrintRol pr = new PrintRol(this);
            text.setText(pr.montarVariosRols(rols));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}

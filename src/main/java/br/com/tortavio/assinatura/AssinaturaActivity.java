/*
 * Screen for capturing a customer's signature on an order or roll. It displays the customer,
 * document type and number passed as intent extras, along with the current date and time. The
 * eraser button asks before clearing the drawing view. The save button asks before snapshotting
 * the whole signature layout into a JPEG in the public Downloads folder. When the save succeeds,
 * the activity returns the file path and name to its caller with RESULT_OK and finishes. When it
 * fails, the activity shows a message and stays open.
 */
package br.com.tortavio.assinatura;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortavio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AssinaturaActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout signature;
    private AssinaturaView signatureView;
    private String nomeArquivo;
    /**
     * Intent extra keys the caller uses to pass the customer name, document number, output file
     * name and document type.
     */
    public static String CLIENTE = "cliente";
    public static String NUMOSROL = "NumOsRol";
    public static String NOMEARQUIVO = "nomearquivo";
    public static String TIPO = "Tipo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assinatura);

        this.signatureView = findViewById(R.id.signature);
        ImageButton clear = findViewById(R.id.btneraser);
        ImageButton save = findViewById(R.id.btnsave);
        this.signature = findViewById(R.id.teladegravacao);

        TextView txtCliente = findViewById(R.id.txtcliente);
        TextView txtHr = findViewById(R.id.txthr);
        TextView txtData = findViewById(R.id.txtdata);
        TextView txtOsRol = findViewById(R.id.txtOsRol);
        TextView txtNumOsRol = findViewById(R.id.numOsRol);

        Intent intent = getIntent();

        txtCliente.setText(intent.getStringExtra(CLIENTE));
        txtData.setText(this.pegaData());
        txtHr.setText(this.pegaHora());
        txtOsRol.setText(intent.getStringExtra(TIPO));
        txtNumOsRol.setText(intent.getStringExtra(NUMOSROL));
        // The file name comes only from the intent, so salvar expects the NOMEARQUIVO extra to be
        // present.
        nomeArquivo = intent.getStringExtra(NOMEARQUIVO);

        clear.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this handler and are told apart by view id.
        if (view.getId() == R.id.btneraser) {
            this.cancelar();
        } else if (view.getId() == R.id.btnsave) {
            this.salvar();
        }
    }

    public void salvar() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.assinatura);
        alert.setMessage(R.string.deseja_salvar);

        alert.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialoginterface, int i) {

                // The drawing cache of the enclosing layout is captured, not just the drawing
                // view, so the saved image also holds the header texts around the signature.
                AssinaturaActivity.this.signature.setDrawingCacheEnabled(true);
                // Slashes and colons would create subfolders or invalid names, so they become
                // dashes. For example, "a/b:c" becomes "a-b-c".
                String nameAssinatura = nomeArquivo.replaceAll("/", "-").replaceAll(":", "-");
                String salva = saveImage(AssinaturaActivity.this.signature.getDrawingCache(), nameAssinatura);

                if (salva != null) {
                    Toast.makeText(getApplicationContext(), R.string.assinatura_salva, Toast.LENGTH_SHORT).show();

                    Intent returnIntent = new Intent();
                    // The caller reads the saved path under "Assinatura" and the sanitized name
                    // under "Nome".
                    returnIntent.putExtra("Assinatura", salva);
                    returnIntent.putExtra("Nome", nameAssinatura);
                    setResult(RESULT_OK, returnIntent);

                    signature.destroyDrawingCache();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.nao_foi_possivel_salvar, Toast.LENGTH_SHORT).show();
                }

                // Reached on both outcomes, so the cache is released even when saving failed and
                // the screen stays open.
                AssinaturaActivity.this.signature.destroyDrawingCache();

            }
        });

        alert.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    public void cancelar() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.nova_assinatura);
        alert.setMessage(R.string.deseja_apagar);

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Clearing happens only after confirmation, through the signature view's own
                // reset.
                AssinaturaActivity.this.signatureView.startNew();
                dialog.dismiss();
            }
        });

        alert.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Formats the current date as day/month/year with a Brazilian locale, for example 07/03/2024
     * style with zero padding.
     */
    public String pegaData() {
        Locale locale = new Locale("pt", "BR");
        Date data = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", locale);
        String dateString = sdf.format(data);
        return dateString;
    }

    /**
     * Uses 24-hour hours and minutes, so 3:05 pm shows as 15:05.
     */
    public String pegaHora() {
        Locale locale = new Locale("pt", "BR");
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm", locale);
        return dateformat.format(c.getTime());
    }


    private String saveImage(Bitmap finalBitmap, String nomeArquivo) {

        // Files go to Downloads/mobilav/assinaturas, and the folder is created when absent.
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        File myDir = new File(root + "/mobilav/assinaturas");
        File file;
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        // An existing file with the same name is overwritten by the FileOutputStream below.
        String fname = nomeArquivo.concat(".jpeg");
        file = new File(myDir, fname);

        // Registers the file path with the media store so image browsers can list it.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        ContentResolver cr = getContentResolver();
        // From Android 10 on the media store refuses a caller-set _data ("Mutation of _data is not
        // allowed"); the file is written all the same.
        try {
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 100 keeps the most detail JPEG allows. The stream is closed in finally
                // even if compression throws.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }

            return file.getPath();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null return is what makes the confirm handler show the failure message instead of
        // finishing.
        return null;
    }
}

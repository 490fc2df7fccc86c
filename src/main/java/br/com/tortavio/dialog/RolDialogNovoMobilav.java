/*
 * A rol/client search dialog that offers only branches whose NOVOMOBILAV parameter exists and is
 * not "n" in any letter case. onCreate filters the branch list first. If no branch remains, it
 * sets isIndisponivel and shows an alert whose OK also closes this dialog. Otherwise the spinner,
 * always visible here, lists the remaining branches. The search action maps situacao and parcial
 * to an AcaoRol and MenuEstacao, then opens ListaRolsActivity for a rol number or
 * ListaClientesActivity for a name. When no selection was reported, it falls back to the first
 * filtered branch.
 */
package br.com.tortavio.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.adapter.SpinnerCustomAdapter;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.misc.AcaoRol;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.Parametro;
import br.com.tortavio.view.lancamento.ListaClientesActivity;
import br.com.tortavio.view.lancamento.ListaRolsActivity;
import br.com.tortavio.view.menu.MenuEstacao;

import java.util.ArrayList;

public class RolDialogNovoMobilav extends Dialog implements AdapterView.OnItemSelectedListener,
		TextView.OnEditorActionListener, RadioGroup.OnCheckedChangeListener {

	private Context context;
	private ArrayList<Filial> filials;
	private EditText editText;
	private String situacao;
	private Filial filial;
	private RadioGroup group;
	private boolean parcial;
	/**
	 * Set to true in onCreate when filtering leaves no branch, and never reset afterwards.
	 */
	public boolean isIndisponivel;

	public RolDialogNovoMobilav(Context context, String situacao, boolean parcial) {
		super(context);
		this.context = context;
		this.situacao = situacao;
		this.parcial = parcial;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_rol);
		setTitle(R.string.titleDialogRol);

		editText = findViewById(R.id.numRol);
		Spinner spinner = findViewById(R.id.spinnerFilial);
		TextView txtFilial = findViewById(R.id.txtFilial);
		group = findViewById(R.id.radiogroup);

		FilialDAO filialDAO = new FilialDAO(getContext());
		filials = filialDAO.listar();

		// Remove as filiais sem o parâmetro NOVOMOBILAV ou com valor "n"
		ArrayList<Filial> filiaisARemover = new ArrayList<>();
		// Branches to drop are collected first and removed after the loop, because removing from
		// filials while iterating it would throw ConcurrentModificationException.
		for (Filial filial : filials) {
			Parametro parametro = OpcaoLancto.carregarParametro(
					context, filial.getCodigoLoja(), filial.getCodigoFilial(), "NOVOMOBILAV");

			// A missing parameter or a value of "n" or "N" excludes the branch; a value such as
			// "S" keeps it.
			if (parametro == null || parametro.getValor().toLowerCase().equals("n")) {
				filiaisARemover.add(filial);
			}
		}
		filials.removeAll(filiaisARemover);

		// Setup still continues after the alert, so the spinner gets an empty adapter, never
		// reports a selection, and filial stays null.
		if (filials.size() == 0) {
			isIndisponivel = true;
			filiaisIndisponiveis();
		}

		spinner.setVisibility(View.VISIBLE);
		txtFilial.setVisibility(View.VISIBLE);

		ArrayList<String> nomes = new ArrayList<>();
		for (Filial filial : filials) {
			nomes.add(filial.getNome());
		}
		spinner.setAdapter(new SpinnerCustomAdapter(getContext(), nomes));
		spinner.setOnItemSelectedListener(this);
		group.setOnCheckedChangeListener(this);
		editText.setOnEditorActionListener(this);
		spinner.setSelection(0);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		filial = filials.get(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void filiaisIndisponiveis() {
		// With the dialog's default cancelable setting, onBackPressed cancels this dialog, so OK
		// closes both the alert and the search dialog.
		AlertDialog dial = new AlertDialog.Builder(context).create();
		dial.setTitle("Filiais indisponíveis");
		dial.setMessage("Essa opção não está habilitada para nenhuma de suas filiais.");
		dial.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onBackPressed();
					}
				});
		dial.show();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			MenuEstacao estacao;
			AcaoRol acao;
			// "S" gives ENTREGAR, or ENTREGAR_PARCIALMENTE with ENTREGA_PARCIAL when parcial is
			// set. "E" gives ESTOCAR, "C" gives CANCELAR, and anything else gives ALTERAR.
			if (situacao.equals("S")) {
				acao = AcaoRol.ENTREGAR;
				estacao = MenuEstacao.ENTREGAR;
				if (parcial) {
					estacao = MenuEstacao.ENTREGA_PARCIAL;
					acao = AcaoRol.ENTREGAR_PARCIALMENTE;
				}
			} else if (situacao.equals("E")) {
				acao = AcaoRol.ESTOCAR;
				estacao = MenuEstacao.ESTOQUE;
			} else if (situacao.equals("C")) {
				acao = AcaoRol.CANCELAR;
				estacao = MenuEstacao.CANCELAR;
			} else {
				acao = AcaoRol.ALTERAR;
				estacao = MenuEstacao.ALTERAR;
			}

			// filial stays null until the spinner reports a selection. In that case the first
			// branch of the filtered list is used; with no branch left, nothing is looked up.
			if (filial == null) {
				if (filials.isEmpty()) {
					this.dismiss();
					return true;
				}
				filial = filials.get(0);
			}

			if (group.getCheckedRadioButtonId() == R.id.radioRol) {
				// An empty rol number only shows an error toast; the dialog is dismissed anyway
				// below.
				if (!editText.getText().toString().isEmpty()) {
					estocaOuEntregaRol(editText.getText().toString(), filial,
							acao);
				} else {
					Toast.makeText(getContext(),
							context.getString(R.string.errorRolInserido),
							Toast.LENGTH_LONG).show();
				}
			} else {
				// In client mode the typed text is sent as the Nome extra, along with the
				// MenuEstacao and the resolved Filial.
				Intent intent = new Intent(context, ListaClientesActivity.class);
				intent.putExtra("Nome", editText.getText().toString());
				intent.putExtra("MenuEstacao", estacao);
				intent.putExtra("Filial", filial);
				context.startActivity(intent);
			}
			// The dialog closes after every search action, whether or not an activity was started.
			this.dismiss();
			return true;
		}
		return false;

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the title and hint follow the chosen mode; the typed text is left untouched.
		switch (checkedId) {
		case R.id.radioRol:
			setTitle(R.string.titleDialogRol);
			editText.setHint(R.string.hintRol);
			break;
		case R.id.radioCliente:
			setTitle(R.string.titleDialogCliente);
			editText.setHint(R.string.hintCliente);
			break;
		}
	}

	private void estocaOuEntregaRol(String numeroRol, Filial filial,
			AcaoRol acaoRol) {
		// By the time this is called, onEditorAction has made filial non-null, so in practice this
		// guard always passes.
		if (filial != null) {
			Intent intent = new Intent(context, ListaRolsActivity.class);
			intent.putExtra("codigoLoja", filial.getCodigoLoja());
			intent.putExtra("codigoFilial", filial.getCodigoFilial());
			intent.putExtra("isRol", true);
			intent.putExtra("acao", acaoRol);
			intent.putExtra("numRol", numeroRol);
			context.startActivity(intent);
		}
	}
}

/*
 * Takes a rol number or a client name, lets the user pick a branch from a spinner, and opens the
 * matching list screen for the operation given by situacao. The keyboard's search action is the
 * only trigger. onEditorAction maps situacao and parcial to an AcaoRol and MenuEstacao. Depending
 * on the checked radio button, it then starts ListaRolsActivity with the number or
 * ListaClientesActivity with the name, and dismisses the dialog. The spinner listener keeps filial
 * in step with the selected branch.
 */
package br.com.tortavio.dialog;

import android.app.Dialog;
import android.content.Context;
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
import br.com.tortavio.model.Filial;
import br.com.tortavio.view.lancamento.ListaClientesActivity;
import br.com.tortavio.view.lancamento.ListaRolsActivity;
import br.com.tortavio.view.menu.MenuEstacao;

import java.util.ArrayList;

public class RolDialog extends Dialog implements AdapterView.OnItemSelectedListener,
		TextView.OnEditorActionListener, RadioGroup.OnCheckedChangeListener {

	private Context context;
	private ArrayList<Filial> filials;
	private EditText editText;
	private String situacao;
	private Filial filial;
	private RadioGroup group;
	private boolean parcial;

	public RolDialog(Context context, String situacao, boolean parcial) {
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

		// The branch picker is made visible only when there is more than one branch, but the
		// adapter and listener below are set up either way.
		if (filials.size() > 1) {
			spinner.setVisibility(View.VISIBLE);
			txtFilial.setVisibility(View.VISIBLE);
		}

		ArrayList<String> nomes = new ArrayList<String>();
		for (Filial filial : filials) {
			nomes.add(filial.getNome());
		}
		spinner.setAdapter(new SpinnerCustomAdapter(getContext(), nomes));
		spinner.setOnItemSelectedListener(this);
		group.setOnCheckedChangeListener(this);
		editText.setOnEditorActionListener(this);
		// The spinner starts at the first branch; filial is only assigned once the spinner reports
		// the selection through onItemSelected.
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

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Only the search action is handled. Returning false for any other action leaves it to the
		// default editor handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			MenuEstacao estacao;
			AcaoRol acao;
			// "S" gives ENTREGAR, or ENTREGAR_PARCIALMENTE with ENTREGA_PARCIAL when parcial is
			// set. "E" gives ESTOCAR, "C" gives CANCELAR, and any other value falls to ALTERAR.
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

			// If the spinner has not yet reported a selection, the branch comes from
			// FilialDAO.getFirstFilial instead.
			if (filial == null) {
				filial = FilialDAO.getFirstFilial(getContext());
			}

			if (group.getCheckedRadioButtonId() == R.id.radioRol) {
				// An empty rol number only shows an error toast; the dialog is still dismissed
				// below, so the user has to reopen it.
				if (!editText.getText().toString().isEmpty()) {
					estocaOuEntregaRol(editText.getText().toString(), filial,
							acao);
				} else {
					Toast.makeText(getContext(),
							context.getString(R.string.errorRolInserido),
							Toast.LENGTH_LONG).show();
				}
			} else {
				// In client mode the typed text, possibly empty, is sent as the Nome extra
				// together with the MenuEstacao and Filial.
				Intent intent = new Intent(context, ListaClientesActivity.class);
				intent.putExtra("Nome", editText.getText().toString());
				intent.putExtra("MenuEstacao", estacao);
				intent.putExtra("Filial", filial);
				context.startActivity(intent);
			}
			this.dismiss();
			return true;
		}
		return false;

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switching mode changes only the title and hint; any text already typed is kept.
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
		// With a null filial nothing is started, yet the caller still dismisses the dialog
		// afterwards.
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

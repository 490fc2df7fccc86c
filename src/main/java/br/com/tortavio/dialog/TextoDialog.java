/*
 * A DialogFragment that shows one text field inside an AlertDialog and returns the edited text
 * through OnResult. The extras Bundle carries the initial text under TEXTO and an optional input
 * type under INPUT_TYPE. On OK the text is written back into that same Bundle under TEXTO, and the
 * whole Bundle is passed to the callback. Extras, title and callback are saved in
 * onSaveInstanceState and restored in onCreateDialog. The extras must be set, by the constructor
 * or the saved state, before the dialog is built.
 */
package br.com.tortavio.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.tortavio.R;
import br.com.tortavio.interfaces.OnResult;

public class TextoDialog extends DialogFragment {

	public static final String TEXTO = "texto";

	public static final String INPUT_TYPE = "input_type";

	private EditText mEditText;

	private Bundle mExtras;

	private OnResult mResult;

	private String mTitle;

	private InputFilter[] inputFilter;

	/**
	 * When the framework re-creates the fragment with this constructor, the fields are filled from
	 * the saved state in onCreateDialog.
	 */
	public TextoDialog() {
	}

	public TextoDialog(Bundle extras, OnResult result, String title) {
		mExtras = extras;
		mResult = result;
		mTitle = title;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (savedInstanceState != null) {
			mExtras = savedInstanceState.getBundle("EXTRAS");
			mTitle = savedInstanceState.getString("TITLE");
			mResult = (OnResult) savedInstanceState
					.getSerializable("RESULT");
		}

		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_texto,
				new LinearLayout(getActivity()), false);
		builder.setView(view);

		mEditText = view.findViewById(R.id.edtTextoCustom);
		// A positive INPUT_TYPE is applied as is. Zero, which getInt also returns when the key is
		// absent, falls back to plain text.
		if (mExtras.getInt(INPUT_TYPE) > 0) {
			mEditText.setInputType(mExtras.getInt(INPUT_TYPE));
		} else {
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		if (inputFilter != null) {
			mEditText.setFilters(inputFilter);
		}
		mEditText.setText(mExtras.getString(TEXTO));

		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The result reuses the caller's Bundle, so any other keys in it reach the
						// callback unchanged.
						mExtras.putString(TEXTO, mEditText.getText().toString());
						mResult.onResult(mExtras);
					}
				});
		builder.setNegativeButton(R.string.cancelar,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}
				});
		builder.setTitle(mTitle);

		return builder.create();
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);

		// This runs once the dialog exists, so its window can be told to show the keyboard and the
		// field can take focus.
		final Window window = getDialog().getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mEditText.requestFocus();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBundle("EXTRAS", mExtras);
		outState.putString("TITLE", mTitle);
		outState.putSerializable("RESULT", mResult);
		super.onSaveInstanceState(outState);
	}

}

/*
 * Lets the user enter a location code for a Rol and checks it against a web service before storing
 * it on the Rol. The constructor loads the Filial for the Rol's store and branch codes. onCreate
 * then either shows the Rol's existing code or starts a background WsLocalDisponivel lookup, whose
 * answer arrives in this class's own WsInformationEvent methods. The OK button runs
 * WsVerificarLocal and the other button runs WsListaLocaisDisponiveis, each on a new Thread with
 * its own anonymous listener. Both hide OK behind the progress bar until their callback restores
 * it.
 */
package br.com.tortavio.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.interfaces.OnClickItem;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.Local;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.lavanderia.WsListaLocaisDisponiveis;
import br.com.tortavio.ws.lavanderia.WsLocalDisponivel;
import br.com.tortavio.ws.lavanderia.WsVerificarLocal;

import java.util.ArrayList;
import java.util.List;

public class LocalDialog extends Dialog implements WsInformationEvent {

	private Rol mRol;
	private EditText edtLocal;
	private Button btnOk;
	/**
	 * The constructor casts the Context to Activity, so passing a non-Activity Context throws
	 * ClassCastException there. It is used to post callback work back to the UI thread with
	 * runOnUiThread.
	 */
	private Activity mContext;
	private ProgressBar progressBar;
	/**
	 * The branch is resolved once in the constructor and passed to every web service call the
	 * dialog makes.
	 */
	private Filial filial;

	public LocalDialog(Context context, Rol mRol) {
		super(context);
		this.mRol = mRol;
		this.mContext = ((Activity) context);
		// The DAO is closed right after its single lookup, and the loaded Filial is kept for the
		// dialog's lifetime.
		final FilialDAO filialDAO = new FilialDAO(context);
		this.filial = filialDAO.carregar(mRol.getCodigoLoja(),
				mRol.getCodigoFilial());
		filialDAO.close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_local);
		this.edtLocal = findViewById(R.id.edt_local);
		this.btnOk = findViewById(R.id.btn_ok);
		Button btnEscolherOutroLocal = findViewById(R.id.btn_escolher_outro_local);
		this.progressBar = findViewById(R.id.holo_progress);

		final Window window = getWindow();
		if (window != null) {
			// MATCH_PARENT widens the dialog to the screen width, and WRAP_CONTENT keeps its
			// height fitted to the layout.
			final int width = WindowManager.LayoutParams.MATCH_PARENT;
			final int height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setLayout(width, height);
		}

		// Before Lollipop the indeterminate drawable is wrapped, tinted and unwrapped through
		// DrawableCompat, so the tint lands on the bar's own drawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Drawable drawable = DrawableCompat.wrap(progressBar
					.getIndeterminateDrawable());
			DrawableCompat.setTint(drawable,
					ContextCompat.getColor(getContext(), R.color.verde_header));
			progressBar.setIndeterminateDrawable(DrawableCompat
					.unwrap(drawable));
		}

		// A null or empty code starts an automatic lookup of an available location, answered in
		// onResult/onError below. Otherwise the stored code is shown so it can be edited.
		if (mRol.getCodLoc() == null || mRol.getCodLoc().isEmpty()) {
			WsAccess access = new WsAccess();
			access.addOperation(new WsLocalDisponivel(mContext, this, filial));
			new Thread(access).start();
		} else {
			edtLocal.setText(mRol.getCodLoc());
		}

		this.btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				consultar();
			}
		});

		btnEscolherOutroLocal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mostrarListaLocais();
			}
		});
	}

	/**
	 * Trims the typed code and asks WsVerificarLocal whether it is available. A non-empty result
	 * whose first element is Boolean.TRUE saves the code and closes the dialog. Any other first
	 * element shows "unavailable" and keeps the dialog open. An empty result saves the code
	 * anyway, with a warning. An error only warns. local is captured as final, so the callback
	 * saves the text as it was when OK was pressed.
	 */
	private void consultar() {
		final String local = edtLocal.getText().toString().trim();
		WsAccess access = new WsAccess();
		access.addOperation(new WsVerificarLocal(mContext,
				new WsInformationEvent() {
					@Override
					public void onTotalItems(int total) {
					}

					@Override
					public <T> void onResult(List<T> lista) {
						progressBar.setVisibility(View.GONE);
						btnOk.setVisibility(View.VISIBLE);
						ArrayList<T> response = (ArrayList<T>) lista;
						if (response.size() > 0) {
							if (response.get(0) == Boolean.TRUE) {
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mRol.setCodLoc(local);
										dismiss();
										Toast.makeText(mContext, "Adicionado", Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(mContext, "Local Indisponível", Toast.LENGTH_SHORT).show();
									}
								});
							}
						} else {
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mRol.setCodLoc(local);
									dismiss();
									Toast.makeText(
											mContext,
											"Não foi possível verificar se o local está disponível.",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}

					@Override
					public void onError(Exception ex, boolean isFaultException) {
						progressBar.setVisibility(View.GONE);
						btnOk.setVisibility(View.VISIBLE);
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										mContext,
										"Não foi possível verificar se o local está disponível.",
										Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onStatus(String status) {
					}

					@Override
					public void onCurrentItem(int current) {
					}

					@Override
					public void onConnecting(Class<?> current) {
					}
				}, local, filial));
		new Thread(access).start();
		// The progress bar replaces OK until a callback restores it, so the check cannot be sent
		// again while one is pending.
		progressBar.setVisibility(View.VISIBLE);
		btnOk.setVisibility(View.GONE);
	}

	/**
	 * Fetches the branch's available locations. A non-empty list opens a picker, an empty list
	 * only restores OK, and an error shows a connection alert.
	 */
	private void mostrarListaLocais() {
		final WsAccess access = new WsAccess();
		access.addOperation(new WsListaLocaisDisponiveis(mContext, filial,
				new WsInformationEvent() {

					@Override
					public void onTotalItems(int total) {
					}

					@Override
					public <T> void onResult(List<T> lista) {
						final ArrayList<Local> locais = (ArrayList<Local>) lista;
						if (locais.size() > 0) {
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.GONE);
									btnOk.setVisibility(View.VISIBLE);
									showListDialog(locais);
								}
							});
						} else {
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.GONE);
									btnOk.setVisibility(View.VISIBLE);
								}
							});
						}
					}

					@Override
					public void onError(Exception ex, boolean isFaultException) {
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								btnOk.setVisibility(View.VISIBLE);
								showAlertDialog();
							}
						});
					}

					@Override
					public void onStatus(String status) {
					}

					@Override
					public void onCurrentItem(int current) {
					}

					@Override
					public void onConnecting(Class<?> current) {
					}
				}));
		new Thread(access).start();

		progressBar.setVisibility(View.VISIBLE);
		btnOk.setVisibility(View.GONE);
	}

	/**
	 * Picking an entry only fills the text field with its code; the user still presses OK to
	 * verify and save it.
	 */
	private void showListDialog(final ArrayList<Local> locals) {
		new ListLocalDialog(mContext, locals, new OnClickItem() {

			@Override
			public void onClickItem(int position) {
				Local local = locals.get(position);
				edtLocal.setText(local.getCodigo());
			}
		}).show();
	}

	private void showAlertDialog() {
		// The positive button has a null listener, so OK just closes the alert.
		new AlertDialog.Builder(mContext).setTitle(R.string.erro)
				.setMessage(R.string.erro_conectar_servidor)
				.setPositiveButton(R.string.ok, null).show();
	}

	@Override
	public void onTotalItems(int total) {
	}

	@Override
	public <T> void onResult(List<T> lista) {
		ArrayList<T> list = (ArrayList<T>) lista;
		if (list.size() > 0) {
			edtLocal.setText(((Local) list.get(0)).getCodigo().trim());
		}
	}

	@Override
	public void onError(Exception ex, boolean isFaultException) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(
						mContext,
						"Não foi possível localizar um local disponível. Por favor informe um local",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onStatus(String status) {
	}

	@Override
	public void onCurrentItem(int current) {
	}

	@Override
	public void onConnecting(Class<?> current) {
	}

}

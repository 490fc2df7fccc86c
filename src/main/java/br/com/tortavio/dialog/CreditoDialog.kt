/*
 * Shows a dialog that records a credit for the customer given to the constructor, using an amount,
 * a payment form chosen from the locally stored list and an optional expiry date. The constructor
 * must set cliente and the DAO before onCreate, because onCreate reads the lazy payment-form list
 * and then closes the DAO. The spinner, the installments dialog, the date picker and the checkbox
 * each fill in forma, parcelas, the amount field or credito. On OK the input is checked and
 * montaNota builds the Nota and Credito. They are then sent to the web service on a background
 * thread when there is no delegate, or handed to the delegate.
 */
package br.com.tortavio.dialog

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.Toast

import br.com.tortavio.R
import br.com.tortavio.dao.FormaPagamentoDAO
import br.com.tortavio.interfaces.CreditoDelegate
import br.com.tortavio.interfaces.FormaPagamentoDelegate
import br.com.tortavio.model.Cliente
import br.com.tortavio.model.FormaPagamento
import br.com.tortavio.model.lavanderia.Credito
import br.com.tortavio.model.lavanderia.Nota
import br.com.tortavio.ws.WsAccess
import br.com.tortavio.ws.WsInformationEvent
import br.com.tortavio.ws.lancamento.CadastrarCredito

import kotlinx.android.synthetic.main.dialog_credito.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CreditoDialog : Dialog, AdapterView.OnItemSelectedListener, View.OnClickListener, WsInformationEvent {

    /**
     * Kept as an Activity because it builds the spinner adapter, the child dialogs, the web
     * service operation and the error toast.
     */
    private val context: Activity
    private lateinit var dao: FormaPagamentoDAO
    /**
     * Evaluated on first use in onCreate, so the query runs once before the DAO is closed. It
     * depends on cliente already being set.
     */
    private val formas: ArrayList<FormaPagamento> by lazy { dao.listar(cliente.codigoLoja, cliente.codigoFilial) }
    private lateinit var cliente: Cliente
    private val nota: Nota by lazy { Nota() }
    /**
     * Created from the customer's store, branch and code. Its value and expiry are filled later by
     * the installments callback, the date picker and montaNota.
     */
    private val credito : Credito by lazy { Credito(cliente.codigoLoja, cliente.codigoFilial, cliente.codigo) }
    private var forma : FormaPagamento? = null
    /**
     * Mirrors the checkbox. It controls whether the date field is visible and whether montaNota
     * clears dataValidade.
     */
    private var verval = false
    /**
     * Stays 0 unless an installments callback sets it. It is only passed on in the delegate path.
     */
    private var parcelas = 0
    /**
     * Chooses the save mode: null sends the credit to the web service, and non-null hands it back
     * and closes.
     */
    private var delegate: CreditoDelegate? = null

    constructor(context: Activity, cliente: Cliente) : super(context) {
        this.context = context
        this.cliente = cliente
        dao = FormaPagamentoDAO(context)
    }

    constructor(context: Activity, cliente: Cliente, delegate: CreditoDelegate) : this(context, cliente) {
        this.delegate = delegate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_credito)

        // Descriptions keep the order of formas, so a spinner position indexes formas directly in
        // onItemSelected.
        val list = formas.map { it.descricao }

        // Safe to close here because formas is now cached and will not query again.
        dao.close()

        spinner_fpg.adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, list)
        spinner_fpg.onItemSelectedListener = this

        if (list.isNotEmpty()) {
            spinner_fpg.setSelection(0)
        }

        edt_data_validade.setOnClickListener(this)
        btn_ok.setOnClickListener(this)
        btn_cancelar.setOnClickListener(this)

        check_ver_val.setOnCheckedChangeListener{_, b ->
            verval = b
            verificaCheckbox()
        }

        // Runs once at start so the date field begins hidden, since verval starts false.
        verificaCheckbox()

    }

    private fun verificaCheckbox() {
        edt_data_validade.visibility = if (verval) View.VISIBLE else View.GONE
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        forma = formas[position]

        // Installment forms open ParcelasDialog. Its callback stores the value on the credit,
        // keeps the installment count and writes the value into the amount field that validation
        // later reads.
        if (forma!!.isParcelamento) {
            val dialog = ParcelasDialog(context, forma!!, 0.00,
                    object : FormaPagamentoDelegate {
                        override fun onDelegate(valor: Double, parcelas: Int) {
                            credito.valorCredito = valor
                            this@CreditoDialog.parcelas = parcelas
                            edt_valor.setText(valor.toString())
                        }
                    })

            dialog.show()
        }

        dao.close()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.edt_data_validade -> showDateDialog()
            R.id.btn_cancelar -> dismiss()
            R.id.btn_ok -> cadastrarCredito()
        }

    }

    private fun cadastrarCredito() {
        if (validaValores()) {
            if (delegate == null) {
                montaNota()
                val access = WsAccess()
                // The dialog passes itself as the event listener, so failures come back to
                // onError.
                val ws = CadastrarCredito(context, this, nota, credito)
                val thread = Thread(access)
                // The operation is queued before the thread starts, so it is in place when
                // WsAccess runs.
                access.addOperation(ws)
                thread.start()

                // The buttons stay hidden while the request runs. In this class only onError shows
                // them again.
                btn_cancelar.visibility = View.GONE
                btn_ok.visibility = View.GONE
                progress.visibility = View.VISIBLE
            } else {
                // With no form selected, nothing is saved and the dialog stays open.
                val formaSelecionada = forma ?: return
                montaNota()
                delegate?.onSave(credito, formaSelecionada, parcelas)
                dismiss()
            }
        }
    }

    /**
     * Unparseable text counts as 0.0. For example "abc" gives 0.0 and "-5" gives -5.0, and both
     * get the zero-value error. Both checks set their errors before returning, so the amount and
     * the date can be flagged together.
     */
    private fun validaValores(): Boolean {
        val valor = try {
            edt_valor.text.toString().toDouble()
        } catch (e: Exception) {
            0.00
        }

        if (valor <= 0) {
            edt_valor.error = "O valor do crédito não pode ser zero."
        }

        // A date is required only when the box is ticked, and only the date picker sets
        // dataValidade.
        if (check_ver_val.isChecked && credito.dataValidade == null) {
            edt_data_validade.error = "Informe uma data de validade"
        }

        return valor > 0 && !(check_ver_val.isChecked && credito.dataValidade == null)

    }

    /**
     * The amount is parsed again from the field, which works because validaValores accepted it
     * first. That value replaces any valorCredito set by the installments callback.
     */
    private fun montaNota() {
        nota.apply {
            codigoLoja = this@CreditoDialog.cliente.codigoLoja
            codigoFilial = this@CreditoDialog.cliente.codigoFilial
            cliente = this@CreditoDialog.cliente.codigo
            dataEmissao = Date()
            gerPor = "NOV"
            origem = "WEB"
            numero = 0
            valorNota = edt_valor.text.toString().toDouble()
            valorBase = valorNota
            tipo = "C"

            // The entry from addParcela carries the selected form code and the full note value.
            val comp = addParcela()
            comp.setFormaPagamento(forma?.codigo)
            comp.valor = valorNota

            credito.apply {
                dataCredito = Date()
                valorCredito = valorNota

                // A date picked before the box was unticked is dropped here, so it is never sent.
                if (!verval) {
                    dataValidade = null
                }
            }
        }
    }

    private fun showDateDialog() {
        // The picker opens on today's date. Only year, month and day are replaced, so the stored
        // date keeps the current time of day.
        val pedido = Calendar.getInstance()
        val dialog = DatePickerDialog(context, object: DatePickerDialog.OnDateSetListener {
            override fun onDateSet(p0: DatePicker?, year: Int, month: Int, day: Int) {
                pedido.set(Calendar.YEAR, year)
                // The picker's month is zero-based like Calendar.MONTH, so it is set without
                // adjustment.
                pedido.set(Calendar.MONTH, month)
                pedido.set(Calendar.DAY_OF_MONTH, day)
                credito.dataValidade = pedido.time
                val dtFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                edt_data_validade.setText(dtFormat.format(pedido.getTime()))
            }

        }, pedido.get(Calendar.YEAR), pedido.get(Calendar.MONTH), pedido.get(Calendar.DAY_OF_MONTH))

        dialog.show()

    }

    /**
     * Progress and result callbacks from the web service are not used by this dialog.
     */
    override fun onConnecting(operation: Class<*>) {

    }

    override fun <T : Any?> onResult(lista: List<T>) {

    }

    /**
     * Undoes the hiding done in cadastrarCredito so the user can try again. The retry flag is
     * ignored.
     */
    override fun onError(e: java.lang.Exception, retry: Boolean) {
        progress.visibility = View.GONE
        btn_cancelar.visibility = View.VISIBLE
        btn_ok.visibility = View.VISIBLE
        Toast.makeText(context, "Não foi possível cadastrar o crédito.", Toast.LENGTH_LONG).show()
    }

    override fun onCurrentItem(current: Int) {

    }

    override fun onTotalItems(count: Int) {
    }

    override fun onStatus(message: String) {
    }


}

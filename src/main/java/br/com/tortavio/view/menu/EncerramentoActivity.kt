/*
 * Lets the user choose a branch, optionally a seller, and either one whole day or a start and end
 * date-time, then asks a web service for a cash-closing summary and opens InformacoesActivity with
 * it. The selected dates, branch, seller and the two switch flags live in fields that the picker
 * dialogs, spinner listeners and switch listeners update and that geraFechamentoCaixa reads when
 * the button is pressed. Choosing a branch reloads the seller spinner, and the button is enabled
 * only once a branch is set. The request runs on its own thread while a progress overlay is shown,
 * and every callback hides that overlay.
 */
package br.com.tortavio.view.menu

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SwitchCompat
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import br.com.tortavio.R
import br.com.tortavio.dao.FilialDAO
import br.com.tortavio.dao.VendedorDAO
import br.com.tortavio.extensions.endOfDay
import br.com.tortavio.extensions.setTime
import br.com.tortavio.extensions.startOfDay
import br.com.tortavio.misc.OpcaoLancto
import br.com.tortavio.model.Filial
import br.com.tortavio.model.Vendedor
import br.com.tortavio.model.lavanderia.FechamentoDeCaixa
import br.com.tortavio.util.DateUtil
import br.com.tortavio.util.GlobalVariables
import br.com.tortavio.ws.WsAccess
import br.com.tortavio.ws.WsInformationEvent
import br.com.tortavio.ws.lavanderia.WsRequisitaFechamentoCaixa
import br.com.tortavio.ws.lavanderia.WsRequisitaFechamentoCaixaVendedor

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Listens for focus changes so the date fields can open their picker on focus as well as on click.
 */
class EncerramentoActivity : AppCompatActivity(), View.OnFocusChangeListener {

    private lateinit var data: Date
    private lateinit var dataInicial: Date
    private lateinit var dataFinal: Date

    private var filial: Filial? = null

    private var filtroVendedor = false
    private var vendedor: Vendedor? = null

    private var diaTodo = true

    private val fullPattern = "dd/MM/yyyy HH:mm"
    private val outputPattern = "yyyy-MM-dd HH:mm:ss"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_encerramento)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        title = getString(R.string.encerramento)
        // The flags start from whatever state the switches have in the layout; the listeners below
        // keep them in step afterwards.
        diaTodo = findViewById<SwitchCompat>(R.id.switch_button).isChecked
        filtroVendedor = findViewById<SwitchCompat>(R.id.switch_button_vendedor).isChecked

        val brasil = Locale("pt", "BR")
        data = Date()
        dataInicial = Date()
        dataFinal = Date()
        // All three fields start at the current moment: the whole-day field shows only the day,
        // while the range fields also show hours and minutes.
        findViewById<EditText>(R.id.dataEncerramento).setText(SimpleDateFormat("dd/MM/yyyy", brasil).format(data))
        findViewById<EditText>(R.id.data_inicial).setText(SimpleDateFormat(fullPattern, brasil).format(data))
        findViewById<EditText>(R.id.data_final).setText(SimpleDateFormat(fullPattern, brasil).format(data))

        // configuraSpinner runs before the null check at the end of this method because it sets
        // filial to the first branch when any branch exists.
        configuraSpinner()
        verificaSwitch()

        findViewById<EditText>(R.id.dataEncerramento).setOnClickListener { view -> criaDatepikerDialog(view) }
        findViewById<EditText>(R.id.data_inicial).setOnClickListener { view -> criaDatepikerDialog(view) }
        findViewById<EditText>(R.id.data_final).setOnClickListener { view -> criaDatepikerDialog(view) }
        findViewById<Button>(R.id.btVisualizar).setOnClickListener { geraFechamentoCaixa() }

        findViewById<SwitchCompat>(R.id.switch_button).setOnCheckedChangeListener { _, ativo ->
            diaTodo = ativo
            verificaSwitch()
        }

        findViewById<SwitchCompat>(R.id.switch_button_vendedor).setOnCheckedChangeListener { _, ativo ->
            filtroVendedor = ativo
            verificaSwitchVendedor()
        }

        // Only stays disabled when configuraSpinner found no branch or skipped the default
        // selection; habilitaBotao re-enables it later.
        if (filial == null) {
            findViewById<Button>(R.id.btVisualizar).isEnabled = false
            findViewById<Button>(R.id.btVisualizar).setBackgroundColor(ContextCompat.getColor(this, R.color.blue_disabled))
        }
        findViewById<TextView>(R.id.vendedor_titulo).text = GlobalVariables.vendedor
        // The label is the string resource followed by a space and GlobalVariables.vendedor.
        findViewById<TextView>(R.id.textView7).text = getString(R.string.selecione_o_vendedor) + " " + GlobalVariables.vendedor
    }

    /**
     * Exactly one date group is visible: the single day when diaTodo is true, otherwise the start
     * and end fields with their labels.
     */
    private fun verificaSwitch() {
        findViewById<EditText>(R.id.dataEncerramento).visibility = if (diaTodo) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.txt_data_encerramento).visibility = if (diaTodo) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.txt_data_inicial).visibility = if (diaTodo) View.GONE else View.VISIBLE
        findViewById<EditText>(R.id.data_inicial).visibility = if (diaTodo) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.txt_data_final).visibility = if (diaTodo) View.GONE else View.VISIBLE
        findViewById<EditText>(R.id.data_final).visibility = if (diaTodo) View.GONE else View.VISIBLE
    }

    private fun verificaSwitchVendedor() {
        findViewById<TextView>(R.id.textView7).visibility = if (filtroVendedor) View.VISIBLE else View.GONE
        findViewById<Spinner>(R.id.spinnerVendedor).visibility = if (filtroVendedor) View.VISIBLE else View.GONE
    }

    /**
     * Loads the branches from the local database, closing the DAO before the list is used, and
     * fills the branch spinner. An empty list shows a toast and leaves filial null and the
     * listener unset.
     */
    private fun configuraSpinner() {
        val context = this@EncerramentoActivity
        val dao = FilialDAO(context)
        val filiais = dao.listar()
        dao.close()
        if (filiais.isEmpty()) {
            Toast.makeText(context, getString(R.string.msg_nenhuma_filial_encontrada), Toast.LENGTH_SHORT).show()
            return
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // The names keep the order of filiais, so a spinner position indexes straight back into
        // that list in the listener.
        val list = (filiais.map { filial: Filial? -> filial?.nome }).toList()
        val adapter = ArrayAdapter(context,
                android.R.layout.simple_spinner_dropdown_item, list)
        spinner.adapter = adapter
        // Preselects the first branch so the button is usable without touching the spinner. The
        // listener is attached only afterwards, so the seller list is filled through
        // onItemSelected and not from here.
        if (!spinner.isSelected) {
            findViewById<Spinner>(R.id.spinner).setSelection(0)
            filial = filiais[0]
            habilitaBotao()
        }
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                filial = filiais[position]
                habilitaBotao()
                configuraSpinnerVendedor()

                // Re-enabled after every reload, including when the seller list came back empty.
                findViewById<Spinner>(R.id.spinnerVendedor).isEnabled = true
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    /**
     * Lists the sellers of the current branch by its store and branch codes. The spinner stays
     * disabled while it reloads; the branch listener turns it back on.
     */
    private fun configuraSpinnerVendedor() {
        val spinner = findViewById<Spinner>(R.id.spinnerVendedor)
        spinner.isEnabled = false

        val context = this@EncerramentoActivity
        val dao = VendedorDAO(context)

        val vendedores = dao.listar(filial?.codigoLoja, filial?.codigoFilial, null)
        dao.close()
        // With no sellers the adapter, listener and vendedor are cleared, so a seller from the
        // previously chosen branch cannot be sent.
        if (vendedores.isEmpty()) {
            spinner.onItemSelectedListener = null
            spinner.adapter = null
            vendedor = null
            Toast.makeText(context, getString(R.string.msg_nenhuma_filial_encontrada), Toast.LENGTH_SHORT).show()
            return
        }

        // Each label reads "name (code)" and keeps the order of vendedores, so a position maps
        // back to the same seller.
        val adapter = ArrayAdapter(context,
                android.R.layout.simple_spinner_dropdown_item,
                vendedores.map { vendedor: Vendedor? -> String.format("%s (%s)", vendedor?.nome, vendedor?.codigo) }.toList())
        spinner.adapter = adapter

        // This tests the branch spinner, not the seller spinner; when it passes, the first seller
        // becomes the default.
        if (!findViewById<Spinner>(R.id.spinner).isSelected) {
            findViewById<Spinner>(R.id.spinnerVendedor).setSelection(0)
            vendedor = vendedores[0]
            habilitaBotao()
        }

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                vendedor = vendedores[position]
                habilitaBotao()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    private fun habilitaBotao() {
        findViewById<Button>(R.id.btVisualizar).isEnabled = true
        findViewById<Button>(R.id.btVisualizar).setBackgroundColor(ContextCompat.getColor(this, R.color.primary))
    }

    /**
     * Opens the picker only when one of the three date fields gains focus; losing focus and any
     * other view are ignored.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus && (v == findViewById<EditText>(R.id.dataEncerramento) || v == findViewById<EditText>(R.id.data_inicial) ||
                        v == findViewById<EditText>(R.id.data_final))) {
            criaDatepikerDialog(v)
        }
    }

    /**
     * The picker always opens on today's date, not on the date already in the field. The view
     * passed in decides which field receives the choice: the start and end fields go on to a time
     * picker, while the whole-day field keeps only the day.
     */
    private fun criaDatepikerDialog(v: View) {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        val dpd = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
            c.set(selectedYear, selectedMonth, selectedDay)
            if (v == findViewById<EditText>(R.id.data_inicial)) {
                dataInicial = c.time
                findViewById<EditText>(R.id.data_inicial).setText(SimpleDateFormat(fullPattern, Locale("pt-BR")).format(dataInicial))
                createTimePickerDialog(v)
            } else if (v == findViewById<EditText>(R.id.data_final)) {
                dataFinal = c.time
                findViewById<EditText>(R.id.data_final).setText(SimpleDateFormat(fullPattern, Locale("pt-BR")).format(dataFinal))
                createTimePickerDialog(v)
            } else {
                data = c.time
                val format = SimpleDateFormat("dd/MM/yyyy", Locale("pt-BR"))
                findViewById<EditText>(R.id.dataEncerramento).setText(format.format(data))
            }
        }, year, month, day)
        dpd.show()
    }

    /**
     * Replaces the hour and minute of the range date picked just before and sets seconds to zero.
     * Any view other than the start field is treated as the end field.
     */
    private fun createTimePickerDialog(v: View) {
        val onTimeSetListener = TimePickerDialog.OnTimeSetListener {
            _, hourOfDay, minute ->
            val calendar = Calendar.getInstance()
            if (v == findViewById<EditText>(R.id.data_inicial)) {
                calendar.time = this.dataInicial
                this.dataInicial = calendar.setTime(hourOfDay, minute, 0).time
                findViewById<EditText>(R.id.data_inicial).setText(SimpleDateFormat(fullPattern, Locale("pt-BR")).format(this.dataInicial))
            } else {
                calendar.time = this.dataFinal
                this.dataFinal = calendar.setTime(hourOfDay, minute, 0).time
                findViewById<EditText>(R.id.data_final).setText(SimpleDateFormat(fullPattern, Locale("pt-BR")).format(this.dataFinal))
            }
        }

        val c = Calendar.getInstance()
        // The dialog opens at the current time in 24-hour mode, whatever time the field already
        // holds.
        val timePickerDialog = TimePickerDialog(this, onTimeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true)
        timePickerDialog.show()
    }

    /**
     * Returns true for every item, so all menu items count as handled, but only home navigates
     * back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    /**
     * Builds the period strings and starts a web-service request in the background, either for the
     * whole branch or filtered by the chosen seller. Results, errors and status messages return
     * through a WsInformationEvent.
     */
    private fun geraFechamentoCaixa() {
        val context = this@EncerramentoActivity

        // The non-null assertion relies on the button being enabled only after filial is set. The
        // request is refused with a dialog when OpcaoLancto.imprimeValores reports that printing
        // values is off for this store and branch.
        if (!OpcaoLancto.imprimeValores(context, filial!!.codigoLoja, filial!!.codigoFilial)) {
            createDialog("Opção desabilitada, para habilitar " +
                    "entre em contato com a Equipe Soluções.")
            return
        }

        // Both ends become strings in outputPattern, so a time of 14:05 picked in the dialog
        // reaches the service as 14:05:00.
        var inicio = DateUtil.toShortDate(dataInicial, outputPattern)
        var fim = DateUtil.toShortDate(dataFinal, outputPattern)
        // With "dia todo" the period covers the whole selected day
        if (diaTodo) {
            // The whole-day date's startOfDay and endOfDay values replace the start and end
            // fields, which are ignored in this mode.
            inicio = DateUtil.toShortDate(data.startOfDay, outputPattern)
            fim = DateUtil.toShortDate(data.endOfDay, outputPattern)
        }

        // The placeholder lets the callbacks refer to consultaThread before the real thread
        // exists. A Kotlin lambda or object captures the local var itself, not its value, so
        // onError interrupts the thread started below.
        var consultaThread = Thread()

        if (!filtroVendedor) {
            val evento = object : WsInformationEvent {
                override fun onConnecting(operacao: Class<*>) {}
                override fun onTotalItems(total: Int) {}
                override fun onCurrentItem(proximo: Int) {}

                override fun <T> onResult(lista: List<T>) {
                    escondeProgress()
                    // Only the first element of the result is used; it is passed on as a
                    // Serializable extra together with the same period strings that were sent.
                    val caixa = lista[0] as FechamentoDeCaixa
                    val intent = Intent()
                    intent.putExtra("caixa", caixa as Serializable)
                    intent.putExtra("dataInicial", inicio)
                    intent.putExtra("dataFinal", fim)
                    intent.setClass(this@EncerramentoActivity, InformacoesActivity::class.java)
                    startActivity(intent)
                }

                override fun onError(e: Exception, tentarNovamente: Boolean) {
                    escondeProgress()
                    consultaThread.interrupt()
                    createDialog(resources.getString(R.string.errorSincronizar) + e.localizedMessage)
                }

                override fun onStatus(msg: String) {
                    escondeProgress()
                    val builder = AlertDialog.Builder(this@EncerramentoActivity)
                    builder.setMessage(msg)
                    builder.show()
                }
            }

            val info = WsRequisitaFechamentoCaixa(this@EncerramentoActivity, evento, filial, inicio, fim)

            val acesso = WsAccess()
            acesso.addOperation(info)
            // The thread runs the WsAccess holding the one queued operation; the overlay is shown
            // right after start and hidden again by whichever callback fires.
            consultaThread = Thread(acesso)
            consultaThread.start()
            mostraProgress()
        } else {
            val evento = object : WsInformationEvent {
                override fun onConnecting(operacao: Class<*>) {}
                override fun onTotalItems(total: Int) {}
                override fun onCurrentItem(proximo: Int) {}

                override fun <T> onResult(lista: List<T>) {
                    escondeProgress()
                    val caixa = lista[0] as FechamentoDeCaixa
                    val intent = Intent()
                    intent.putExtra("caixa", caixa as Serializable)
                    intent.putExtra("dataInicial", inicio)
                    intent.putExtra("dataFinal", fim)
                    // Carries the seller label in the same "name (code)" form as the seller
                    // spinner.
                    intent.putExtra("vendedor", String.format("%s (%s)", vendedor?.nome, vendedor?.codigo))
                    intent.setClass(this@EncerramentoActivity, InformacoesActivity::class.java)
                    startActivity(intent)
                }

                override fun onError(e: Exception, tentarNovamente: Boolean) {
                    escondeProgress()
                    consultaThread.interrupt()
                    createDialog(resources.getString(R.string.errorSincronizar) + e.localizedMessage)
                }

                override fun onStatus(msg: String) {
                    escondeProgress()
                    val builder = AlertDialog.Builder(this@EncerramentoActivity)
                    builder.setMessage(msg)
                    builder.show()
                }
            }

            // The seller code is the only extra argument compared with the branch-wide request.
            val info = WsRequisitaFechamentoCaixaVendedor(this@EncerramentoActivity, evento, filial, inicio, fim, if (filtroVendedor) vendedor?.codigo else "")

            val acesso = WsAccess()
            acesso.addOperation(info)
            consultaThread = Thread(acesso)
            consultaThread.start()
            mostraProgress()
        }
    }

    /**
     * Hides the progress overlay and clears the dimmed background that mostraProgress applied,
     * since resource 0 removes the background.
     */
    private fun escondeProgress() {
        findViewById<RelativeLayout>(R.id.form).visibility = View.GONE
        findViewById<LinearLayout>(R.id.content).setBackgroundResource(0)
    }

    private fun mostraProgress() {
        findViewById<RelativeLayout>(R.id.form).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.content).setBackgroundResource(R.drawable.background_black_30)
    }

    /**
     * Shows an error dialog with a single OK button that just closes it. It is skipped while the
     * activity is finishing, because a dialog needs a live window to attach to.
     */
    private fun createDialog(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.titleDialogRolNaoEncontrado)
        builder.setMessage(msg)
        builder.setPositiveButton(R.string.ok, null)
        if (!this.isFinishing) {
            builder.show()
        }
    }
}

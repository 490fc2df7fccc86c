/*
 * Shows delivery forecasts for one filial and date. On creation it fills a spinner with filial
 * names from FilialDAO, selects the first filial and loads its forecast list. Choosing another
 * spinner entry or another date in the calendar dialog updates filial or data and loads again.
 * loadData and geraPrevisaoEntrega both call WsPrevisaoEntregas on a background thread and return
 * to the UI thread to hide the progress overlay. loadData then fills the RecyclerView, while
 * geraPrevisaoEntrega opens InformacoesActivity with the result. Neither does anything while
 * filial is null.
 */
package br.com.tortavio.view.menu

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.Spinner
import br.com.tortavio.R
import br.com.tortavio.adapter.RolEntregaAdapter
import br.com.tortavio.dao.FilialDAO
import br.com.tortavio.extensions.toYearMonthDayFormat
import br.com.tortavio.model.Filial
import br.com.tortavio.ws.lavanderia.WsPrevisaoEntregas
import java.util.Calendar
import java.util.Date

class PrevisaoEntregaActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {

    /**
     * Set to the first filial in onCreate; onItemSelected later replaces
     * it with the filial chosen in the spinner.
     */
    private var filial: Filial? = null
    /**
     * Starts at the moment the activity is created and is changed only by the date dialog; both
     * requests read it when they build the WsPrevisaoEntregas call.
     */
    var data: Date = Date()
    private val outputPattern = "yyyy-MM-dd HH:mm:ss"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_previsao_entrega)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Unlike the spinner and date dialog, which refresh the list in place, this button sends
        // the current forecast to the details screen.
        findViewById<ImageButton>(R.id.btn_action_send_print).setOnClickListener {
            geraPrevisaoEntrega()
        }

        val actionBar = supportActionBar
        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)

        }

        title = getString(R.string.previsao_entregas)

        val dao = FilialDAO(this)
        val filiais = dao.listar()
        // Spinner positions follow the order of listar(), and onItemSelected turns a position back
        // into a filial by calling listar() again.
        val itens = filiais.map { it.nome }
        dao.close()

        val spinnerArrayAdapter = ArrayAdapter(this, R.layout.item_textview_white, itens)
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_checkedtextview_white)
        findViewById<Spinner>(R.id.spin_filiais).adapter = spinnerArrayAdapter
        findViewById<Spinner>(R.id.spin_filiais).onItemSelectedListener = this
        filial = FilialDAO.getFirstFilial(this)
        // Loads for the first filial; the spinner also reports its initial
        // selection after layout, which loads again through onItemSelected.
        loadData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_previsao_entrega, menu)

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The up arrow behaves like the back key, and the calendar item opens the date dialog; the
     * superclass result is returned in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.menu_data -> {
                showCalendar()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val dao = FilialDAO(this)
        // The position indexes a freshly loaded list, so this assumes it has the same order and
        // size as the list the spinner was filled from.
        filial = dao.listar()[position]
        dao.close()

        loadData()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Falls back to the first filial without reloading, so the list keeps what it last showed.
        filial = FilialDAO.getFirstFilial(this)
    }

    private fun geraPrevisaoEntrega() {
        filial?.let { mFilial ->
            findViewById<RelativeLayout>(R.id.progress).visibility = View.VISIBLE
            // The service call runs off the main thread, and the result comes back through
            // runOnUiThread because views may only be changed on the UI thread.
            Thread {
                val previsao = WsPrevisaoEntregas(mFilial, data.toYearMonthDayFormat()).invoke()
                runOnUiThread {
                    findViewById<RelativeLayout>(R.id.progress).visibility = View.GONE
                    // A null result only hides the progress overlay, and no screen is opened.
                    previsao?.let {
                        Intent().apply {
                            putExtra("previsao_entrega", it)
                            // Sends the same formatted date that was used for the request.
                            putExtra("data_prev", this@PrevisaoEntregaActivity.data.toYearMonthDayFormat())
                            setClass(this@PrevisaoEntregaActivity, InformacoesActivity::class.java)
                            startActivity(this)
                        }
                    }
                }
            }.start()

        }
    }

    private fun loadData() {
        filial?.let { mFilial ->
            findViewById<RelativeLayout>(R.id.progress).visibility = View.VISIBLE
            Thread {
                val previsao = WsPrevisaoEntregas(
                    mFilial,
                    data.toYearMonthDayFormat()
                ).invoke()
                runOnUiThread {
                    findViewById<RelativeLayout>(R.id.progress).visibility = View.GONE
                    // A null result leaves the previous adapter in place, so the list keeps
                    // showing the last data that loaded.
                    previsao?.let {
                        findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
                            LinearLayoutManager(this)
                        findViewById<RecyclerView>(R.id.recyclerview).adapter =
                            RolEntregaAdapter(
                                this,
                                it
                            )
                    }
                }
            }.start()

        }
    }

    private fun showCalendar() {
        val calendario = Calendar.getInstance()
        // The dialog opens on the date currently in data.
        calendario.time = data

        DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                calendario.apply {
                    set(Calendar.YEAR,year)
                    set(Calendar.MONTH,monthOfYear)
                    set(Calendar.DAY_OF_MONTH,dayOfMonth)
                }
                // Only year, month and day are replaced, so the time of day from the earlier data
                // is kept. The picker's month is zero-based like Calendar.MONTH, so picking 5
                // March gives monthOfYear 2.
                data = calendario.time
                // Reloads the list for the current filial with the new date.
                loadData()
            },
            calendario.get(Calendar.YEAR),
            calendario.get(Calendar.MONTH),
            calendario.get(Calendar.DAY_OF_MONTH)
        )
            .show()
    }
}

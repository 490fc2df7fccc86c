/*
 * Shows a client's credits, taken from the launching intent's "cliente" and "lista" extras, in a
 * list whose row popup menus lead to details, due-date editing or a cancel prompt, and a floating
 * button opens a dialog for adding a credit. Editing opens a date dialog whose confirm listener
 * queues an AtualizarDataVencimentoCredito operation for that credit on a WsAccess run on a new
 * thread. The web-service callbacks close that same dialog through the shared dialog field, and an
 * error is reported in an alert on the UI thread.
 */
package br.com.tortavio.view.lancamento

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View

import br.com.tortavio.R
import br.com.tortavio.adapter.lcto.CreditoAdapter
import br.com.tortavio.dialog.AtualizaDataCreditoDialog
import br.com.tortavio.dialog.CreditoDialog
import br.com.tortavio.dialog.DetalhesCreditoDialog
import br.com.tortavio.interfaces.OnPopUpMenuItemClickDelegate
import br.com.tortavio.model.Cliente
import br.com.tortavio.model.lavanderia.Credito
import br.com.tortavio.ws.WsAccess
import br.com.tortavio.ws.WsInformationEvent
import br.com.tortavio.ws.lancamento.AtualizarDataVencimentoCredito

class ListaCreditosActivity : AppCompatActivity(), View.OnClickListener, OnPopUpMenuItemClickDelegate {


    /**
     * Both fields are filled in onCreate from intent extras before any row menu or button callback
     * can run.
     */
    private var cliente : Cliente ? = null
    private var lista : ArrayList<Credito>? = null
    /**
     * Held in a field so the web-service callbacks in atualizarCredito can close the dialog that
     * editar opened.
     */
    var dialog : AtualizaDataCreditoDialog ? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_creditos)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        setTitle(getString(R.string.credito_cliente))


        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(this)

        val bundle = intent.extras

        // A missing "cliente" extra makes this non-null cast throw, so the activity never runs
        // with no client.
        this.cliente = bundle.get("cliente") as Cliente

        // The cast is unchecked, so the element type is not verified here.
        this.lista = bundle.get("lista") as ArrayList<Credito>

        if (lista != null){

            val recyclerViewReports = findViewById<RecyclerView>(R.id.recyclerview)

            // The activity is passed as the popup-menu delegate, so each row's menu choice comes
            // back through onClick(position, item).
            recyclerViewReports.adapter = CreditoAdapter(this, lista!!, this)

        }


        findViewById<FloatingActionButton>(R.id.btn_add).setOnClickListener(this)

    }

    /**
     * Position indexes into lista, the list given to the adapter; menu ids other than these three
     * are ignored.
     */
    override fun onClick(position: Int, item : MenuItem) {

        when(item.itemId){
            R.id.menu_detalhes -> {
                detalhes(position)
            }
            R.id.menu_editar -> {
                editar(position)
            }
            R.id.menu_cancelar -> {
                cancelar(position)
            }

        }

    }

    private fun editar(position: Int){

        var credito : Credito ? = null

        if (this.lista != null){
            credito = this.lista!!.get(position)
        }

        if (credito != null) {

            // Only a credit whose verificaValidade equals "S" has a due date to change; any other
            // value, null included, shows the message instead.
            if (credito.verificaValidade == "S") {

                // The listener captures this credito, so confirming updates the credit that was
                // chosen when the menu opened.
                this.dialog = AtualizaDataCreditoDialog(this, credito, object : View.OnClickListener {

                    override fun onClick(v: View?) {

                        atualizarCredito(credito)

                    }
                })

                this.dialog?.show()

            } else{

                AlertDialog.Builder(this)
                        .setMessage("Não é possível editar pois não há vencimento nesse crédito")
                        .setPositiveButton(R.string.ok, { dialog, _ ->
                            dialog.dismiss()
                        })
                        .show()

            }

        }


    }

    private fun detalhes(position: Int){

        var credito : Credito ? = null

        if (this.lista != null){
            credito = this.lista!!.get(position)
        }

        if (credito != null) {

            DetalhesCreditoDialog.getInstance(credito).show(supportFragmentManager, null)

        }

    }

    private fun cancelar(position: Int){

        if (this.lista != null){
            val credito = this.lista!!.get(position)


        }

        AlertDialog.Builder(this)
                .setTitle(R.string.atencao)
                .setMessage(R.string.msg_cancelar_credito)
                .setPositiveButton(R.string.ok, { _, _ ->

                })
                .setNegativeButton(R.string.cancelar, null)
                .show()

    }

    /**
     * The callbacks below run on the thread started at the end of this method, so any UI work in
     * them goes through runOnUiThread.
     */
    private fun atualizarCredito(credito: Credito){

        val conn = WsAccess()
        conn.addOperation(AtualizarDataVencimentoCredito(this, object : WsInformationEvent{

            override fun <T : Any?> onResult(list: List<T>) {
                this@ListaCreditosActivity.dialog?.dismiss()

                this@ListaCreditosActivity.runOnUiThread{

                }
            }

            override fun onConnecting(operation: Class<*>) {

            }

            override fun onStatus(message: String) {

            }

            override fun onCurrentItem(current: Int) {

            }

            override fun onTotalItems(count: Int) {

            }

            override fun onError(e: Exception, retry: Boolean) {
                this@ListaCreditosActivity.dialog?.dismiss()

                // The alert must be built and shown on the UI thread; the log uses the exception's
                // message, or its toString when the message is null.
                this@ListaCreditosActivity.runOnUiThread{
                    AlertDialog.Builder(this@ListaCreditosActivity)
                            .setMessage("Não foi possivel atualizar o crédito")
                            .setPositiveButton(R.string.ok, { dialog, _ ->
                                dialog.dismiss()
                            })
                            .show()
                    Log.e("Atualização de Crédito", e.message ?: e.toString())
                }
            }

        }, credito))

        Thread(conn).start()

    }

    /**
     * Returns true for every item, so all menu selections count as handled; only the home arrow
     * acts, going back.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        val id = item?.itemId
        if (id != null) {
            if (id == android.R.id.home) {
                onBackPressed()
            }
        }
        return true
    }

    /**
     * A null view or any id other than btn_add is ignored.
     */
    override fun onClick(v: View?) {

        val id = v?.id
        if (id != null) {
            if (id == R.id.btn_add) {
                adicionarCredito()

            }
        }

    }

    /**
     * Does nothing without a client; setCancelable(false) stops back press or an outside tap from
     * closing the dialog, leaving only its own controls.
     */
    fun adicionarCredito(){
        if (this.cliente != null){
            val dialog = CreditoDialog(this, this.cliente!!)
            dialog.setCancelable(false)

            dialog.show()
        }

    }
}

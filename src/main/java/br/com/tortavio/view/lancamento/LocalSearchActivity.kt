/*
 * Lets the user search a branch's locations through the web service and hands the chosen one back
 * to the calling activity. Every query, whether from the toolbar SearchView or from a search
 * intent, starts a WsBuscarLocal request on a new thread. A sequence counter drops replies from
 * any request older than the latest. listarLocais toggles the spinner, the list and the empty
 * message. A tap on a row returns RESULT_OK with "descricao" and "local" extras and finishes.
 */
package br.com.tortavio.view.lancamento

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.TextView

import br.com.tortavio.R
import br.com.tortavio.dialog.ListLocalDialog
import br.com.tortavio.model.Filial
import br.com.tortavio.model.lavanderia.Local
import br.com.tortavio.ws.WsAccess
import br.com.tortavio.ws.WsInformationEvent
import br.com.tortavio.ws.lavanderia.WsBuscarLocal

class LocalSearchActivity : AppCompatActivity() {

    private var filial : Filial? = null
    private var adapter : ListLocalDialog.ListAdapter? = null
    /**
     * Raised on the UI thread for each search and compared in the callbacks: with searches "a"
     * then "ab", the counter becomes 1 then 2, so if "a" replies last its 1 differs from 2 and is
     * dropped.
     */
    private var ultimaBusca = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_busca_local)


        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        }

        val extras = intent.extras

        // The cast throws if the "filial" extra is missing.
        filial = extras.getSerializable("filial") as Filial

        // An empty list hides the spinner and shows the no-location message until a search
        // returns.
        val locais = ArrayList<Local>()
        listarLocais(locais)

        // When the activity is started by a search intent, its "query" extra is searched at once.
        if (Intent.ACTION_SEARCH == intent.action) {

            val query = intent.getStringExtra("query")

            if (query != null){
                buscarLocais(query)

            }

        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.menu_search, menu)

        // Associate searchable configuration with the SearchView
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager

        // If the item or its action view is absent, searchView stays null and no listener is
        // attached.
        val searchView = (menu?.findItem(R.id.search)?.actionView as SearchView?)

        // Links the widget to this activity's searchable configuration through its component name.
        searchView?.setSearchableInfo(searchManager
                .getSearchableInfo(componentName))

        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener{

            // Every text change starts a new request on its own thread. Only the newest request's
            // result replaces the list.
            override fun onQueryTextChange(newText: String?): Boolean {

                if (newText != null) {
                    buscarLocais(newText)
                }

                return true

            }

            // Returning true marks the submit as handled, so the SearchView does not also launch
            // its default search intent.
            override fun onQueryTextSubmit(query: String?): Boolean {

                if (query != null) {
                    buscarLocais(query)
                }

                return true

            }

        } )


        return true
    }

    private fun buscarLocais(query: String){

        if (filial != null){

            // Spinner is shown and both list and message hidden until a callback calls
            // listarLocais.
            findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
            findViewById<ListView>(R.id.list_locais).visibility = View.GONE
            findViewById<TextView>(R.id.msg_sem_local_disponivel).visibility = View.GONE

            // Captured per request so its callbacks can tell whether a newer search has started
            // since.
            val busca = ++ultimaBusca
            val wsAccess = WsAccess()

            wsAccess.addOperation(WsBuscarLocal(this, object : WsInformationEvent{

                override fun onTotalItems(total: Int) {

                }

                // The unchecked cast relies on WsBuscarLocal delivering an ArrayList of Local.
                override fun <T : Any?> onResult(list: MutableList<T>?) {

                    runOnUiThread{
                        @Suppress("UNCHECKED_CAST")
                        if (busca == ultimaBusca) listarLocais(list as ArrayList<Local>)

                    }

                }

                override fun onCurrentItem(current: Int) {

                }

                override fun onConnecting(ofClass: Class<*>?) {

                }

                override fun onStatus(statusMessage: String?) {

                }

                // A failure on the newest request shows the empty message, so the spinner does not
                // stay visible.
                override fun onError(exception: Exception?, testConnection: Boolean) {
                    runOnUiThread{
                        if (busca == ultimaBusca) listarLocais(ArrayList())

                    }

                }

            }, filial!!, query))


            Thread(wsAccess).start()

        }

    }

    /**
     * Runs on the UI thread, from onCreate and from the search callbacks; every non-empty result
     * gets a new adapter.
     */
    fun listarLocais(locais : ArrayList<Local>){

        findViewById<ProgressBar>(R.id.loading).visibility = View.GONE

        if (locais.isEmpty()){
            findViewById<ListView>(R.id.list_locais).visibility = View.GONE
            findViewById<TextView>(R.id.msg_sem_local_disponivel).visibility = View.VISIBLE

        } else {
            adapter = ListLocalDialog.ListAdapter(this, locais)

            findViewById<ListView>(R.id.list_locais).adapter = this.adapter

            // The listener captures this call's locais, so position maps into the same list the
            // adapter displays.
            findViewById<ListView>(R.id.list_locais).onItemClickListener = AdapterView.OnItemClickListener(function = { _, _, position, _ ->

                val local = locais[position]

                val intent = Intent()
                intent.putExtra("descricao", local.descricao)
                intent.putExtra("local", local.codigo)
                setResult(Activity.RESULT_OK, intent)
                finish()

            })

            findViewById<ListView>(R.id.list_locais).visibility = View.VISIBLE
            findViewById<TextView>(R.id.msg_sem_local_disponivel).visibility = View.GONE

        }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when(item?.itemId){
            android.R.id.home -> {
                onBackPressed()
            }
        }

        // After handling the home arrow, the return value is left to the superclass.
        return super.onOptionsItemSelected(item)
    }
}

/*
 * Shows the packages a customer can buy and records the purchase of one of them. The package list
 * comes from a web service call on a background thread, and a second background task's result is
 * saved through PacotesDAO. Tapping a package opens FormaPagamentoActivity for a result. A
 * successful payment adds a Nota to the Rol, adds the package as an item, and animates the summary
 * button. That button sends the Rol, customer and chosen package to CheckoutActivity and closes
 * this screen.
 */
package br.com.tortavio.view.pacote

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast

import br.com.tortavio.R
import br.com.tortavio.dao.FormaPagamentoDAO
import br.com.tortavio.dao.lavanderia.PacotesDAO
import br.com.tortavio.dao.lavanderia.ProdutoDAO
import br.com.tortavio.misc.SysPrefs
import br.com.tortavio.model.Cliente
import br.com.tortavio.model.lavanderia.Item
import br.com.tortavio.model.lavanderia.Nota
import br.com.tortavio.model.lavanderia.Pacote
import br.com.tortavio.model.lavanderia.Rol
import br.com.tortavio.view.lancamento.CheckoutActivity
import br.com.tortavio.view.lancamento.FormaPagamentoActivity
import br.com.tortavio.view.lancamento.LancamentoActivity
import br.com.tortavio.adapter.pacote.ListaPacotesAdapter
import br.com.tortavio.ws.WsAccess
import br.com.tortavio.ws.WsInformationEvent
import br.com.tortavio.ws.pacotes.WsBuscarPacotesCompra

import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutionException

import org.ksoap2.serialization.SoapObject

class ListaPacotesActivity : AppCompatActivity(){


    lateinit var listViewPacotes : ListView
    /**
     * The last package tapped in the list. onActivityResult, onModelSelected and the summary
     * button all read it, so it must be set before the payment screen returns.
     */
    var pacote : Pacote = Pacote()
    var pacotes : ArrayList<Pacote> = ArrayList()
    var cliente : Cliente = Cliente()

    lateinit var mRol: Rol
    /**
     * Marks mRol as already filled, from saved state or the intent, so that onCreate does not
     * build a fresh Rol over it.
     */
    var carregado: Boolean = false


    lateinit var btnResumo: FloatingActionButton
    /**
     * Written from the background thread started in onCreate, never from the UI thread.
     */
    var temPacote: SoapObject? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_pacotes)

        btnResumo = findViewById<View>(android.R.id.button3) as FloatingActionButton
        btnResumo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val i = Intent()
                // REORDER_TO_FRONT brings an existing CheckoutActivity forward instead of stacking
                // a new one. finish() then takes this list off the back stack.
                i.setClass(this@ListaPacotesActivity, CheckoutActivity::class.java)
                i.putExtra("rol", mRol)
                i.putExtra("comprarPacoteSomente", true)
                i.putExtra("cli", cliente)
                i.putExtra("pac", pacote)
                i.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(i)
                finish()
            }
        })

        listViewPacotes = findViewById<ListView>(R.id.lista_pacotes)

        // The customer must be read before buscaPacotes and the task below, because both pass its
        // store, branch and code to their remote calls.
        if(intent.getSerializableExtra("cliente") != null){
            cliente = intent.getSerializableExtra("cliente") as Cliente
        }

        pacotes = buscaPacotes()

        // The task is given the customer's store, branch and code. Its result is only read by
        // waiting on it in the thread below.
        val pacoteTask = LancamentoActivity().PacoteTask(this)
        val pacoteExec = pacoteTask.execute(cliente.codigoLoja,cliente.codigoFilial, cliente.codigo)
        Thread(Runnable {
            try {
                // get() waits for the task's result on a separate thread. If the task fails or the
                // wait is interrupted, temPacote stays null and nothing is saved below.
                temPacote = pacoteExec.get() as SoapObject?
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            if (temPacote != null) {
                val dao = PacotesDAO(this)
                dao.salvarPacotesDisponiveis(temPacote)
                dao.close()
            }
        }).start()



        listViewPacotes.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapter: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // mRol is lateinit but is always assigned later in onCreate, so it is set before
                // any tap can reach this loop.
                pacote = adapter!!.getAdapter().getItem(i) as Pacote
                /// intent() com a nova tela para Pagamento



                for (item in mRol.itens) {
                    if (verificaPacotesIguais(item.pacote, pacote)) {
                        // A duration of 0 equals Toast.LENGTH_SHORT.
                        Toast.makeText(this@ListaPacotesActivity, "Não é possível adicionar dois pacotes iguais a compra!", 0).show()
                        return
                    }
                }
                var intent = Intent(this@ListaPacotesActivity, FormaPagamentoActivity::class.java)
                intent.putExtra("codigoloja", pacote.codigoLoja)
                intent.putExtra("codigofilial", pacote.codigoFilial)
                intent.putExtra("pacote", pacote)
                intent.putExtra("cliente", cliente)
                intent.putExtra("pct", true)
                // The payment screen's answer is handled in onActivityResult, which checks the
                // "comprou" extra rather than the request code.
                startActivityForResult(intent, 1)
            }
        })



        // Restoring runs first, so a "rol" extra in the intent below replaces a restored Rol.
        // Example: a fresh launch with no "rol" extra leaves carregado false, so a new Rol is
        // built with gerPor "NOV" and origem "WEB". It has no items, so the summary button is
        // hidden.
        restoreData(savedInstanceState)

        val intent = intent
        val params = intent.extras
        if (params != null && params.getSerializable("rol") != null) {
            mRol = params.getSerializable("rol") as Rol
            carregado = true
        }
        if (!carregado) {
            mRol = Rol()
            carregado = true
            mRol.gerPor = "NOV"
            mRol.origem = "WEB"
            val prefs = SysPrefs(this)
            mRol.numOs = prefs.nextRol
            mRol.seq = prefs.nextSeqPacote
            mRol.codigoFilial = cliente.codigoFilial
            mRol.codigoLoja = cliente.codigoLoja
        }
        if (mRol.itens.size > 0) {
            btnResumo.show()
        } else {
            btnResumo.hide()
        }
    }

    /**
     * Two packages count as equal when store, branch and codPacote all match. Price, description
     * and the other fields are ignored.
     */
    fun verificaPacotesIguais(pacote_1 : Pacote , pacote_2 : Pacote ) = pacote_1.codigoLoja == pacote_2.codigoLoja && pacote_1.codigoFilial == pacote_2.codigoFilial && pacote_1.codPacote == pacote_2.codPacote


    /**
     * The bundle is cleared first, so only "mRol" and "cliente" are stored before super adds its
     * own view state. restoreData reads "mRol" back under the same key.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        if (outState != null) {
            outState!!.clear()
        }
        if (outState != null) {
            outState!!.putSerializable("mRol", mRol)
        }
        if (outState != null) {
            outState!!.putSerializable("cliente", cliente)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // This local variable shadows the field, so the customer field keeps whatever onCreate
        // set.
        val cliente: Cliente? = savedInstanceState?.getSerializable("cliente") as Cliente
        println(cliente?.codigo)

        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * On recreation this takes mRol from the key written by onSaveInstanceState. It sets carregado
     * so that onCreate keeps that Rol unless the intent brings its own.
     */
    private fun restoreData(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            mRol = savedInstanceState!!.getSerializable("mRol") as Rol
            carregado = true
            savedInstanceState!!.getInt("mEtapaAtual", -1)

        }
    }

    private fun pacoteInvalido() {
        val alert = AlertDialog.Builder(this)
        alert.setTitle("Pacote existente")
        alert.setMessage("Este pacote já está em Vigor para o cliente específico")
        alert.setPositiveButton("Ok", DialogInterface.OnClickListener { dialog, which -> })
        alert.show()
    }

    private fun validaPacote(pacote: Pacote, codCli: String): Boolean {
        var ret = true
        val dao = PacotesDAO(applicationContext)
        val pac = dao.listar(pacote.codigoLoja, pacote.codigoFilial, codCli, pacote.codPacote)
        if (pac!!.size > 0) {
            ret = false
        }
        dao.close()
        return ret
    }
    
    private fun geraPacotesMock() : ArrayList<Pacote>{
        val pacotesMock : ArrayList<Pacote> = ArrayList()

        var pacote : Pacote = Pacote()
        pacote.codigoLoja="M000000001"
        pacote.codigoFilial="01400"
        pacote.valorTotalPacote=140f
        pacote.descricao= "Pacote 1"
        pacote.codigo="000023"
        pacotesMock.add(pacote)

        pacote = Pacote()
        pacote.codigoLoja="M000000001"
        pacote.codigoFilial="01400"
        pacote.valorTotalPacote=150f
        pacote.descricao= "Pacote 2"
        pacote.codigo="000023"
        pacotesMock.add(pacote)

        pacote = Pacote()
        pacote.codigoLoja="M000000001"
        pacote.codigoFilial="01400"
        pacote.valorTotalPacote=120f
        pacote.descricao= "Pacote 3"
        pacote.codigo="000023"
        pacotesMock.add(pacote)

        pacote = Pacote()
        pacote.codigoLoja="M000000001"
        pacote.codigoFilial="01400"
        pacote.valorTotalPacote=110f
        pacote.descricao= "Pacote 4"
        pacote.codigo="000023"
        pacotesMock.add(pacote)

        pacote = Pacote()
        pacote.codigoLoja="M000000001"
        pacote.codigoFilial="01400"
        pacote.valorTotalPacote=160f
        pacote.descricao= "Pacote 5"
        pacote.codigo="000023"
        pacotesMock.add(pacote)

        return pacotesMock

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // If the payment screen returns no data, comprou is null, the comparison is false, and
        // nothing changes.
        val comprou = data?.getBooleanExtra("comprou", false)

        if (comprou == true) {
            val nota = Nota(pacote)

            val tipo_pagamento = data!!.getStringExtra("formapagamento")
            val valor = data!!.getDoubleExtra("valor", 0.0)
            val parcelas = data?.getIntExtra("parcelas", 0)
            val utilizouCredito = data.getBooleanExtra("utilizadoCredito", false)
            // A payment installment is added only for a positive value. With a value of 0 the Nota
            // is not attached, but the package is still added to the Rol by onModelSelected.
            if (valor > 0) {
                val compPagamento = nota.addParcela()
                compPagamento!!.setFormaPagamento(tipo_pagamento)
                val dao = FormaPagamentoDAO(applicationContext)
                compPagamento!!.valor = valor
                val fp = dao.carregar(pacote.codigoLoja, pacote.codigoFilial,
                        tipo_pagamento)
                // The installment count is kept only when the loaded payment method allows
                // installments. For example, valor 140.0 with parcelas 3 on such a method gives
                // one installment of 140.0 with qtdParcelas 3.
                if (fp!!.isParcelamento) {
                    compPagamento!!.qtdParcelas = parcelas!!
                }
                if (utilizouCredito) {
                    // "A" is stored in the installment's credito when the payment screen reports
                    // that credit was used.
                    compPagamento!!.credito = "A"
                }
                // The base value is calculated only after the installment is filled in, so it
                // includes that installment.
                nota.valorBase = nota.calculaValor()
                nota.codigoFilial = pacote.codigoFilial
                nota.cliente = cliente.codigo
                mRol.setNotaAdiantamento(nota)
            }
            animateCesta()
            onModelSelected()
        }
    }

    override fun onBackPressed() {
        val alert = AlertDialog.Builder(this)
        alert.setTitle(R.string.cancelarcomprapacote)
        alert.setMessage(R.string.cancelarcomprapacote_mensagem)
        // A null listener on "não" just dismisses the dialog. Only "sim" reaches the default back
        // handling, which leaves the screen.
        alert.setNegativeButton(R.string.nao, null)
        alert.setPositiveButton(R.string.sim, object : DialogInterface.OnClickListener {

            override fun onClick(di: DialogInterface?, i: Int) {
                // This calls the superclass method directly, which avoids re-entering this
                // override and opening the dialog again.
                super@ListaPacotesActivity.onBackPressed()
            }
        })
        alert.show()
    }

    private fun onModelSelected() {
        // The Rol header is rewritten from the chosen package, so its store and branch become the
        // package's rather than the customer's. numOs and seq are read from SysPrefs again each
        // time this runs.
        mRol.gerPor = "NOV"
        mRol.origem = "WEB"
        mRol.codigoFilial = pacote.codigoFilial
        val prefs = SysPrefs(this)
        mRol.numOs = prefs.nextRol
        mRol.seq = prefs.nextSeqPacote
        mRol.codPacote = pacote.codPacote
        mRol.codigoLoja = pacote.codigoLoja
        mRol.codigoFilial = pacote.codigoFilial
        mRol.setCliente(cliente.codigo)
        val pdao = ProdutoDAO(this)
        // The price table code is looked up from the package code, store and branch through
        // ProdutoDAO.
        mRol.codTab = pdao.getCodTab(pacote.codPacote, pacote.codigoLoja, pacote.codigoFilial)
        pdao.close()
        mRol.valorTotal = pacote.valorTotalPacote.toDouble()
        mRol.tabelaPreco = ""
        mRol.contemPacote(true)
        // The package becomes a single item with quantity 1 and an empty product code.
        val item = Item()
        item.pacote = pacote
        item.quantidade = 1
        item.codigoFilial = pacote.codigoFilial
        item.codigoLoja = pacote.codigoLoja
        item.setProduto("")
        mRol.addItem(item)
        // Leva a contagem de peças do pacote para o Rol
        val pacdao = PacotesDAO(this)
        mRol.qtdPecaGruPro = pacdao.getQtdPecaGruPro(pacote.codPacote)
        pacdao.close()
        mRol.dataVencimentoPacote = pacote.vencimento
        // The package takes the Rol's sequence number, linking the item back to this Rol.
        pacote.seq = mRol.seq
        mRol.saldoLancado = pacote.saldoLancado
        mRol.gruPro = pacote.gruPro
        mRol.prazoEntrega = "0"
        exibeToastCesta()
    }

    private fun exibeToastCesta() {
        val toast = Toast(this)
        // Inflating against a throwaway LinearLayout with attachToRoot false lets the layout's
        // parameters resolve without attaching the view anywhere.
        val view = LayoutInflater.from(this).inflate(R.layout.toast_cesta, LinearLayout(this), false)
        toast.view = view
        toast.duration = Toast.LENGTH_SHORT
        toast.show()
    }

    fun animateCesta() {
        btnResumo.show()
        val animation = AnimationSet(false)
        // The pivot arguments are absolute pixels, so the scale from 1.5 down to 1 over 1000 ms is
        // anchored at the button's bottom-right corner.
        val sAnimation = ScaleAnimation(1.5f, 1f, 1.5f, 1f, btnResumo.width.toFloat(), btnResumo.height.toFloat())
        sAnimation.duration = 1000
        sAnimation.repeatMode = Animation.REVERSE
        animation.addAnimation(sAnimation)
        // The rotation swings between -8 and 8 degrees around the button's centre every 100 ms and
        // repeats forever, so something else has to stop it.
        val rAnimation = RotateAnimation(-8f, 8f, Math.round((btnResumo.width / 2).toFloat()).toFloat(), Math.round((btnResumo.height / 2).toFloat()).toFloat())
        rAnimation.duration = 100
        rAnimation.repeatCount = Animation.INFINITE
        rAnimation.repeatMode = Animation.REVERSE
        animation.addAnimation(rAnimation)
        btnResumo.setBackgroundResource(R.drawable.button_cesta_background_move)
        btnResumo.startAnimation(animation)
        // The stop is scheduled 1500 ms from now, after the 1000 ms scale has finished.
        val cal = Calendar.getInstance()
        cal.add(Calendar.MILLISECOND, 1500)
        val timer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread, so the view changes are posted to the
                // UI thread.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        btnResumo.setBackgroundResource(R.drawable.button_cesta_background)
                        btnResumo.clearAnimation()
                    }
                })
                // Cancelling the one-shot timer ends its background thread.
                timer.cancel()
            }
        }
        timer.schedule(task, cal.time)
    }



    fun buscaPacotes(): ArrayList<Pacote> {

        // The call below runs on its own thread, so this method returns this newly created list
        // right away. The screen's list comes from onResult, which sets the adapter itself.
        var pacotes : ArrayList<Pacote> = ArrayList<Pacote>()

        var access : WsAccess = WsAccess()
        access.addOperation(WsBuscarPacotesCompra(this, object : WsInformationEvent{
            override fun onTotalItems(count: Int) {

            }

            override fun <T : Any?> onResult(lista: MutableList<T>?) {
                // WsInformationEvent callbacks arrive on the worker thread, so every view change
                // goes through runOnUiThread.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // The cast assumes the service delivers an ArrayList of Pacote. An empty
                        // list shows a message instead of an adapter.
                        pacotes = lista as ArrayList<Pacote>
                        if (pacotes.size != 0) {
                            listViewPacotes.adapter = ListaPacotesAdapter(applicationContext, pacotes)
                        } else {
                            Toast.makeText(this@ListaPacotesActivity, "Não foram encontrados pacotes diponíveis para compra para esse cliente.", Toast.LENGTH_LONG).show()
                        }

                        }
                })
            }

            override fun onConnecting(operation: Class<*>?) {

            }

            override fun onCurrentItem(current: Int) {

            }

            // Any failure shows a single message, whatever the value of retry.
            override fun onError(e: Exception?, retry: Boolean) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        Toast.makeText(this@ListaPacotesActivity, "Não foi possível buscar os pacotes", Toast.LENGTH_LONG).show()
                    }
                })
            }

            override fun onStatus(message: String?) {
            }

        }, cliente.codigoLoja, cliente.codigoFilial, cliente.codigo))

        // WsAccess is run as a Runnable on a new thread, so the remote call does not block the UI
        // thread.
        val thread : Thread = Thread(access)
        thread.start()

        return pacotes
    }



}

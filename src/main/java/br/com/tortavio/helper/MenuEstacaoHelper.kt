/*
 * Builds the station menu and handles taps on its entries. Each tap opens the matching screen or
 * dialog, then logs a Firebase SELECT_CONTENT event whose ITEM_ID names the chosen entry.
 * LANCAMENTO starts an activity for result. ESTOQUE, ENTREGAR and ENTREGA_PARCIAL open RolDialog
 * with different code and flag arguments. CANCELAR and ALTERAR open RolDialogNovoMobilav. DELIVERY
 * and PAGAMENTO pick a Filial, asking through a dialog when there are several, and open
 * ListaClientesActivity with the menu entry and the branch as extras.
 */
package br.com.tortavio.helper

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import br.com.tortavio.adapter.MenuEstacaoAdapter
import br.com.tortavio.dao.FilialDAO
import br.com.tortavio.dialog.RolDialog
import br.com.tortavio.dialog.RolDialogNovoMobilav
import br.com.tortavio.model.Filial
import br.com.tortavio.view.lancamento.LancamentoActivity
import br.com.tortavio.view.lancamento.ListaClientesActivity
import br.com.tortavio.view.menu.MenuEstacao

import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Collections

/**
 * Receives adapter taps; the Activity it holds hosts every dialog and every activity it starts.
 */
class MenuEstacaoHelper (private val activity: Activity): MenuEstacaoAdapter.OnTouchActionListener {
   private val analytics = FirebaseAnalytics.getInstance(activity)

   /**
    * Returns every MenuEstacao constant in declaration order except PACOTE.
    */
   fun geraMenuEstacao(): List<MenuEstacao> {
      val menuEstacaoList = mutableListOf<MenuEstacao>()
      Collections.addAll(menuEstacaoList, *MenuEstacao.values())
      menuEstacaoList.remove(MenuEstacao.PACOTE)
      return menuEstacaoList
   }

   /**
    * The branch list is read once and the DAO closed before dispatching. The Bundle gets
    * CONTENT_TYPE first and an ITEM_ID from the chosen branch.
    */
   override fun onTouch(item: MenuEstacao?) {
      val bundle = Bundle()
      bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "menu_estacao")
      val filialDAO = FilialDAO(activity)
      val filiais = filialDAO.listar()
      filialDAO.close()
      val dialogHelper = DialogHelper()
      // A null item or PACOTE falls to the else branch, so the event is logged with only
      // CONTENT_TYPE set.
      when (item) {
         MenuEstacao.LANCAMENTO -> {
            val intent = Intent()
            intent.setClass(activity, LancamentoActivity::class.java)
            activity.startActivityForResult(intent, LancamentoActivity.REQUEST_CODE)
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "lancamento")
         }
         MenuEstacao.ESTOQUE -> {
            val rolDialog =
               RolDialog(
                  activity,
                  "E",
                  false
               )
            // Showing a dialog on an activity that is finishing can fail with a bad window token,
            // so the show is skipped there.
            if (!activity.isFinishing) rolDialog.show()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "estoque")
         }
         MenuEstacao.ENTREGAR -> {
            val rolDialog =
               RolDialog(
                  activity,
                  "S",
                  false
               )
            if (!activity.isFinishing) rolDialog.show()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "entregar")
         }
         MenuEstacao.ENTREGA_PARCIAL -> {
            val rolDialog =
               RolDialog(
                  activity,
                  "S",
                  true
               )
            if (!activity.isFinishing) rolDialog.show()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "entrega_parcial")
         }
         MenuEstacao.DELIVERY -> {
            // With several branches, which is used as an index into filiais, so this relies on the
            // dialog listing branches in the same order. The else path needs at least one branch
            // to exist.
            if (filiais.size > 1) dialogHelper.createFilialDialog(activity) { dialog, which ->
               val filial = filiais[which]
               irParaListaClientes(filial, MenuEstacao.DELIVERY)
               dialog.dismiss()
            } else
               irParaListaClientes(filialDAO.listar()[0], MenuEstacao.DELIVERY)
            // ITEM_ID is set as soon as the dialog opens, before any branch is picked, so the
            // event records the menu tap rather than the branch choice.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "delivery")
         }
         MenuEstacao.PAGAMENTO -> {
            if (filiais.size > 1) dialogHelper.createFilialDialog(activity) { dialog, which ->
               val filial = filiais[which]
               irParaListaClientes(filial, MenuEstacao.PAGAMENTO)
               dialog.dismiss()
            } else
               irParaListaClientes(filialDAO.listar()[0], MenuEstacao.PAGAMENTO)
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "pagamento")
         }
         MenuEstacao.CANCELAR -> {
            val dialogMobilav =
               RolDialogNovoMobilav(
                  activity,
                  "C",
                  false
               )
            // The dialog is shown only when isIndisponivel is false, but the event is logged
            // either way.
            if (!activity.isFinishing && !dialogMobilav.isIndisponivel)
               dialogMobilav.show()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "cancelar")
         }
         MenuEstacao.ALTERAR -> {
            val dialogMobilav =
               RolDialogNovoMobilav(
                  activity,
                  "A",
                  false
               )
            if (!activity.isFinishing && !dialogMobilav.isIndisponivel)
               dialogMobilav.show()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "alterar")
         }
         else -> {}
      }
      // Runs for every tap, including unmatched items and dialogs that were not shown.
      analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
   }

   /**
    * Starts ListaClientesActivity without a request code, passing the menu entry and the branch
    * under the keys "MenuEstacao" and "Filial".
    */
   private fun irParaListaClientes(filial: Filial, menu: MenuEstacao) {
      val menuEstacaoIntent =
         Intent(activity, ListaClientesActivity::class.java)
      menuEstacaoIntent.putExtra("MenuEstacao", menu)
      menuEstacaoIntent.putExtra("Filial", filial)
      activity.startActivity(menuEstacaoIntent)
   }
}

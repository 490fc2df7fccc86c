/*
 * Fills a sectioned RolRoteiroAdapter with Rol items. Each rol is grouped under the Roteiro that
 * its client's roteiro field refers to, branch by branch, and a final "Sem Roteiro" section holds
 * rols without a matching Roteiro. popularLista relies on small helpers that each open and close
 * their own DAO, so it repeats client lookups for every check. populateRoteiroAdapter keeps one
 * ClienteDAO and one RoteiroDAO open per branch instead. Both call addSection and then addItem in
 * sequence, so items land under the most recently added section.
 */
package br.com.tortavio.helper

import android.content.Context

import br.com.tortavio.adapter.RolRoteiroAdapter
import br.com.tortavio.dao.ClienteDAO
import br.com.tortavio.dao.FilialDAO
import br.com.tortavio.dao.lavanderia.RoteiroDAO
import br.com.tortavio.model.Filial
import br.com.tortavio.model.lavanderia.Rol
import br.com.tortavio.model.lavanderia.Roteiro

class RoteiroHelper {
    companion object {
        /**
         * Adds a section only for a roteiro that has at least one matching rol, and adds Sem
         * Roteiro only when it is non-empty. Example: rol A's client has route code 5 in the same
         * store and branch as roteiro 5, and rol B's client is not found. The result is section 5
         * holding A, then Sem Roteiro holding B.
         */
        fun popularLista(context: Context, roteiroAdapter: RolRoteiroAdapter, rols: List<Rol>) {
            val filiais = listaFiliais(context)
            // For each rol this calls listarTodos and does one client lookup per roteiro across
            // all branches.
            val rolSemRoteiro = rols.filter { filtraRolsSemRoteiro(context, it) }

            for (filial: Filial in filiais) {
                val roteiros =  listaRoteiroPorFilial(context, filial)
                for (roteiro: Roteiro in roteiros) {
                    // existeRolDoRoteiro and the filter below run the same per-rol client lookups
                    // twice for each roteiro.
                    if (existeRolDoRoteiro(context, roteiro, rols)) {
                        roteiroAdapter.addSection(roteiro)
                        for (rol: Rol in rols.filter { filtraRolPorRoteiro(context, it, roteiro) }) {
                            roteiroAdapter.addItem(rol)
                        }
                    }
                }
            }

            if (rolSemRoteiro.isNotEmpty()) {
                val roteiroEntrega = Roteiro()
                roteiroEntrega.setDescricao("Sem Roteiro")
                roteiroAdapter.addSection(roteiroEntrega)
                for (rol: Rol in rolSemRoteiro) {
                    roteiroAdapter.addItem(rol)
                }
            }
        }

        /**
         * Unlike popularLista, this adds a section for every roteiro even when nothing matches,
         * always adds Sem Roteiro, and skips rols whose client is not found. A rol goes to Sem
         * Roteiro when its client's roteiro code loads no Roteiro.
         */
        fun populateRoteiroAdapter(context: Context, roteiroAdapter: RolRoteiroAdapter, rols: List<Rol>) {
            val filiais = listaFiliais(context)
            val rolSemRoteiro = mutableListOf<Rol>()

            for (filial: Filial in filiais) {
                val roteiroDao = RoteiroDAO(context)
                val roteiros = roteiroDao.listar(filial.codigoLoja, filial.codigoFilial)
                val conDAO = ClienteDAO(context)
                for (roteiro: Roteiro in roteiros) {
                    // The section is added before any rol is checked, so empty sections show up.
                    roteiroAdapter.addSection(roteiro)
                    for (rol: Rol in rols) {
                        if (verificaRolFilial(rol, filial)) {
                            val cliente = conDAO.carregar(rol.codigoLoja, rol.codigoFilial, rol.clienteRaw)
                            if (cliente != null) {
                                val roteiroCliente = roteiroDao.carregar(cliente.codigoLoja, cliente.codigoFilial, cliente.roteiro)
                                if (roteiroCliente != null) {
                                    if (verificaRoteiroClienteRoteiroRol(roteiroCliente, roteiro))
                                        roteiroAdapter.addItem(rol)
                                } else if (!rolSemRoteiro.contains(rol))
                                    rolSemRoteiro.add(rol)
                            }
                        }
                    }
                }
                // With no roteiros the loop above never runs, so this separate pass collects the
                // branch's rols whose client route cannot be loaded.
                if (roteiros.isEmpty()) {
                    for (rol: Rol in rols) {
                        if (verificaRolFilial(rol, filial)) {
                            val cliente = conDAO.carregar(rol.codigoLoja, rol.codigoFilial, rol.clienteRaw)
                            if (cliente != null &&
                                roteiroDao.carregar(cliente.codigoLoja, cliente.codigoFilial, cliente.roteiro) == null &&
                                !rolSemRoteiro.contains(rol))
                                rolSemRoteiro.add(rol)
                        }
                    }
                }
                // Both DAOs are closed at the end of each branch, after both passes have used
                // them.
                conDAO.close()
                roteiroDao.close()
            }

            val roteiroEntrega = Roteiro()
            roteiroEntrega.setDescricao("Sem Roteiro")
            roteiroAdapter.addSection(roteiroEntrega)
            for (rol: Rol in rolSemRoteiro) {
                roteiroAdapter.addItem(rol)
            }
        }

        /**
         * Opens and closes its own FilialDAO, and every helper below does the same with its DAO.
         */
        private fun listaFiliais(context: Context): List<Filial> {
            val filialDAO = FilialDAO(context)
            val filiais = filialDAO.listar()
            filialDAO.close()

            return filiais
        }

        private fun listaRoteiroPorFilial(context: Context, filial: Filial): List<Roteiro> {
            val roteiroDAO = RoteiroDAO(context)
            val roteiros = roteiroDAO.listar(filial.codigoLoja, filial.codigoFilial)
            roteiroDAO.close()

            return roteiros
        }

        /**
         * Client route code, store and branch must all match, so equal route codes in different
         * branches don't collide. A missing client never matches.
         */
        private fun filtraRolPorRoteiro(context: Context, rol: Rol, roteiro: Roteiro): Boolean {
            val clienteDAO = ClienteDAO(context)
            val cliente = clienteDAO.carregar(rol.codigoLoja, rol.codigoFilial, rol.clienteRaw)
            clienteDAO.close()

            return cliente != null &&
                    cliente.roteiro == roteiro.codigo &&
                    cliente.codigoLoja == roteiro.codigoLoja &&
                    cliente.codigoFilial == roteiro.codigoFilial
        }

        /**
         * True when no roteiro in any branch matches, so a rol whose client is not found counts as
         * having no route.
         */
        private fun filtraRolsSemRoteiro(context: Context, rol: Rol): Boolean {
            val roteiroDAO = RoteiroDAO(context)
            val roteiros = roteiroDAO.listarTodos()
            roteiroDAO.close()

            return !roteiros.any { filtraRolPorRoteiro(context, rol, it) }
        }

        private fun existeRolDoRoteiro(context: Context, roteiro: Roteiro, rols: List<Rol>): Boolean =
            rols.any { filtraRolPorRoteiro(context, it, roteiro) }

        /**
         * Store and branch codes must both match.
         */
        private fun verificaRolFilial(rol: Rol, filial: Filial): Boolean =
            (rol.codigoLoja == filial.codigoLoja && rol.codigoFilial == filial.codigoFilial)

        /**
         * Compares code, store and branch instead of object identity, since the two Roteiros come
         * from separate DAO calls.
         */
        private fun verificaRoteiroClienteRoteiroRol(roteiroCliente: Roteiro, roteiro: Roteiro): Boolean =
            (roteiroCliente.codigo == roteiro.codigo &&
                    roteiroCliente.codigoLoja == roteiro.codigoLoja &&
                    roteiroCliente.codigoFilial == roteiro.codigoFilial)
    }
}

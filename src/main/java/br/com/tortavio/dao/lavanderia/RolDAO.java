/*
 * Maps rows of the movcab SQLite table to Rol objects and back, through the db and context
 * inherited from AbstractDAO. Every query ends in preparaRols/preparaRol; with comItens set, each
 * Rol also pulls its items through ItemDAO and one Nota through NotaDAO. Writes go through salvar
 * (a replace of the whole row) or through narrow updates that match on codigoloja, codigofilial,
 * numos, gerpor and origem. Rows with origem PC carry a display order in ordenacao, which
 * alterarOrdem, swapOrdenacao and swap rewrite, each starting from getPendentesLancto. Items,
 * services and notes are saved by separate calls and deleted together in excluir and
 * excluirPorNumRol, and each helper DAO opened here is closed before the method returns.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.Nota;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RolDAO extends AbstractDAO {

    /**
     * Table read and written by every query, update, delete and replace in this class.
     */
    public final String NOME_TABELA = "movcab";

    /**
     * The rest of the class addresses columns by position in this array, so entries must not be
     * reordered or removed. Appending at the end is the only change that keeps every existing
     * index valid.
     */
    public final String[] COLUNAS_TABELA = new String[] {
            "codigoloja",       //0
            "codigofilial",     //1
            "numos",            //2
            "gerpor",           //3
            "origem",           //4
            "codcli",           //5
            "datlan",           //6
            "sitrol",           //7
            "saldo",            //8
            "valtot",           //9
            "codtipent",        //10
            "prefinal",         //11
            "totpecas",         //12
            "descontorol",      //13
            "descontovalor",    //14
            "posicao",          //15
            "datent",           //16
            "datentrol",        //17
            "datentfim",        //18
            "obsrol",           //19
            "codven",           //20
            "codvenent",        //21
            "codpra",           //22
            "codtab",           //23
            "numnot",           //24
            "numnotadi",        //25
            "codusuario",       //26
            "unidade",          //27
            "cancelado",        //28
            "datcanc",          //29
            "motivocanc",       //30
            "codloc",           //31
            "latitude",         //32
            "longitude",        //33
            "dateoperacao",     //34
            "status",           //35
            "numrol",           //36
            "numosandgr",       //37
            "numgr",            //38
            "caminhodevice",    //39
            "caminhoaws",       //40
            "ordenacao",        //41
            "otimizado",        //42
            "pgtvarios",        //43
            "desloc"            //44
    };

    /**
     * Sets up the inherited db and context, which every method here uses.
     */
    public RolDAO(Context context) {
        super(context);
    }

    /**
     * Builds one Rol from the cursor's current row without moving the cursor. Columns are found by
     * name through getColumnIndex, so their order in the query does not matter. With comItens
     * false only the row's own columns are filled; with it true the method also runs one item
     * query and one nota query per row.
     */
    private Rol preparaRol(Cursor cursor, boolean comItens) {
        Rol rol = new Rol();

        rol.setCodigoLoja(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[0])));
        rol.setCodigoFilial(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[1])));
        rol.setNumOs(cursor.getInt(cursor.getColumnIndex(COLUNAS_TABELA[2])));
        rol.setNumRol(cursor.getInt(cursor.getColumnIndex(COLUNAS_TABELA[36])));
        rol.setNumOsGr(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[37])));
        rol.setNumGr(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[38])));
        rol.setGerPor(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[3])));
        rol.setOrigem(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[4])));
        rol.setCliente(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[5])));
        // Date columns hold ISO-8601 text, written by DateUtil.toISO8601 in salvar and cancelar,
        // and are parsed back here.
        rol.setDataLancamento(DateUtil.fromISO8601(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[6]))));
        rol.setSituacao(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[7])));
        rol.setSaldo(cursor.getDouble(cursor.getColumnIndex(COLUNAS_TABELA[8])));
        rol.setValorTotal(cursor.getDouble(cursor.getColumnIndex(COLUNAS_TABELA[9])));
        rol.setTipoEntrada(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[10])));
        rol.setPrecoFinal(cursor.getDouble(cursor.getColumnIndex(COLUNAS_TABELA[11])));
        rol.setTotalPecas(cursor.getInt(cursor.getColumnIndex(COLUNAS_TABELA[12])));
        rol.setDescontoRol(cursor.getDouble(cursor.getColumnIndex(COLUNAS_TABELA[13])));
        rol.setDescontoValor(cursor.getDouble(cursor.getColumnIndex(COLUNAS_TABELA[14])));
        rol.setPosicao(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[15])));
        rol.setDataEntrega(DateUtil.fromISO8601(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[16]))));
        rol.setDataEntregaFim(DateUtil.fromISO8601(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[18]))));
        rol.setDataEntregaRol(DateUtil.fromISO8601(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[17]))));
        rol.setObservacao(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[19])));
        rol.setVendedor(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[20])));
        rol.setVendedorEntrega(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[21])));
        rol.setPrazoEntrega(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[22])));
        // salvar stores codTab followed by "pac" when the price table is "pac", so a row saved
        // that way reads back as, for example, "12pac" when codTab is "12".
        rol.setTabelaPreco(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[23])));
        rol.setNumeroNota(cursor.getInt(cursor.getColumnIndex(COLUNAS_TABELA[24])));
        rol.setNumeroNotaAdiantamento(cursor.getInt(cursor.getColumnIndex(COLUNAS_TABELA[25])));
        rol.setUsuario(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[26])));
        rol.setUnidade(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[27])));
        rol.setCancelado(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[28])));
        rol.setDataCancelado(DateUtil.fromISO8601(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[29]))));
        rol.setMotivoCancelado(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[30])));
        rol.setCodLoc(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[31])));
        rol.setLatitude(cursor.getDouble(cursor.getColumnIndex(COLUNAS_TABELA[32])));
        rol.setLongitude(cursor.getDouble(cursor.getColumnIndex(COLUNAS_TABELA[33])));
        rol.setDataOpercao(DateUtil.fromISO8601(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[34]))));
        rol.setStatus(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[35])));
        rol.setCaminhoDevice(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[39])));
        rol.setCaminhoAWS(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[40])));
        rol.setOrdenacao(cursor.getInt(cursor.getColumnIndex(COLUNAS_TABELA[41])));
        rol.setOtimizado(cursor.getInt(cursor.getColumnIndex(COLUNAS_TABELA[42])));
        rol.setPgtVariosRols(cursor.getInt(cursor.getColumnIndex(COLUNAS_TABELA[43])));
        rol.setDesLoc(cursor.getString(cursor.getColumnIndex(COLUNAS_TABELA[44])));

        if (comItens) {
            ItemDAO dao = new ItemDAO(context);
            // Items are looked up with the row's five key columns plus its price table, so all six
            // must already be set above this point.
            rol.getItens().addAll(dao.Listar(rol.getCodigoLoja(), rol.getCodigoFilial(), rol.getGerPor(), rol.getOrigem(), rol.getNumOs(), rol.getTabelaPreco()));
            dao.close();

            // Copies the header's price table onto each loaded item, overwriting whatever the item
            // query put there.
            for (Item item : rol.getItens()) {
                item.setTabelaPreco(rol.getTabelaPreco());
            }

            NotaDAO notaDAO = new NotaDAO(context);
            Nota nota = notaDAO.Carregar(rol.getCodigoLoja(), rol.getCodigoFilial(), rol.getGerPor(), rol.getOrigem(), String.valueOf(rol.getNumOs()));
            if (nota != null) {
                // A single nota is loaded per row, and isEntrega decides whether it goes into the
                // nota or the advance-nota slot, so a loaded Rol never has both filled from here.
                if (rol.isEntrega()) {
                    rol.setNota(nota);
                } else {
                    rol.setNotaAdiantamento(nota);
                }
            }
            notaDAO.close();
        }

        return rol;
    }

    /**
     * Walks from the cursor's current position to the end, so the caller must call moveToFirst
     * before it. On an empty cursor isAfterLast is already true and the list comes back empty.
     */
    private ArrayList<Rol> preparaRols(Cursor cursor, boolean comItens) {
        ArrayList<Rol> Rols = new ArrayList<Rol>();
        while (!cursor.isAfterLast()) {
            Rols.add(preparaRol(cursor, comItens));
            cursor.moveToNext();
        }
        return Rols;
    }

    /**
     * Rows matching loja, filial, gerpor and origem, in no set order and without items or notes.
     */
    public ArrayList<Rol> Listar(String codigoLoja, String codigoFilial, String GerPor, String origem) {
        Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, COLUNAS_TABELA[0] + " = ? AND " + COLUNAS_TABELA[1] + " = ? AND " + COLUNAS_TABELA[3] + " = ? AND " + COLUNAS_TABELA[4] + " = ?", new String[]{codigoLoja, codigoFilial, GerPor, origem}, null, null, null);
        // Positions the cursor on the first row, where preparaRols starts reading; each query
        // method below follows the same open, moveToFirst, prepare, close sequence.
        cursor.moveToFirst();
        ArrayList<Rol> rols = preparaRols(cursor, false);
        cursor.close();
        return rols;
    }

    /**
     * Rows with origem PC sorted by ordenacao. The list index of each row is what swapOrdenacao
     * takes as from and to, and alterarOrdem, swap and clearOtimizado start from this same list.
     */
    public ArrayList<Rol> getPendentesLancto() {
        Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, COLUNAS_TABELA[4] + " = ?", new String[]{"PC"}, null, null, "ordenacao");
        cursor.moveToFirst();
        ArrayList<Rol> rols = preparaRols(cursor, false);
        cursor.close();
        return rols;
    }

    public List<Rol> getPendentesEnvio() {
        // The IS NULL branch is needed because in SQL a NULL status makes NOT IN evaluate to NULL,
        // which would drop rows that were never given a status.
        String selection = COLUNAS_TABELA[4] + " = ? AND ("+COLUNAS_TABELA[35]+" IS NULL OR "+COLUNAS_TABELA[35]+" NOT IN (?, ?))";
        Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, selection, new String[]{"WEB", "I", "X"}, null, null, null);
        cursor.moveToFirst();
        // These WEB queries load items and notes for every row, costing two extra queries per row.
        ArrayList<Rol> rols = preparaRols(cursor, true);
        cursor.close();
        return rols;
    }

    public List<Rol> getPendentesConfere() {
        // Same WEB origin, but only status X; getPendentesConfereCount counts the same set.
        Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, COLUNAS_TABELA[4] + " = ? AND "+COLUNAS_TABELA[35]+" = ?", new String[]{"WEB", "X"}, null, null, null);
        cursor.moveToFirst();
        ArrayList<Rol> rols = preparaRols(cursor, true);
        cursor.close();
        return rols;
    }

    public List<Rol> getEnviados() {
        // WEB rows whose status is I, the set that getPendentesEnvio and getPendentesEnvioCount
        // leave out together with X.
        Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, COLUNAS_TABELA[4] + " = ? AND "+COLUNAS_TABELA[35]+" = ?", new String[]{"WEB", "I"}, null, null, null);
        cursor.moveToFirst();
        ArrayList<Rol> rols = preparaRols(cursor, true);
        cursor.close();
        return rols;
    }

    /**
     * Same as getEnviados, narrowed to the loja and filial codes of the given Filial.
     */
    public List<Rol> getEnviadosPor(Filial filial) {
        String selection = COLUNAS_TABELA[4] + " = ? AND "+COLUNAS_TABELA[35]+" = ? AND "+COLUNAS_TABELA[0]+" = ? AND "+COLUNAS_TABELA[1]+" = ?";
        Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, selection, new String[]{"WEB", "I", filial.getCodigoLoja(), filial.getCodigoFilial()}, null, null, null);
        cursor.moveToFirst();
        ArrayList<Rol> rols = preparaRols(cursor, true);
        cursor.close();
        return rols;
    }

    /**
     * Rewrites ordenacao for the PC rows in two passes: every pending row first gets 1000, then
     * each entry of posicoes writes its own value as the new ordenacao of one row from rols. Rows
     * not reached in the second pass keep 1000 and so sort after the reordered ones in
     * getPendentesLancto.
     */
    public void alterarOrdem(List<Integer> posicoes, ArrayList<Rol> rols) {
        ArrayList<Rol> pendentes = getPendentesLancto();

        ContentValues values = new ContentValues();
        // One shared ContentValues is enough because every pending row gets the same value.
        values.put(COLUNAS_TABELA[41], 1000);
        for (Rol rol : pendentes) {
            db.update(NOME_TABELA, values, COLUNAS_TABELA[0] + " = ? AND " + COLUNAS_TABELA[1] + " = ? AND " + COLUNAS_TABELA[2] + " = ? AND " + COLUNAS_TABELA[3] + " = ? AND " + COLUNAS_TABELA[4] + " = ?", new String[]{rol.getCodigoLoja(), rol.getCodigoFilial(), String.valueOf(rol.getNumOs()), rol.getGerPor(), rol.getOrigem()});
        }

        for (Integer posicao : posicoes) {
            // Each value in posicoes is used both as the new order and as an index back into
            // posicoes, so every value must be a valid index into it. With posicoes [1, 0] and
            // rols [A, B]: value 1 reads posicoes.get(1)=0, so A gets 1; value 0 reads
            // posicoes.get(0)=1, so B gets 0.
            Rol rol = rols.get(posicoes.get(posicao));

            ContentValues ordem = new ContentValues();
            ordem.put(COLUNAS_TABELA[41], posicao);
            db.update(NOME_TABELA, ordem, COLUNAS_TABELA[0] + " = ? AND " + COLUNAS_TABELA[1] + " = ? AND " + COLUNAS_TABELA[2] + " = ? AND " + COLUNAS_TABELA[3] + " = ? AND " + COLUNAS_TABELA[4] + " = ?", new String[]{rol.getCodigoLoja(), rol.getCodigoFilial(), String.valueOf(rol.getNumOs()), rol.getGerPor(), rol.getOrigem()});
        }
    }

    /**
     * PC rows flagged otimizado = 1, sorted by ordenacao; the flag is compared as the string "1"
     * because selection arguments are always strings.
     */
    public List<Rol> buscaOtimizados() {
        Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, COLUNAS_TABELA[4] + " = ? AND "+COLUNAS_TABELA[42]+" = ?", new String[]{"PC", String.valueOf(1)}, null, null, "ordenacao");
        cursor.moveToFirst();
        ArrayList<Rol> rols = preparaRols(cursor, false);
        cursor.close();
        return rols;
    }

    /**
     * Exchanges the ordenacao of two rows picked by their index in getPendentesLancto; both
     * indexes must be below that list's size or get throws.
     */
    public void swapOrdenacao(int from, int to) {
        ArrayList<Rol> pendentes = getPendentesLancto();

        Rol rol1 = pendentes.get(from);
        Rol rol2 = pendentes.get(to);

        int ordenacao1 = rol1.getOrdenacao();
        int ordenacao2 = rol2.getOrdenacao();

        // A stored order of 0 is replaced by the list index. For from=0 with ordenacao 0 and to=2
        // with ordenacao 5, the values become 0 and 5, and after the two updates the first row
        // holds 5 and the third holds 0.
        ordenacao1 = (ordenacao1 == 0) ? from : ordenacao1;
        ordenacao2 = (ordenacao2 == 0) ? to : ordenacao2;

        ContentValues ordem1 = new ContentValues();
        ordem1.put(COLUNAS_TABELA[41], ordenacao1);

        ContentValues ordem2 = new ContentValues();
        ordem2.put(COLUNAS_TABELA[41], ordenacao2);

        // The values are crossed: rol1's row receives ordem2 and rol2's row receives ordem1.
        db.update(NOME_TABELA, ordem2, COLUNAS_TABELA[0] + " = ? AND " + COLUNAS_TABELA[1] + " = ? AND " + COLUNAS_TABELA[2] + " = ? AND " + COLUNAS_TABELA[3] + " = ? AND " + COLUNAS_TABELA[4] + " = ?", new String[]{rol1.getCodigoLoja(), rol1.getCodigoFilial(), String.valueOf(rol1.getNumOs()), rol1.getGerPor(), rol1.getOrigem()});
        db.update(NOME_TABELA, ordem1, COLUNAS_TABELA[0] + " = ? AND " + COLUNAS_TABELA[1] + " = ? AND " + COLUNAS_TABELA[2] + " = ? AND " + COLUNAS_TABELA[3] + " = ? AND " + COLUNAS_TABELA[4] + " = ?", new String[]{rol2.getCodigoLoja(), rol2.getCodigoFilial(), String.valueOf(rol2.getNumOs()), rol2.getGerPor(), rol2.getOrigem()});
    }

    /**
     * Deletes every PC row through excluir, which also removes the items, services and notes each
     * of those Rol objects carries. It then writes each given Rol back with salvar and its list
     * index as ordenacao. salvar writes only this table's row, so item and nota rows are not
     * restored here.
     */
    public void swap(List<Rol> roles) {
        List<Rol> pendentes = getPendentesLancto();
        for (Rol rol : pendentes) {
            this.excluir(rol);
        }

        for (int i = 0; i < roles.size(); i++) {
            Rol rol = roles.get(i);
            rol.setOrdenacao(i);
            this.salvar(rol);
        }
    }

    /**
     * Sets otimizado to 1 on the one row that matches the Rol's five key columns; no other column
     * changes.
     */
    public void setOtimizado(Rol rol) {
        ContentValues rolValues = new ContentValues();
        rolValues.put(COLUNAS_TABELA[42], 1);
        db.update(NOME_TABELA, rolValues, COLUNAS_TABELA[0] + " = ? AND " + COLUNAS_TABELA[1] + " = ? AND " + COLUNAS_TABELA[2] + " = ? AND " + COLUNAS_TABELA[3] + " = ? AND " + COLUNAS_TABELA[4] + " = ?", new String[]{rol.getCodigoLoja(), rol.getCodigoFilial(), String.valueOf(rol.getNumOs()), rol.getGerPor(), rol.getOrigem()});
    }

    /**
     * Clears status on every row whose datlan falls in the closed range, of any origem, so WEB
     * rows among them match getPendentesEnvio again. The bounds are compared as text, so they must
     * use the same ISO-8601 format that salvar writes.
     */
    public void setReenvio(String dataInicial, String dataFinal) {
        ContentValues rolValues = new ContentValues();
        rolValues.putNull(COLUNAS_TABELA[35]);
        db.update(NOME_TABELA, rolValues, COLUNAS_TABELA[6] + " >= ? AND "+COLUNAS_TABELA[6]+" <= ?", new String[]{dataInicial, dataFinal});
    }

    /**
     * Resets otimizado to 0 on each PC row, running one update per row.
     */
    public void clearOtimizado() {
        ArrayList<Rol> rols = getPendentesLancto();
        for (Rol rol : rols) {
            ContentValues rolValues = new ContentValues();
            rolValues.put(COLUNAS_TABELA[42], 0);
            db.update(NOME_TABELA, rolValues, COLUNAS_TABELA[0] + " = ? AND " + COLUNAS_TABELA[1] + " = ? AND " + COLUNAS_TABELA[2] + " = ? AND " + COLUNAS_TABELA[3] + " = ? AND " + COLUNAS_TABELA[4] + " = ?", new String[]{rol.getCodigoLoja(), rol.getCodigoFilial(), String.valueOf(rol.getNumOs()), rol.getGerPor(), rol.getOrigem()});
        }
    }

    /**
     * Writes the whole row with db.replace, which inserts it or, when a unique constraint
     * conflicts, deletes the old row and inserts this one. Columns skipped below when their value
     * is null are therefore left at their default rather than keeping the previous value.
     */
    public void salvar(Rol rol) {
        ContentValues values = new ContentValues();
        values.put(COLUNAS_TABELA[0], rol.getCodigoLoja());
        values.put(COLUNAS_TABELA[1], rol.getCodigoFilial());
        values.put(COLUNAS_TABELA[2], rol.getNumOs());
        values.put(COLUNAS_TABELA[36], rol.getNumRol());
        values.put(COLUNAS_TABELA[37], rol.getNumOsGr());
        values.put(COLUNAS_TABELA[38], rol.getNumGr());
        values.put(COLUNAS_TABELA[3], rol.getGerPor());
        values.put(COLUNAS_TABELA[4], rol.getOrigem());

        // The raw client code is stored only when present, leaving codcli at its default
        // otherwise.
        if (rol.getClienteRaw()!=null)
            values.put(COLUNAS_TABELA[5], rol.getClienteRaw());

        values.put(COLUNAS_TABELA[6], DateUtil.toISO8601(rol.getDataLancamento()));
        values.put(COLUNAS_TABELA[7], rol.getSituacao());
        values.put(COLUNAS_TABELA[8], rol.getSaldo());
        values.put(COLUNAS_TABELA[9], rol.getValorTotal());
        values.put(COLUNAS_TABELA[11], rol.getPrecoFinal());
        values.put(COLUNAS_TABELA[12], rol.getTotalPecas());
        values.put(COLUNAS_TABELA[13], rol.getDescontoRol());
        values.put(COLUNAS_TABELA[14], rol.getDescontoValor());
        values.put(COLUNAS_TABELA[15], rol.getPosicao());
        values.put(COLUNAS_TABELA[16], DateUtil.toISO8601(rol.getDataEntrega()));
        values.put(COLUNAS_TABELA[18], DateUtil.toISO8601(rol.getDataEntregaFim()));
        values.put(COLUNAS_TABELA[17], DateUtil.toISO8601(rol.getDataEntregaRol()));
        values.put(COLUNAS_TABELA[19], rol.getObservacao());
        values.put(COLUNAS_TABELA[20], rol.getVendedor());
        values.put(COLUNAS_TABELA[21], rol.getVendedorEntrega());
        values.put(COLUNAS_TABELA[39], rol.getCaminhoDevice());
        values.put(COLUNAS_TABELA[40], rol.getCaminhoAWS());
        values.put(COLUNAS_TABELA[41], rol.getOrdenacao());
        values.put(COLUNAS_TABELA[44], rol.getDesLoc());
        values.put(COLUNAS_TABELA[42], rol.getOtimizado());
        values.put(COLUNAS_TABELA[43], rol.isPgtVariosRols());

        if (rol.getTipoEntrada() != null)
            values.put(COLUNAS_TABELA[10], rol.getTipoEntrada());

        if (rol.getPrazoEntrega() != null)
            values.put(COLUNAS_TABELA[22], rol.getPrazoEntrega());

        // For the "pac" table the stored code is codTab followed by "pac"; any other table name is
        // stored as given.
        if (rol.getTabelaPreco() != null) {
            if (rol.getTabelaPreco().equals("pac")) {
                values.put(COLUNAS_TABELA[23], rol.getCodTab() + rol.getTabelaPreco());
            } else {
                values.put(COLUNAS_TABELA[23], rol.getTabelaPreco());
            }
        }

        values.put(COLUNAS_TABELA[24], rol.getNumeroNota());
        values.put(COLUNAS_TABELA[25], rol.getNumeroNotaAdiantamento());
        values.put(COLUNAS_TABELA[26], rol.getUsuario());
        values.put(COLUNAS_TABELA[27], rol.getUnidade());
        values.put(COLUNAS_TABELA[28], rol.getCancelado());
        values.put(COLUNAS_TABELA[29], DateUtil.toISO8601(rol.getDataCancelado()));
        values.put(COLUNAS_TABELA[30], rol.getMotivoCancelado());
        values.put(COLUNAS_TABELA[31], rol.getCodLoc());
        values.put(COLUNAS_TABELA[32], rol.getLatitude());
        values.put(COLUNAS_TABELA[33], rol.getLongitude());
        values.put(COLUNAS_TABELA[34], DateUtil.toISO8601(rol.getDataOpercao()));

        // replace returns the new row id, or -1 on failure, and that value is only logged here.
        long insert = db.replace(NOME_TABELA, null, values);
        Log.i("replace RolDAO", String.valueOf(insert));
    }

    public long getPendentesEnvioCount() {
        // Counts the same rows getPendentesEnvio returns. %S upper-cases its arguments, which
        // leaves "WEB" unchanged and turns the table name into MOVCAB; SQLite matches table names
        // regardless of case.
        String sql = String.format("SELECT COUNT (*) FROM %S WHERE "+COLUNAS_TABELA[4]+" = \"%S\" AND ("+COLUNAS_TABELA[35]+" IS NULL OR "+COLUNAS_TABELA[35]+" NOT IN (\"I\", \"X\"))", NOME_TABELA, "WEB");
        return DatabaseUtils.longForQuery(db, sql, null);
    }

    public long getPendentesConfereCount() {
        // Counts the same rows as getPendentesConfere, without loading them.
        String sql = String.format("SELECT COUNT (*) FROM %S WHERE "+COLUNAS_TABELA[4]+" = \"%S\" AND "+COLUNAS_TABELA[35]+" = \"X\"", NOME_TABELA, "WEB");
        return DatabaseUtils.longForQuery(db, sql, null);
    }

    public long getPendentesLanctoCount() {
        // Counts the rows getPendentesLancto would return.
        String sql = String.format("SELECT COUNT (*) FROM %S WHERE "+COLUNAS_TABELA[4]+" = \"%S\"", NOME_TABELA, "PC");
        return DatabaseUtils.longForQuery(db, sql, null);
    }

    /**
     * Column names used by updateStatus, which passes String.valueOf of a constant, that is the
     * constant's name such as STATUS; SQLite matches column names regardless of case.
     */
    private enum Colunas {
        CODIGO_LOJA("codigoloja"),
        CODIGO_FILIAL("codigofilial"),
        NUM_OS("numos"),
        ORIGEM("origem"),
        GERPOR("gerpor"),
        CODIGO_CLIENTE("codcli"),
        STATUS("status");

        private final String value;

        Colunas(String value) {
            this.value = value;
        }
    }

    /**
     * Returns the single row for the five key values, loaded with items and notes, or null when no
     * row matches.
     */
    public Rol carregar(String codigoLoja, String codigoFilial, String numOs, String gerPor, String origem) {
        // The non-short-circuit | still yields true when any key is null, which returns null
        // before building the query.
        if (codigoLoja == null | codigoFilial == null | numOs == null | gerPor == null | origem == null) {
            return null;
        }

        StringBuilder where = new StringBuilder();
        where.append("codigoloja = ? AND codigofilial = ? AND numos = ? AND gerpor = ? AND origem = ?");

        Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, where.toString(), new String[]{codigoLoja, codigoFilial, numOs, gerPor, origem}, null, null, null);
        cursor.moveToFirst();
        // Only the first row is used if more than one matches.
        if (cursor.getCount() > 0) {
            Rol rol = preparaRol(cursor, true);
            cursor.close();
            return rol;
        }
        cursor.close();
        return null;
    }

    /**
     * Saves the Rol's items with ItemDAO and each item's services with ServicoItemDAO, after
     * copying the Rol's five key values onto every item.
     */
    public void salvarItensRol(Rol rol) {
        ItemDAO itemDAO = new ItemDAO(context);

        int sequencia = 1;
        List<Item> itensRol = rol.getItens();
        for (Item item : itensRol) {
            // itens que pertencem a um pacote não são salvos aqui
            if (item.getPacote() != null) {
                continue;
            }
            item.setCodigoLoja(rol.getCodigoLoja());
            item.setCodigoFilial(rol.getCodigoFilial());
            item.setNumOs(rol.getNumOs());
            item.setGerPor(rol.getGerPor());
            item.setOrigem(rol.getOrigem());

            // The counter advances once per saved item, so items without a sequence get their
            // position among saved items. For items with sequences 0, 5 and 0, they are saved as
            // 1, 5 and 3.
            if (item.getSequencia() == 0) {
                item.setSequencia(sequencia);
            } else {
                item.setSequencia(item.getSequencia());
            }

            itemDAO.salvar(item);
            // A fresh ServicoItemDAO is opened and closed for each item, and runs after the item
            // itself has been saved.
            ServicoItemDAO servicoItemDAO = new ServicoItemDAO(context);
            servicoItemDAO.salvarServicos(item);
            servicoItemDAO.close();
            sequencia++;
        }

        itemDAO.close();
    }

    /**
     * Saves the regular nota as tipo B and the advance nota as tipo A, stamping each with the
     * Rol's keys, client, vendedor and user and with the current time as emission date.
     */
    public void salvarNotasRol(Rol rol) {

        if (rol.getNota(context) != null) {
            Nota nota = rol.getNota(context);
            // A nota with value 0 or less is skipped, so nothing is written for it.
            if (nota.getValorNota() > 0) {
                nota.setCodigoLoja(rol.getCodigoLoja());
                nota.setCodigoFilial(rol.getCodigoFilial());
                // The nota's number is the Rol's numos, the same value NotaDAO.Carregar is given
                // in preparaRol.
                nota.setNumero(rol.getNumOs());
                nota.setGerPor(rol.getGerPor());
                nota.setOrigem(rol.getOrigem());
                nota.setCliente(rol.getClienteRaw());
                nota.setTipo("B");
                nota.setVendedor(rol.getVendedor());
                nota.setUsuario(rol.getUsuario());
                nota.setDataEmissao(Calendar.getInstance().getTime());

                NotaDAO notaDAO = new NotaDAO(context);
                notaDAO.salvar(nota);
                notaDAO.close();
            }
        }

        // The advance nota is checked and saved independently, so a Rol can write one, both or
        // neither.
        if (rol.getNotaAdiantamento(context) != null) {
            Nota notaAdiantamento = rol.getNotaAdiantamento(context);
            if (notaAdiantamento.getValorNota() > 0) {
                notaAdiantamento.setCodigoLoja(rol.getCodigoLoja());
                notaAdiantamento.setCodigoFilial(rol.getCodigoFilial());
                notaAdiantamento.setNumero(rol.getNumOs());
                notaAdiantamento.setGerPor(rol.getGerPor());
                notaAdiantamento.setOrigem(rol.getOrigem());
                notaAdiantamento.setCliente(rol.getClienteRaw());
                notaAdiantamento.setTipo("A");
                notaAdiantamento.setVendedor(rol.getVendedor());
                notaAdiantamento.setUsuario(rol.getUsuario());
                notaAdiantamento.setDataEmissao(Calendar.getInstance().getTime());

                NotaDAO notaDAO = new NotaDAO(context);
                notaDAO.salvar(notaAdiantamento);
                notaDAO.close();
            }
        }
    }

    /**
     * Same as salvarNotasRol, except that both notes take the given vendedor instead of the Rol's
     * own.
     */
    public void salvarNotasRolVendedor(Rol rol, String vendedor) {

        if (rol.getNota(context) != null) {
            Nota nota = rol.getNota(context);
            if (nota.getValorNota() > 0) {
                nota.setCodigoLoja(rol.getCodigoLoja());
                nota.setCodigoFilial(rol.getCodigoFilial());
                nota.setNumero(rol.getNumOs());
                nota.setGerPor(rol.getGerPor());
                nota.setOrigem(rol.getOrigem());
                nota.setCliente(rol.getClienteRaw());
                nota.setTipo("B");
                nota.setVendedor(vendedor);
                nota.setUsuario(rol.getUsuario());
                nota.setDataEmissao(Calendar.getInstance().getTime());

                NotaDAO notaDAO = new NotaDAO(context);
                notaDAO.salvar(nota);
                notaDAO.close();
            }
        }

        if (rol.getNotaAdiantamento(context) != null) {
            Nota notaAdiantamento = rol.getNotaAdiantamento(context);
            if (notaAdiantamento.getValorNota() > 0) {
                notaAdiantamento.setCodigoLoja(rol.getCodigoLoja());
                notaAdiantamento.setCodigoFilial(rol.getCodigoFilial());
                notaAdiantamento.setNumero(rol.getNumOs());
                notaAdiantamento.setGerPor(rol.getGerPor());
                notaAdiantamento.setOrigem(rol.getOrigem());
                notaAdiantamento.setCliente(rol.getClienteRaw());
                notaAdiantamento.setTipo("A");
                notaAdiantamento.setVendedor(vendedor);
                notaAdiantamento.setUsuario(rol.getUsuario());
                notaAdiantamento.setDataEmissao(Calendar.getInstance().getTime());

                NotaDAO notaDAO = new NotaDAO(context);
                notaDAO.salvar(notaAdiantamento);
                notaDAO.close();
            }
        }
    }

    /**
     * Moves the Rol's row to origem WEB. Any row already holding the same keys with origem WEB is
     * loaded and removed first, together with its items, services and notes, so that only one such
     * row remains.
     */
    public void converteOrigemWeb(Rol rol) {
        ContentValues values = new ContentValues();
        values.put(COLUNAS_TABELA[4], "WEB");

        // carregar loads with items and notes, so excluir below also removes those of the old WEB
        // row.
        Rol rolWeb = carregar(rol.getCodigoLoja(), rol.getCodigoFilial(), String.valueOf(rol.getNumOs()), rol.getGerPor(), "WEB");
        if (rolWeb != null)
            this.excluir(rolWeb);

        // The update matches on the Rol's current origem, so it must still hold the value stored
        // in the table.
        db.update(NOME_TABELA, values, COLUNAS_TABELA[0] + " = ? AND " + COLUNAS_TABELA[1] + " = ? AND " + COLUNAS_TABELA[2] + " = ? AND " + COLUNAS_TABELA[3] + " = ? AND " + COLUNAS_TABELA[4] + " = ?", new String[]{rol.getCodigoLoja(), rol.getCodigoFilial(), String.valueOf(rol.getNumOs()), rol.getGerPor(), rol.getOrigem()});

    }

    /**
     * Deletes the row matched by numrol instead of numos, then the items, services and notes the
     * Rol carries.
     */
    public void excluirPorNumRol(Rol rol) {

        // situacao must not be null, since equals is called on it. For situacao A, numOs is
        // overwritten with numRol on the caller's object as well.
        if (rol.getSituacao().equals("A")) {
            rol.setNumOs(rol.getNumRol());
        }

        db.delete(NOME_TABELA, "codigoloja = ? and codigofilial = ? and numrol = ? and gerpor = ? and origem = ?",
                new String[]{rol.getCodigoLoja(),
                        rol.getCodigoFilial(),
                        String.valueOf(rol.getNumRol()),
                        rol.getGerPor(),
                        rol.getOrigem()});


        ItemDAO dao = new ItemDAO(context);
        ServicoItemDAO servicoItemDAO = new ServicoItemDAO(context);
        // Item and service rows are removed only for the items held in memory, so a Rol loaded
        // without items leaves its item rows in place.
        for (Item item : rol.getItens()) {

            dao.excluir(item);
            servicoItemDAO.excluir(item);
        }

        dao.close();
        servicoItemDAO.close();

        // Each nota is deleted only when the Rol returns one.
        NotaDAO notaDAO = new NotaDAO(context);
        if (rol.getNota(context) != null)
            notaDAO.excluir(rol.getNota(context));

        if (rol.getNotaAdiantamento(context) != null) {
            notaDAO.excluir(rol.getNotaAdiantamento(context));
        }
        notaDAO.close();
    }

    /**
     * Same cleanup as excluirPorNumRol, but the header row is matched on numos.
     */
    public void excluir(Rol rol) {

        if (rol.getSituacao().equals("A")) {
            // This happens before the delete, so for situacao A the numos compared below holds the
            // numRol value.
            rol.setNumOs(rol.getNumRol());
        }

        db.delete(NOME_TABELA, "codigoloja = ? and codigofilial = ? and numos = ? and gerpor = ? and origem = ?",
                new String[]{rol.getCodigoLoja(),
                        rol.getCodigoFilial(),
                        String.valueOf(rol.getNumOs()),
                        rol.getGerPor(),
                        rol.getOrigem()});


        ItemDAO dao = new ItemDAO(context);
        ServicoItemDAO servicoItemDAO = new ServicoItemDAO(context);
        for (Item item : rol.getItens()) {

            dao.excluir(item);
            servicoItemDAO.excluir(item);
        }

        dao.close();
        servicoItemDAO.close();

        NotaDAO notaDAO = new NotaDAO(context);
        if (rol.getNota(context) != null)
            notaDAO.excluir(rol.getNota(context));

        if (rol.getNotaAdiantamento(context) != null) {
            notaDAO.excluir(rol.getNotaAdiantamento(context));
        }
        notaDAO.close();
    }


    /**
     * Updates only the status column of the matching row.
     */
    public void updateStatus(Rol rol) {
        ContentValues values = new ContentValues();
        values.put(String.valueOf(Colunas.STATUS), rol.getStatus());

        // Besides the five usual keys this match also includes codcli, so the Rol's raw client
        // code must equal the stored one for any row to change.
        db.update(NOME_TABELA, values,
                " codigoloja = ? AND codigofilial = ? AND gerpor = ? AND origem = ? AND numos = ? AND codcli = ?",
                new String[]{
                        rol.getCodigoLoja(),
                        rol.getCodigoFilial(),
                        rol.getGerPor(),
                        rol.getOrigem(),
                        String.valueOf(rol.getNumOs()),
                        rol.getClienteRaw()});
    }

    /**
     * Writes only the cancel flag, reason, situacao and cancel date; every other column keeps its
     * stored value.
     */
    public void cancelar(Rol rol) {
        ContentValues values = new ContentValues();
        values.put(COLUNAS_TABELA[28], rol.getCancelado());
        values.put(COLUNAS_TABELA[30], rol.getMotivoCancelado());
        values.put(COLUNAS_TABELA[7], rol.getSituacao());
        values.put(COLUNAS_TABELA[29], DateUtil.toISO8601(rol.getDataCancelado()));

        db.update(NOME_TABELA, values, COLUNAS_TABELA[0] + " = ? AND " + COLUNAS_TABELA[1] + " = ? AND " + COLUNAS_TABELA[2] + " = ? AND " + COLUNAS_TABELA[3] + " = ? AND " + COLUNAS_TABELA[4] + " = ?", new String[]{rol.getCodigoLoja(), rol.getCodigoFilial(), String.valueOf(rol.getNumOs()), rol.getGerPor(), rol.getOrigem()});
    }
}

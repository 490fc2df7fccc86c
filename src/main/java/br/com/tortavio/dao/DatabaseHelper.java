/*
 * Creates, opens and migrates the app's local SQLite database through one shared SQLiteOpenHelper.
 * Each table is defined by a CREATE string constant; onCreate runs every one of them on a fresh
 * install, while onUpgrade replays only the per-version steps newer than the stored version,
 * through CREATE strings or ALTER TABLE statements. Callers obtain the helper through getInstance,
 * and every database it hands out carries one extra reference so that a caller's close does not
 * tear down the shared connection. One upgrade step also writes to SysPrefs through the context
 * saved at construction.
 */
package br.com.tortavio.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.tortavio.misc.SysPrefs;

/**
 * The framework calls onCreate when the file has no schema yet and onUpgrade when the stored
 * version is below DATABASE_VERSION. Both run inside a transaction the framework opens, so an
 * exception thrown out of either rolls back every statement and leaves the stored version
 * unchanged; the next open then starts again from the same state.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The single helper for the process, set lazily under the class lock in getInstance. Because
     * every caller shares this object, they also share its one underlying connection and its
     * reference count.
     */
    private static DatabaseHelper instance;
    /**
     * Application context captured at construction. onUpgrade needs it to build SysPrefs, which is
     * why it is kept as a field rather than only passed to super.
     */
    private Context mContext;
    /**
     * Name of the database file. Changing it makes the framework create a new empty file under the
     * new name instead of migrating the data already stored under this one.
     */
    private static final String DB_NAME = "DroidLav";
    /**
     * Schema version written into the file. Raising it makes the next open call onUpgrade with the
     * old value. A new table or column must be added both to its CREATE string here, because fresh
     * installs run only onCreate, and to a new version check at the end of onUpgrade, because
     * existing installs run only that.
     */
    private static final int DATABASE_VERSION = 44;

    /**
     * Every table string uses IF NOT EXISTS, so onUpgrade can execute the same string again
     * without failing when the table is already present. Every primary key in this class begins
     * with codigoloja and codigofilial, so each row belongs to one store-branch pair.
     */
    private static final String TABELA_TIPOENTRADA = "create table IF NOT EXISTS tipoentrada " +
            "(codigoloja text, " +
            "codigofilial text, " +
            "codigo text, " +
            "descricao text, " +
            "fator REAL, " +
            "PRIMARY KEY (codigoloja, codigofilial, codigo) " +
            ")";

    /**
     * One row per codigo within each store-branch pair; inserting a duplicate codigo for the same
     * pair violates the key.
     */
    private static final String TABELA_CARACTERISTICAS = "create table IF NOT EXISTS caracteristicas " +
            "(codigoloja text, " +
            "codigofilial text, " +
            "codigo text, " +
            "descricao text," +
            "PRIMARY KEY (codigoloja, codigofilial,codigo) " +
            ")";

    /**
     * Same key shape as caracteristicas, with an extra hexadecimal text column stored alongside
     * descricao.
     */
    private static final String TABELA_CORES = "create table IF NOT EXISTS cores " +
            "(codigoloja text, " +
            "codigofilial text, " +
            "codigo text, " +
            "descricao text, " +
            "hexadecimal text, " +
            "PRIMARY KEY (codigoloja, codigofilial, codigo) " +
            ")";

    private static final String TABELA_DEFEITOS = "create table IF NOT EXISTS defeitos " +
            "(codigoloja text, " +
            "codigofilial text, " +
            "codigo text, " +
            "descricao text, " +
            "PRIMARY KEY (codigoloja, codigofilial,codigo) " +
            ")";

    /**
     * Created on fresh installs by onCreate and on older installs by the version 19 step.
     */
    private static final String TABELA_MARCAS = "create table IF NOT EXISTS marcas " +
            "(codigoloja text, " +
            "codigofilial text, " +
            "codigo text, " +
            "descricao text, " +
            "PRIMARY KEY (codigoloja, codigofilial,codigo) " +
            ")";

    /**
     * The key includes tabelapreco, so one product codigo can hold a separate row, with its own
     * valor, for each tabelapreco. The columns peso, qtdfitas and criaproqde were also added by
     * upgrade steps; ALTER TABLE appends columns at the end, so on an upgraded file they follow
     * all columns listed here, unlike on a fresh one.
     */
    private static final String TABELA_PRODUTOS = "create table IF NOT EXISTS produtos" +
            "(codigoloja text, " +
            "codigofilial text, " +
            "tabelapreco text, " +
            "codigo text, " +
            "descricao text, " +
            "valor REAL, " +
            "peso REAL, " +
            "tipocontrole text, " +
            "unidade text, " +
            "grupoproduto text, " +
            "qtdfitas REAL, " +
            "criaproqde TEXT, " +
            "PRIMARY KEY (codigoloja, codigofilial, tabelapreco, codigo) " +
            ")";

    /**
     * The columns pedetec, pedetodcad and pedefator also come from the version 33 step, so any
     * change here needs a matching upgrade step.
     */
    private static final String TABELA_GRUPOSPRODUTO = "create table IF NOT EXISTS gruposproduto" +
            "(codigoloja text, " +
            "codigofilial text, " +
            "codigo text, " +
            "descricao text, " +
            "pedetec TEXT, " +
            "pedetodcad TEXT, " +
            "pedefator TEXT," +
            "PRIMARY KEY (codigoloja, codigofilial, codigo) " +
            ")";

    /**
     * Keyed only by the store-branch pair, so it holds at most one datavencimento per pair.
     */
    private static final String TABELA_TRAVA = "create table IF NOT EXISTS trava" +
            "(codigoloja TEXT, " +
            "codigofilial TEXT, " +
            "datavencimento TEXT," +
            "PRIMARY KEY (codigoloja, codigofilial) " +
            ")";

    /**
     * One row per store-branch pair. razaosocial, cgcloja and digloja are added to existing
     * installs by the version 39 step.
     */
    private static final String TABELA_FILIAIS = "create table IF NOT EXISTS filiais" +
            "(codigoloja text, " +
            "codigofilial text, " +
            "nome TEXT, " +
            "endereco TEXT, " +
            "bairro TEXT, " +
            "cidade TEXT, " +
            "estado TEXT, " +
            "cep TEXT, " +
            "razaosocial TEXT, " +
            "cgcloja TEXT, " +
            "digloja TEXT, " +
            "telefone TEXT, " +
            "PRIMARY KEY (codigoloja, codigofilial) " +
            ")";

    /**
     * Unlike produtos, the key leaves out tabelapreco, so two rows with the same codigo and
     * different tabelapreco values cannot coexist for one pair. tipoflexivel and prazosentrega
     * below follow the same rule.
     */
    private static final String TABELA_FATORESPRECO = "create table IF NOT EXISTS fatorespreco" +
            "(codigoloja text, " +
            "codigofilial text, " +
            "tabelapreco text, " +
            "codigo text, " +
            "descricao text, " +
            "fator Real, " +
            "tipo text, " +
            "PRIMARY KEY (codigoloja, codigofilial, codigo) " +
            ")";

    private static final String TABELA_TIPOFLEXIVEL = "create table IF NOT EXISTS tipoflexivel " +
            "(codigoloja text, " +
            "codigofilial text, " +
            "codigo text, " +
            "descricao text, " +
            "tipofator text, " +
            "tabelapreco text, " +
            "fator real, " +
            "abreviacao text, " +
            "PRIMARY KEY (codigoloja, codigofilial,codigo) " +
            ")";

    /**
     * dias is the only INTEGER column here; fator is REAL like the other factor tables.
     */
    private static final String TABELA_PRAZOSENTREGA = "create table IF NOT EXISTS prazosentrega" +
            "(codigoloja text, " +
            "codigofilial text, " +
            "tabelapreco text, " +
            "codigo text, " +
            "descricao text, " +
            "dias INTEGER, " +
            "fator Real, " +
            "PRIMARY KEY (codigoloja, codigofilial, codigo) " +
            ")";

    /**
     * codpacote is added to existing installs by the version 44 step, inside its
     * exception-swallowing block.
     */
    private static final String TABELA_TABELASPRECO = "create table IF NOT EXISTS tabelaspreco" +
            "(codigoloja text, " +
            "codigofilial text, " +
            "codigo text, " +
            "descricao text, " +
            "codpacote text, " +
            "PRIMARY KEY (codigoloja, codigofilial, codigo) " +
            ")";

    /**
     * Most columns after the first few were added by upgrade steps: desconto, status, tipopessoa,
     * observacao, situacao, informadic, enderecosimples, contato, unidade, roteiro, digcli and
     * obscli4. Every one of them also appears here, so fresh and upgraded files end up with the
     * same column set.
     */
    private static final String TABELA_CLIENTES = "create table IF NOT EXISTS clientes" +
            "(codigoloja text, " +
            "codigofilial text, " +
            "codigo TEXT, " +
            "nome TEXT, " +
            "tipopessoa TEXT, " +
            "razaosocial TEXT, " +
            "endereco TEXT, " +
            "complemento TEXT, " +
            "bairro TEXT, " +
            "cidade TEXT, " +
            "estado TEXT, " +
            "cep TEXT, " +
            "telefone TEXT ," +
            "celular TEXT, " +
            "cpfcnpj TEXT, " +
            "email TEXT, " +
            "datanascimento TEXT, " +
            "desconto REAL, " +
            "situacao TEXT, " +
            "status TEXT, " +
            "observacao TEXT, " +
            "informadic TEXT," +
            "enderecosimples TEXT, " +
            "contato TEXT, " +
            "unidade TEXT, " +
            "roteiro TEXT , " +
            "digcli TEXT, " +
            "obscli4 TEXT," +
            "PRIMARY KEY (codigoloja, codigofilial, codigo) " +
            ")";

    /**
     * The whole row is the key, so a cliente and tabelapreco link appears at most once per pair.
     * One cliente can still be linked to several tabelapreco values.
     */
    private static final String TABELA_CLIENTETABELAPRECO = "create table IF NOT EXISTS clientetabelapreco " +
            "(codigoloja TEXT, " +
            "codigofilial TEXT, " +
            "cliente TEXT, " +
            "tabelapreco TEXT, " +
            "PRIMARY KEY(codigoloja, codigofilial, cliente, tabelapreco)" +
            ")";

    /**
     * Same key as clientes but with a narrower column set. Existing installs get this table from
     * the version 28 step.
     */
    private static final String TABELA_TEMPCLIENTES = "create table IF NOT EXISTS tempclientes" +
            "(codigoloja text, " +
            "codigofilial text, " +
            "codigo TEXT, " +
            "nome TEXT, " +
            "datanascimento TEXT," +
            "endereco TEXT, " +
            "complemento TEXT, " +
            "bairro TEXT, " +
            "cidade TEXT, " +
            "estado TEXT, " +
            "cep TEXT, " +
            "telefone TEXT ," +
            "celular TEXT, " +
            "email TEXT, " +
            "enderecosimples TEXT, " +
            "contato TEXT, " +
            "unidade TEXT, " +
            "PRIMARY KEY (codigoloja, codigofilial, codigo) " +
            ")";

    /**
     * Created by the version 30 step, the same step that adds the roteiro column to clientes.
     */
    private static final String TABELA_ROTEIRO = "create table IF NOT EXISTS roteiros" +
            "(codigoloja text, " +
            "codigofilial text, " +
            "codigo TEXT," +
            "descricao TEXT , " +
            "cancelado TEXT, " +
            "PRIMARY KEY (codigoloja, codigofilial, codigo) " +
            ")";

    /**
     * The key covers tabelapreco and produto, so one service codigo can carry a different
     * precounitario for each product and price table.
     */
    private static final String TABELA_SERVICOS = "create table IF NOT EXISTS servicos" +
            "(codigoloja text, " +
            "codigofilial text, " +
            "tabelapreco text, " +
            "produto text, " +
            "codigo text, " +
            "descricao text, " +
            "precounitario Real,  " +
            "PRIMARY KEY (codigoloja, codigofilial, tabelapreco, produto, codigo) " +
            ")";

    /**
     * parccarcre and qtdparccre arrive on existing installs through the version 34 step.
     */
    private static final String TABELA_FORMASPAGAMENTO = "create table IF NOT EXISTS formaspagamento" +
            "(codigoloja text, " +
            "codigofilial text, " +
            "codigo text, " +
            "descricao text, " +
            "tipo text, " +
            "desconto Real, " +
            "parccarcre INTEGER, " +
            "qtdparccre INTEGER, " +
            "PRIMARY KEY (codigoloja, codigofilial, codigo) " +
            ")";

    /**
     * Stores valor as text for every codigo, so numeric parameters must be converted by whoever
     * reads them.
     */
    private static final String TABELA_PARAMETROS = "create table IF NOT EXISTS parametros" +
            "(codigoloja text, " +
            "codigofilial text, " +
            "codigo text, " +
            "valor text,  " +
            "PRIMARY KEY (codigoloja, codigofilial, codigo) " +
            ")";

    /**
     * Keyed by codigocliente and numos together, so one numos can appear for several clients and
     * one client for several numos.
     */
    private static final String TABELA_DELIVERY = "create table IF NOT EXISTS delivery" +
            "(codigoloja TEXT, " +
            "codigofilial TEXT, " +
            "codigocliente TEXT, " +
            "numos TEXT," +
            "codven TEXT, " +
            "observacao TEXT, " +
            "datlan TEXT, " +
            "horlan TEXT," +
            "PRIMARY KEY (codigoloja, codigofilial, codigocliente, numos)" +
            ")";

    /**
     * The key adds gerpor and origem to numos, so the same numos can occur once for each gerpor
     * and origem combination. The item tables below carry the same three columns to point back to
     * a row here. Most later columns come from upgrade steps between versions 9 and 43.
     */
    private static final String TABELA_MOVCAB = "create table IF NOT EXISTS movcab" +
            "(codigoloja TEXT, " +
            "codigofilial TEXT, " +
            "numos TEXT," +
            "numrol TEXT," +
            "numosandgr TEXT, " +
            "numgr TEXT, " +
            "gerpor TEXT, " +
            "origem TEXT, " +
            "codcli TEXT, " +
            "datlan TEXT, " +
            "sitrol TEXT, " +
            "tipoflexivel TEXT," +
            "saldo REAL, " +
            "valtot REAL, " +
            "codtipent TEXT, " +
            "prefinal REAL, " +
            "totpecas INTEGER, " +
            "descontorol REAL, " +
            "descontovalor REAL," +
            "posicao TEXT, " +
            "datent TEXT, " +
            "datentfim TEXT," +
            "datentrol TEXT, " +
            "obsrol TEXT, " +
            "codven TEXT, " +
            "codvenent TEXT, " +
            "codpra TEXT, " +
            "codtab TEXT, " +
            "numnot INTEGER, " +
            "numnotadi INTEGER, " +
            "codusuario TEXT, " +
            "unidade TEXT," +
            "ordenacao REAL, " +
            "otimizado REAL, " +
            "cancelado TEXT, " +
            "datcanc TEXT, " +
            "motivocanc TEXT ," +
            "codloc TEXT , " +
            "latitude REAL, " +
            "longitude REAL, " +
            "dateoperacao TEXT, " +
            "status TEXT, " +
            "caminhodevice TEXT, " +
            "caminhoaws TEXT, " +
            "pgtvarios REAL, " +
            "desloc TEXT," +
            "PRIMARY KEY (codigoloja, codigofilial, numos, gerpor, origem) " +
            ")";

    /**
     * Extends the movcab key with codpro and seqpro, so one numos can hold several items of the
     * same codpro, told apart by seqpro.
     */
    private static final String TABELA_MOVITEM = "create table IF NOT EXISTS movitem" +
            "(codigoloja TEXT, " +
            "codigofilial TEXT, " +
            "numos INTEGER, " +
            "codpro TEXT, " +
            "seqpro INTEGER, " +
            "gerpor TEXT, " +
            "origem TEXT, " +
            "quantidade INTEGER, " +
            "preuniven REAL, " +
            "prefinal REAL, " +
            "status TEXT, " +
            " codcar TEXT, " +
            "marca TEXT, " +
            "peso REAL, " +
            "fatpre01 TEXT, " +
            " fatpre02 TEXT, " +
            "fatpre03 TEXT, " +
            "tipoflexivel TEXT, " +
            "obs TEXT, " +
            "identif TEXT, " +
            "metragem TEXT, " +
            "PRIMARY KEY (codigoloja, codigofilial, numos, codpro, seqpro, gerpor, origem) " +
            ")";

    /**
     * The constant name differs from the table name it creates, cadlocpec. Its key is exactly the
     * movitem key, so it holds at most one row per item.
     */
    private static final String TABELA_CALODPEC = "create table IF NOT EXISTS cadlocpec" +
            "(codigoloja TEXT, " +
            "codigofilial TEXT, " +
            "numos INTEGER, " +
            "codpro TEXT, " +
            "seqpro INTEGER," +
            "gerpor TEXT, " +
            "origem TEXT, " +
            "quantidade INTEGER, " +
            "codloc TEXT, " +
            "datent TEXT, " +
            "horent TEXT," +
            "datest TEXT, " +
            "horest TEXT, " +
            "situacao TEXT, " +
            "codven TEXT," +
            "PRIMARY KEY(codigoloja, codigofilial, numos, codpro, seqpro, gerpor, origem) " +
            ")";

    /**
     * Keyed by numnot plus gerpor and origem, the same pair of columns that scopes movcab rows.
     */
    private static final String TABELA_NOTAS = "create table IF NOT EXISTS notas " +
            "(codigoloja TEXT, " +
            "codigofilial TEXT, " +
            "numnot INTEGER, " +
            "gerpor TEXT, " +
            "origem TEXT, " +
            "codcli TEXT, " +
            "datemi TEXT, " +
            "valnot REAL, " +
            "valbasnot REAL, " +
            "tipnota TEXT, " +
            "rolprincip REAL, " +
            "obs TEXT, " +
            "codusuario TEXT," +
            "codven TEXT, " +
            "PRIMARY KEY(codigoloja, codigofilial, numnot, gerpor, origem)" +
            ")";

    /**
     * Adds seq to the notas key, so one note can hold several rows, one per seq value.
     */
    private static final String TABELA_NOTCOMP = "create table IF NOT EXISTS notcomp " +
            "(codigoloja TEXT, " +
            "codigofilial TEXT, " +
            "numnot INTEGER, " +
            "seq INTEGER, " +
            "gerpor TEXT, " +
            "origem TEXT, " +
            "numfat INTEGER, " +
            "numdup INTEGER, " +
            "valcomp REAL, " +
            "codfpg TEXT, " +
            "numdoc TEXT, " +
            "datval TEXT, " +
            "credito TEXT," +
            "compdoc TEXT, " +
            "qtdparc INTEGER, " +
            "PRIMARY KEY(codigoloja, codigofilial, numnot, seq, gerpor, origem)" +
            ")";

    /**
     * Adds codcor to the item key, so an item can list many colours but each codcor at most once.
     */
    private static final String TABELA_MOVITEMCOR = "create table IF NOT EXISTS movitemcor " +
            "(codigoloja TEXT, " +
            "codigofilial TEXT, " +
            "numos INTEGER, " +
            "codpro TEXT," +
            "seqpro INTEGER, " +
            "gerpor TEXT, " +
            "origem TEXT, " +
            "codcor TEXT, " +
            "PRIMARY KEY(codigoloja, codigofilial, numos, codpro, seqpro, gerpor, origem, codcor)" +
            ")";

    /**
     * Same pattern as movitemcor, with coddef as the last key column.
     */
    private static final String TABELA_MOVITEMDEF = "create table IF NOT EXISTS movitemdef " +
            "(codigoloja TEXT, " +
            "codigofilial TEXT, " +
            "numos INTEGER, " +
            "codpro TEXT," +
            "seqpro INTEGER, " +
            "gerpor TEXT, " +
            "origem TEXT, " +
            "coddef TEXT, " +
            "PRIMARY KEY(codigoloja, codigofilial, numos, codpro, seqpro, gerpor, origem, coddef)" +
            ")";

    /**
     * Adds codserlav to the item key. Each service row also carries its own quantidade, peso,
     * preuniser and prefinalser, separate from those on movitem.
     */
    private static final String TABELA_MOVITEMSER = "create table IF NOT EXISTS movitemser " +
            "(codigoloja TEXT, " +
            "codigofilial TEXT, " +
            "numos INTEGER, " +
            "codpro TEXT," +
            "seqpro INTEGER, " +
            "gerpor TEXT, " +
            "origem TEXT, " +
            "codserlav TEXT, " +
            "quantidade INTEGER, " +
            "peso REAL, " +
            "preuniser REAL, " +
            "prefinalser REAL, " +
            "PRIMARY KEY(codigoloja, codigofilial, numos, codpro, seqpro, gerpor, origem, codserlav)" +
            ")";

    /**
     * One row per codigo per store-branch pair, with nome and senha stored as plain text columns.
     */
    private static final String TABELA_VENDEDORES = "create table IF NOT EXISTS vendedores " +
            "(codigoloja text, " +
            "codigofilial text, " +
            "codigo text, " +
            "nome text, " +
            "senha text, " +
            "PRIMARY KEY (codigoloja, codigofilial, codigo) " +
            ")";

    /**
     * Keyed by seq rather than codigo, so codigo and codigorol may repeat within a pair as long as
     * seq differs.
     */
    private static final String TABELA_PACOTESROL = "create table IF NOT EXISTS pacotesrol " +
            "(codigoloja text, " +
            "codigofilial text, " +
            "codigo text, " +
            "codigorol text, " +
            "seq text, " +
            "saldolancado text, " +
            "grupro text, " +
            "compralancamento text, " +
            " PRIMARY KEY (codigoloja, codigofilial, seq) " +
            ")";

    /**
     * Also keyed by seq, not codigo. Like pacotesrol, it is created for existing installs only
     * inside the version 44 try block.
     */
    private static final String TABELA_PACOTES = "create table IF NOT EXISTS pacotes " +
            "(codigoloja text, " +
            "codigofilial text, " +
            "codigo text, " +
            "cliente text, " +
            "descricao text, " +
            "saldo text, " +
            "datavencimento text, " +
            "saldolancado text, " +
            "seq text, " +
            "grupro text, " +
            "codtab text, " +
            "numnot INTEGER, " +
            "prazoval INTEGER, " +
            "qTotal INTEGER, " +
            "status text, " +
            "controle text, " +
            "PRIMARY KEY (codigoloja, codigofilial, seq) " +
            ")";

    /**
     * At most one row per numos per store-branch pair.
     */
    private static final String TABELA_IMPRESSAO = "create table IF NOT EXISTS impressao " +
            "(codigoloja text, " +
            "codigofilial text, " +
            "numos text, " +
            "nome text, " +
            "endereco text, " +
            "impressao text, " +
            "PRIMARY KEY (codigoloja, codigofilial, numos) " +
            ")";

    /**
     * Private, so instances come only from getInstance. The null argument selects the framework's
     * default cursor factory.
     */
    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * The static synchronized method locks the class, so two threads racing on the first call
     * cannot build two helpers. Only the first caller's context is used, converted to the
     * application context so the long-lived singleton does not hold on to an Activity; the
     * argument is ignored on every later call.
     */
    public synchronized static DatabaseHelper getInstance(Context context) {

        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // The first call may run onCreate or onUpgrade here before returning.
        SQLiteDatabase db = super.getWritableDatabase();
        // Raises the database's reference count by one for this caller. The caller's later
        // db.close() releases only that extra reference, so the connection kept by the helper
        // stays open for other users of the singleton. A caller that never closes leaves the count
        // raised.
        db.acquireReference();

        return db;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {

        // Same reference handling as getWritableDatabase. Both methods synchronize on the single
        // helper, so concurrent opens run one after another.
        SQLiteDatabase db = super.getReadableDatabase();
        db.acquireReference();

        return db;

    }

    /**
     * Runs only for a file with no schema, and builds the current schema in one pass, so no
     * onUpgrade step ever runs on a fresh install. No foreign keys are declared, so the order of
     * these statements does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(TABELA_TIPOENTRADA);
        db.execSQL(TABELA_CARACTERISTICAS);
        db.execSQL(TABELA_CORES);
        db.execSQL(TABELA_DEFEITOS);
        db.execSQL(TABELA_PRODUTOS);
        db.execSQL(TABELA_GRUPOSPRODUTO);
        db.execSQL(TABELA_TRAVA);
        db.execSQL(TABELA_FILIAIS);
        db.execSQL(TABELA_FATORESPRECO);
        db.execSQL(TABELA_TIPOFLEXIVEL);
        db.execSQL(TABELA_PRAZOSENTREGA);
        db.execSQL(TABELA_TABELASPRECO);
        db.execSQL(TABELA_CLIENTES);
        db.execSQL(TABELA_TEMPCLIENTES);
        db.execSQL(TABELA_ROTEIRO);
        db.execSQL(TABELA_SERVICOS);
        db.execSQL(TABELA_FORMASPAGAMENTO);
        db.execSQL(TABELA_PARAMETROS);
        db.execSQL(TABELA_DELIVERY);
        db.execSQL(TABELA_MOVCAB);
        db.execSQL(TABELA_MOVITEM);
        db.execSQL(TABELA_CALODPEC);
        db.execSQL(TABELA_NOTAS);
        db.execSQL(TABELA_NOTCOMP);
        db.execSQL(TABELA_MOVITEMCOR);
        db.execSQL(TABELA_MOVITEMDEF);
        db.execSQL(TABELA_MOVITEMSER);
        db.execSQL(TABELA_CLIENTETABELAPRECO);
        db.execSQL(TABELA_VENDEDORES);
        db.execSQL(TABELA_MARCAS);
        db.execSQL(TABELA_PACOTESROL);
        db.execSQL(TABELA_PACOTES);
        db.execSQL(TABELA_IMPRESSAO);
    }

    /**
     * Each check is a separate if rather than an else-if, so every step newer than oldVersion
     * runs, in ascending order. For example, a stored version of 41 runs the 42, 43 and 44 steps:
     * it adds movitem.metragem, movcab.datentfim and clientes.obscli4, then creates the package
     * tables and adds tabelaspreco.codpacote. newVersion is never read. There are no steps for
     * versions 10 and 11.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Starting from below 7 replays every step. Each ALTER needs its table to exist already,
        // because ALTER on a missing table throws and rolls back the whole upgrade.
        if ( oldVersion < 7 ) {

            String alterStatement = "alter table clientes add column desconto REAL";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 8 ) {
            db.execSQL(TABELA_TIPOENTRADA);
        }

        if ( oldVersion < 9 ) {

            String alterStatement = "ALTER TABLE movcab ADD COLUMN codloc TEXT";
            db.execSQL(alterStatement);

            alterStatement = "ALTER TABLE movitem ADD COLUMN identif TEXT";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 12 ) {
            db.execSQL(TABELA_VENDEDORES);
        }

        if ( oldVersion < 13 ) {
            String alterStatement = "ALTER TABLE clientes ADD COLUMN status TEXT";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 14 ) {
            String alterStatement = "ALTER TABLE clientes ADD COLUMN tipopessoa TEXT";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 15 ) {
            String alterStatement = "ALTER TABLE clientes ADD COLUMN observacao TEXT";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 16 ) {
            String alterStatement = "ALTER TABLE clientes ADD COLUMN situacao TEXT";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 17 ) {
            // ALTER TABLE ADD COLUMN throws when the column already exists, and this try block
            // catches and ignores that. Most other ALTER steps have no such guard, so an existing
            // column there aborts the whole upgrade, and the next open retries it from the same
            // oldVersion.
            try {
                String alterStatement = "ALTER TABLE movcab ADD COLUMN dateoperacao TEXT";
                db.execSQL(alterStatement);
            } catch (Exception ex) {

            }
        }

        if ( oldVersion < 18) {
            String alterStatement = "ALTER TABLE movcab ADD COLUMN status TEXT";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 19) {
            String alterStatement = "ALTER TABLE clientes ADD COLUMN informadic TEXT";
            db.execSQL(alterStatement);
            // marcas is created in the same step that adds informadic to clientes.
            db.execSQL(TABELA_MARCAS);
        }

        if ( oldVersion < 20) {
            String alterStatement = "ALTER TABLE clientes ADD COLUMN enderecosimples TEXT";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 21 ) {

            String alterStatement = "ALTER TABLE movcab ADD COLUMN numrol TEXT";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 22 ) {

            String alterStatement = "ALTER TABLE movcab ADD COLUMN numosandgr TEXT";
            db.execSQL(alterStatement);
        }
        if ( oldVersion < 23 ) {

            // Creates the tipoflexivel table, then adds a column of the same name to both movitem
            // and movcab.
            db.execSQL(TABELA_TIPOFLEXIVEL);

            String alterStatement = "ALTER TABLE movitem ADD COLUMN tipoflexivel TEXT";
            db.execSQL(alterStatement);

            alterStatement = "ALTER TABLE movcab ADD COLUMN tipoflexivel TEXT";
            db.execSQL(alterStatement);
        }
        if ( oldVersion < 24 ) {

            String alterStatement = "ALTER TABLE clientes ADD COLUMN contato TEXT";
            db.execSQL(alterStatement);

            alterStatement = "ALTER TABLE clientes ADD COLUMN unidade TEXT";
            db.execSQL(alterStatement);

        }

        if ( oldVersion < 25 ) {
            String alterStatement = "ALTER TABLE movcab ADD COLUMN caminhodevice TEXT";
            db.execSQL(alterStatement);

            alterStatement = "ALTER TABLE movcab ADD COLUMN caminhoaws TEXT";
            db.execSQL(alterStatement);

            alterStatement = "ALTER TABLE movcab ADD COLUMN ordenacao REAL";
            db.execSQL(alterStatement);

            alterStatement = "ALTER TABLE movcab ADD COLUMN otimizado REAL";
            db.execSQL(alterStatement);

        }

        if ( oldVersion < 26 ) {

            // Both statements use IF NOT EXISTS, so an existing trava or delivery table does not
            // fail this step.
            db.execSQL(TABELA_TRAVA);
            db.execSQL(TABELA_DELIVERY);
        }

        if ( oldVersion < 27 ) {

            String alterStatement = "ALTER TABLE fatorespreco ADD COLUMN tipo TEXT";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 28 ) {

            db.execSQL(TABELA_TEMPCLIENTES);
        }

        if ( oldVersion < 29 ) {
            String alterStatement = "ALTER TABLE movcab ADD COLUMN numgr TEXT";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 30 ) {
            String alterStatement = "ALTER TABLE notas ADD COLUMN obs TEXT";
            db.execSQL(alterStatement);

            alterStatement = "ALTER TABLE notas ADD COLUMN rolprincip REAL";
            db.execSQL(alterStatement);

            alterStatement = "ALTER TABLE movcab ADD COLUMN pgtvarios REAL";
            db.execSQL(alterStatement);

            alterStatement = "ALTER TABLE clientes ADD COLUMN roteiro TEXT";
            db.execSQL(alterStatement);

            // Runs after the clientes.roteiro column is added, but the order is free because
            // SQLite checks no link between them.
            db.execSQL(TABELA_ROTEIRO);
        }

        if ( oldVersion < 31 ) {
            String alterStatement = "ALTER TABLE produtos ADD COLUMN qtdfitas REAL";
            db.execSQL(alterStatement);

        }

        if ( oldVersion < 32 ) {
            String alterStatement = "ALTER TABLE produtos ADD COLUMN peso REAL";
            db.execSQL(alterStatement);

        }

        if ( oldVersion < 33 ) {
            String alterStatement = "ALTER TABLE gruposproduto ADD COLUMN pedetec TEXT";
            db.execSQL(alterStatement);

            alterStatement = "ALTER TABLE gruposproduto ADD COLUMN pedefator TEXT";
            db.execSQL(alterStatement);

            alterStatement = "ALTER TABLE gruposproduto ADD COLUMN pedetodcad TEXT";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 34 ) {
            String alterStatement = "ALTER TABLE notcomp ADD COLUMN qtdparc INTEGER";
            db.execSQL(alterStatement);

            alterStatement = "ALTER TABLE formaspagamento ADD COLUMN parccarcre INTEGER";
            db.execSQL(alterStatement);

            alterStatement = "ALTER TABLE formaspagamento ADD COLUMN qtdparccre INTEGER";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 35 ) {
            String alterStatement = "ALTER TABLE notcomp ADD COLUMN credito TEXT";
            db.execSQL(alterStatement);

            alterStatement = "ALTER TABLE notcomp ADD COLUMN datval TEXT";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 36 ) {
            String alterStatement = "ALTER TABLE produtos ADD COLUMN criaproqde TEXT";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 37 ) {
            // Only this step and onCreate create cadlocpec.
            db.execSQL(TABELA_CALODPEC);
        }

        if ( oldVersion < 38 ) {
            String alterStatement = "ALTER TABLE clientes ADD COLUMN digcli TEXT";
            db.execSQL(alterStatement);
        }
        if ( oldVersion < 39 ) {
            String alterStatement = "ALTER TABLE filiais ADD COLUMN razaosocial TEXT";
            db.execSQL(alterStatement);

            alterStatement = "ALTER TABLE filiais ADD COLUMN cgcloja TEXT";
            db.execSQL(alterStatement);

            alterStatement = "ALTER TABLE filiais ADD COLUMN digloja TEXT";
            db.execSQL(alterStatement);

            // This SysPrefs write happens outside the SQLite transaction, so it persists even if a
            // later step throws and the schema changes roll back. On the retry it simply writes
            // the same value again.
            SysPrefs pref = new SysPrefs(mContext);
            // The stored value is an earliest-possible timestamp, so it falls before any real
            // date.
            pref.setLastClienteDownloadDate("0001-01-01T00:00:00");
        }

        if ( oldVersion < 40 ) {
            String alterStatement = "ALTER TABLE movcab ADD COLUMN desloc TEXT";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 41 ) {
            // Installs from version 41 onward get impressao only through onCreate.
            db.execSQL(TABELA_IMPRESSAO);
        }

        if ( oldVersion < 42 ) {
            String alterStatement = "ALTER TABLE movitem ADD COLUMN metragem TEXT";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 43 ) {
            String alterStatement = "ALTER TABLE movcab ADD COLUMN datentfim TEXT";
            db.execSQL(alterStatement);

            alterStatement = "ALTER TABLE clientes ADD COLUMN obscli4 TEXT";
            db.execSQL(alterStatement);
        }

        if ( oldVersion < 44 ) {
            // All three statements share one try block. If either CREATE throws, the statements
            // after it are skipped, the exception is ignored, and the stored version still becomes
            // 44 because onUpgrade returns normally. An already-present codpacote column makes the
            // ALTER throw, which is ignored the same way.
            try {
                db.execSQL(TABELA_PACOTESROL);
                db.execSQL(TABELA_PACOTES);
                String alterStatement = "ALTER TABLE tabelaspreco ADD COLUMN codpacote TEXT";
                db.execSQL(alterStatement);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Uses the same lock as the get methods, so close cannot interleave with an open in progress.
     * super.close releases the helper's own reference; references still held by callers keep the
     * connection alive until they close. The static instance still points to this helper, and a
     * later get call reopens the database.
     */
    @Override
    public synchronized void close() {
        super.close();
    }
}

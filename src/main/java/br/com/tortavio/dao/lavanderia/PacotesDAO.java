/*
 * Reads and writes laundry package data in two local SQLite tables through the db handle inherited
 * from AbstractDAO: pacotes holds packages of clients, and pacotesrol links a package code to a
 * rol. Packages arrive either as Pacote lists or as XML text inside a SOAP response. They are
 * inserted only when no still-usable row for the same store, branch, code and client is found.
 * Rows saved with status C are purchases made on the device; the pending methods read them and the
 * excluir methods remove them. Each query method closes its cursor, and an empty result gives an
 * empty collection, null or an empty string, not an error.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.Pacote;
import br.com.tortavio.model.lavanderia.Rol;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PacotesDAO extends AbstractDAO {
	/**
	 * Main package table; rows written by salvarCompraPacote carry status C, which the pending and
	 * delete methods filter on.
	 */
	public final String NOME_TABELA = "pacotes";
    /**
     * Link table keyed by store, branch, codigorol and seq, read back by Carregar and
     * carregaPacoteRol.
     */
    public final String NOME_TABELAROL = "pacotesrol";

    /**
     * Columns read by the list queries. The last entry names four columns in one string; the query
     * joins entries with commas, so all four still reach the SELECT and can be read by name.
     */
    public final String[] COLUNAS_TABELA =
            new String[]{"codigoloja", "codigofilial", "codigo", "cliente", "descricao", "saldo",
            		"datavencimento", "saldolancado", "seq", "grupro", "codtab",
                    "numnot", "prazoval, qTotal, status, controle"};
    public final String[] COLUNAS_TABELAROL =
            new String[]{"codigo", "codigoloja", "codigofilial",
                    "codigorol", "seq", "saldolancado", "grupro"};
    
    public PacotesDAO(Context context) {
        super(context);
    }
    
    /**
     * Lists one client's packages in a store and branch, ordered by description. Grouping by
     * codigo returns one row per package code, so several rows with the same code collapse into
     * one. On an empty result moveToFirst leaves the cursor after the last row and the list comes
     * back empty.
     */
    public ArrayList<Pacote> listar(String codigoLoja, String codigoFilial, String cliente){
    	
    	Cursor c = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND cliente = ?", new String[] {codigoLoja, codigoFilial, cliente}, "codigo", null, "descricao");
    	
    	c.moveToFirst();
    	
    	ArrayList<Pacote> lista = new ArrayList<Pacote>();
    	
    	while (!c.isAfterLast()) {
    		Pacote pacote = new Pacote();
    		pacote.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
    		pacote.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));   		
    		pacote.setCodigo(c.getString(c.getColumnIndex("codigo")));
    		pacote.setCliente(c.getString(c.getColumnIndex("cliente")));
    		pacote.setDescricao(c.getString(c.getColumnIndex("descricao")));
    		pacote.setSaldo(c.getInt(c.getColumnIndex("saldo")));
            pacote.setVencimento(c.getString(c.getColumnIndex("datavencimento")));
            pacote.setSaldoLancado(c.getInt(c.getColumnIndex("saldolancado")));
            pacote.setSeq(c.getInt(c.getColumnIndex("seq")));
            pacote.setGruPro(c.getString(c.getColumnIndex("grupro")));
            pacote.setCodTab(c.getString(c.getColumnIndex("codtab")));
            pacote.setNumeroNota(c.getInt(c.getColumnIndex("numnot")));

            // qTotal and controle come from the combined last entry of COLUNAS_TABELA.
            pacote.setQTotal(c.getInt(c.getColumnIndex("qTotal")));
            pacote.setControle(c.getString(c.getColumnIndex("controle")));

    		lista.add(pacote);
    		c.moveToNext();
    	}

    	c.close();

    	return lista;
    }

    /**
     * Same lookup narrowed to one package code, but only keeps packages that are not yet expired
     * and not fully used.
     */
    public ArrayList<Pacote> listar(String codigoLoja, String codigoFilial, String cliente, String codigoTabPreco){

        Cursor c = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? " +
                        "AND cliente = ? AND codigo = ?", new String[] {codigoLoja, codigoFilial, cliente, codigoTabPreco}, "codigo",
                null, "descricao");

        c.moveToFirst();

        ArrayList<Pacote> lista = new ArrayList<Pacote>();

        while (!c.isAfterLast()) {
            Pacote pacote = new Pacote();
            pacote.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
            pacote.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
            pacote.setCodigo(c.getString(c.getColumnIndex("codigo")));
            pacote.setCliente(c.getString(c.getColumnIndex("cliente")));
            pacote.setDescricao(c.getString(c.getColumnIndex("descricao")));
            pacote.setSaldo(c.getInt(c.getColumnIndex("saldo")));
            pacote.setVencimento(c.getString(c.getColumnIndex("datavencimento")));
            pacote.setSaldoLancado(c.getInt(c.getColumnIndex("saldolancado")));
            pacote.setSeq(c.getInt(c.getColumnIndex("seq")));
            pacote.setGruPro(c.getString(c.getColumnIndex("grupro")));
            pacote.setCodTab(c.getString(c.getColumnIndex("codtab")));
            pacote.setNumeroNota(c.getInt(c.getColumnIndex("numnot")));

            pacote.setQTotal(c.getInt(c.getColumnIndex("qTotal")));
            pacote.setControle(c.getString(c.getColumnIndex("controle")));

            // Expiry text is read as day/month/year with time; a row whose text fails to parse is
            // printed and left out of the result.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            try {
                Date dataControle = sdf.parse(pacote.getVencimento());

                // Kept only while the current time is before expiry and the launched balance
                // differs from the balance, e.g. saldo 10 with saldolancado 4 is kept, saldo 10
                // with saldolancado 10 is dropped.
                if(Calendar.getInstance().getTime().before(dataControle) && pacote.getSaldoLancado() != pacote.getSaldo())
                    lista.add(pacote);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            c.moveToNext();
        }

        c.close();

        return lista;
    }

    /**
     * Same filter as the four-argument listar, with the code before the client in the arguments;
     * salvarPacotesDisponiveis relies on it to decide whether a package still needs inserting.
     */
    public ArrayList<Pacote> listarPacotesTbPreco(String codigoLoja, String codigoFilial, String codTabPreco, String cliente){

        Cursor c = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND codigo = ? AND cliente = ?", new String[] {codigoLoja, codigoFilial, codTabPreco, cliente},
                "codigo", null, "descricao");

        c.moveToFirst();

        ArrayList<Pacote> lista = new ArrayList<Pacote>();

        while (!c.isAfterLast()) {
            Pacote pacote = new Pacote();
            pacote.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
            pacote.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
            pacote.setCodigo(c.getString(c.getColumnIndex("codigo")));
            pacote.setCliente(c.getString(c.getColumnIndex("cliente")));
            pacote.setDescricao(c.getString(c.getColumnIndex("descricao")));
            pacote.setSaldo(c.getInt(c.getColumnIndex("saldo")));
            pacote.setVencimento(c.getString(c.getColumnIndex("datavencimento")));
            pacote.setSaldoLancado(c.getInt(c.getColumnIndex("saldolancado")));
            pacote.setSeq(c.getInt(c.getColumnIndex("seq")));
            pacote.setGruPro(c.getString(c.getColumnIndex("grupro")));
            pacote.setCodTab(c.getString(c.getColumnIndex("codtab")));
            pacote.setNumeroNota(c.getInt(c.getColumnIndex("numnot")));

            pacote.setQTotal(c.getInt(c.getColumnIndex("qTotal")));
            pacote.setControle(c.getString(c.getColumnIndex("controle")));

            // Here expiry is read in year-month-day order; replacing T with a space turns text of
            // the form yyyy-MM-ddTHH:mm:ss into the shape the pattern expects.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                Date dataControle = sdf.parse(pacote.getVencimento().replace("T", " "));

                if(Calendar.getInstance().getTime().before(dataControle) && pacote.getSaldoLancado() != pacote.getSaldo())
                    lista.add(pacote);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            c.moveToNext();
        }

        c.close();

        return lista;
    }

     /**
      * The query filters on status C alone, so purchase rows of every store, branch and client
      * come back, one per code, ordered by description.
      */
     public ArrayList<Pacote> listarCompraPacotes(String codigoLoja, String codigoFilial, String cliente){

        Cursor c = db.query(NOME_TABELA, COLUNAS_TABELA, "status = ?", new String[] {"C"}, "codigo",
                null, "descricao");

        c.moveToFirst();

        ArrayList<Pacote> lista = new ArrayList<Pacote>();

        while (!c.isAfterLast()) {
            Pacote pacote = new Pacote();
            pacote.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
            pacote.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
            pacote.setCodigo(c.getString(c.getColumnIndex("codigo")));
            pacote.setCliente(c.getString(c.getColumnIndex("cliente")));
            pacote.setDescricao(c.getString(c.getColumnIndex("descricao")));
            pacote.setSaldo(c.getInt(c.getColumnIndex("saldo")));
            pacote.setVencimento(c.getString(c.getColumnIndex("datavencimento")));
            pacote.setSaldoLancado(c.getInt(c.getColumnIndex("saldolancado")));
            pacote.setSeq(c.getInt(c.getColumnIndex("seq")));
            pacote.setGruPro(c.getString(c.getColumnIndex("grupro")));
            pacote.setCodTab(c.getString(c.getColumnIndex("codtab")));
            pacote.setNumeroNota(c.getInt(c.getColumnIndex("numnot")));

            pacote.setQTotal(c.getInt(c.getColumnIndex("qTotal")));
            pacote.setControle(c.getString(c.getColumnIndex("controle")));

            lista.add(pacote);
            c.moveToNext();
        }

        c.close();

        return lista;
    }

    /**
     * Looks up the pacotesrol row for a store, branch and seq and returns null when none matches;
     * if several match, only the first is mapped.
     */
    public Pacote Carregar(String codigoLoja, String codigoFilial, int seq) {

    	Cursor c = db.query(NOME_TABELAROL, COLUNAS_TABELAROL,"codigoloja = ? AND codigofilial = ? AND seq = ?",
    			new String[] { codigoLoja, codigoFilial, String.valueOf(seq) }, null, null, null);
    	
    	c.moveToFirst();
    	
    	Pacote p = preparaPacote(c);
    	
    	c.close();
    	
    	return p;
    }
    
    /**
     * Same as Carregar but keyed by codigorol instead of seq.
     */
    public Pacote carregaPacoteRol(String codigoLoja, String codigoFilial, int codigorol) {

    	Cursor c = db.query(NOME_TABELAROL, COLUNAS_TABELAROL, "codigoloja = ? AND " +
    			"codigofilial = ? AND codigorol = ?", new String[] { codigoLoja, codigoFilial, 
    			String.valueOf(codigorol) }, null, null, null);
    	
    	c.moveToFirst();
    	
    	Pacote p = preparaPacote(c);
    	
    	c.close();
    	
    	return p;
    }

    /**
     * Maps the cursor's current row into a Pacote with only the pacotesrol fields set, so callers
     * must already have called moveToFirst. Returns null when the cursor is past its last row,
     * which is the no-match case.
     */
    private Pacote preparaPacote(Cursor c) {
    	Pacote p = null;
    	
    	if (!c.isAfterLast()) {
    		p = new Pacote();
    		
    		p.setCodigo(c.getString(c.getColumnIndex("codigo")));
    		p.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
    		p.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
    		p.setCodigoRol(c.getInt(c.getColumnIndex("codigorol")));
    		p.setSeq(c.getInt(c.getColumnIndex("seq")));
    		p.setSaldoLancado(c.getInt(c.getColumnIndex("saldolancado")));
                p.setGruPro(c.getString(c.getColumnIndex("grupro")));
    	}
    	
    	return p;
    }
    
    /**
     * Writes a pacotesrol row. replace inserts, or first deletes a row that conflicts on the
     * table's unique constraints, so a save that collides with an existing key overwrites it
     * instead of failing.
     */
    public void salvar(String codigoLoja, String codigoFilial, int codigoRol, int seq,
    		int saldoLancado, String gruPro, String codigo, boolean compraLancamento) {
    	ContentValues cv = new ContentValues();
    	cv.put("codigoloja", codigoLoja);
    	cv.put("codigofilial", codigoFilial);
    	cv.put("codigorol", codigoRol);
    	cv.put("seq", seq);
    	cv.put("saldolancado", saldoLancado);
            cv.put("grupro", gruPro);
            cv.put("codigo", codigo);
            cv.put("compralancamento", compraLancamento);
    	db.replace(NOME_TABELAROL, null, cv);
    }

    /**
     * Copies the rol's launched balance onto the matching pacotes row, matched by the rol's raw
     * client value, package code and group. If nothing matches, update changes no rows and raises
     * no error.
     */
    public void salvarSaldo(Rol rol) {
    	ContentValues cv = new ContentValues();
    	cv.put("saldolancado", rol.getSaldoLancado());
        
        String whereClause = "codigoloja = ? AND codigofilial = ? AND codigo = ? AND cliente = ? AND grupro = ?";
        String[] whereArgs = new String[] {rol.getCodigoLoja(), rol.getCodigoFilial(), rol.getCodPacote(), rol.getClienteRaw(), rol.getGruPro()};

        db.update(NOME_TABELA, cv, whereClause, whereArgs);
    }

     /**
      * Records a purchase made on the device: status C marks it as pending for
      * getPendentesEnvioCount and getPendentesEnvioCompra, seq and saldolancado start at 0, and
      * saldo takes the package's total value.
      */
     public void salvarCompraPacote(Pacote pacote, String cliente) {

        ContentValues cv = new ContentValues();
        cv.put("codigoloja", pacote.getCodigoLoja());
        cv.put("codigofilial", pacote.getCodigoFilial());
        cv.put("seq", 0);
        cv.put("codigo", pacote.getCodPacote());
        cv.put("cliente", cliente);
        cv.put("descricao", pacote.getDescricao());
        cv.put("saldo", pacote.getValorTotalPacote());
        cv.put("saldolancado", 0);
        cv.put("grupro", pacote.getGruPro());
        cv.put("numnot", pacote.getNumeroNota());
        cv.put("prazoval", pacote.getPrazoVal());
        cv.put("qTotal", pacote.getQTotal());
        cv.put("controle", pacote.getControle());
        cv.put("datavencimento", pacote.getVencimento());
        cv.put("status", "C");

        db.replace(NOME_TABELA, null, cv);
    }

    /**
     * Unlike the lowercase listar, this fills the purchase fields through preparaPacotesCompra,
     * including prazoval and status, and leaves row order to the database.
     */
    public ArrayList<Pacote> Listar(String codigoLoja, String codigoFilial, String cliente) {
    	Cursor c = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? " +
                "AND cliente = ?", new String[] { codigoLoja, codigoFilial, cliente }, "codigo",
                null, null);

    	c.moveToFirst();

        ArrayList<Pacote> lista = preparaPacotesCompra(c);
    	
    	c.close();

    	return lista;
    }
    
    /**
     * Builds one Pacote per row from the cursor's current position onward; the caller positions
     * the cursor with moveToFirst and closes it afterwards. saldo is read twice: as a float into
     * the total value and as an int into the balance.
     */
    private ArrayList<Pacote> preparaPacotesCompra(Cursor c) {
        Pacote p = null;

    	ArrayList<Pacote> array = new ArrayList<Pacote>();
    	while (!c.isAfterLast()) {
            if (!c.isAfterLast()) {
    		p = new Pacote();
                p.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
                p.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
                p.setDescricao(c.getString(c.getColumnIndex("descricao")));
                p.setValorTotalPacote(c.getFloat(c.getColumnIndex("saldo")));
                p.setCodPacote(c.getString(c.getColumnIndex("codigo")));
                p.setSaldo(c.getInt(c.getColumnIndex("saldo")));
                p.setGruPro(c.getString(c.getColumnIndex("grupro")));
                p.setNumeroNota(c.getInt(c.getColumnIndex("numnot")));
                p.setCliente(c.getString(c.getColumnIndex("cliente")));
                p.setPrazoVal(c.getInt(c.getColumnIndex("prazoval")));
                p.setQTotal(c.getInt(c.getColumnIndex("qTotal")));
                p.setControle(c.getString(c.getColumnIndex("controle")));
                p.setSaldoLancado(c.getInt(c.getColumnIndex("saldolancado")));
                p.setVencimento(c.getString(c.getColumnIndex("datavencimento")));
                p.setStatus(c.getString(c.getColumnIndex("status")));
            }
    		
    		array.add(p);
    		c.moveToNext();
    	}

    	return array;
    }

    /**
     * Inserts each package only when listarPacotesTbPreco finds no usable row for its store,
     * branch, code and client. Because that lookup drops expired or fully used rows, such a row
     * counts as absent and is written again through replace. The balance column is filled from
     * QTotal.
     */
    public void salvarPacotesDisponiveis(List<Pacote> pacotes){
        for (Pacote pacoteItem : pacotes){
            ContentValues cv = new ContentValues();
            if(listarPacotesTbPreco(pacoteItem.getCodigoLoja(), pacoteItem.getCodigoFilial(), pacoteItem.getCodPacote(), pacoteItem.getCliente()).size() == 0) {
                cv.put("codigoloja", pacoteItem.getCodigoLoja());
                cv.put("codigofilial", pacoteItem.getCodigoFilial());
                cv.put("codigo", pacoteItem.getCodPacote());
                cv.put("cliente", pacoteItem.getCliente());
                cv.put("descricao", pacoteItem.getDescricao());
                cv.put("saldo", pacoteItem.getQTotal());
                cv.put("controle", pacoteItem.getControle());
                cv.put("datavencimento", pacoteItem.getVencimento());
                cv.put("saldolancado", pacoteItem.getSaldoLancado());
                cv.put("seq", pacoteItem.getSeq());
                cv.put("grupro", pacoteItem.getGruPro());
                cv.put("codtab", pacoteItem.getCodTab());

                db.replace(NOME_TABELA, null, cv);
            }
        }
    }

    /**
     * Applies the same insert rule to a SOAP response: each property's text is parsed as its own
     * XML document and every Pac element is mapped by attribute name. A parse or I/O failure on
     * one property is printed and the loop moves on to the next.
     */
    public void salvarPacotesDisponiveis(SoapObject objs){
    	
    	for(int i = 0; i < objs.getPropertyCount(); i++){
    		
    		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    		// Block DOCTYPE declarations and external entities where the parser supports it
    		try {
    			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    		} catch (ParserConfigurationException e) {
    			// Fallback when the feature is not supported: the factory is still used, with
    			// entity references left unexpanded.
    			dbf.setExpandEntityReferences(false);
    		}
    		DocumentBuilder builder;
			try {
				builder = dbf.newDocumentBuilder();
				
				// Each property is expected to hold a whole XML document as text.
				InputSource is = new InputSource(new StringReader(objs.getProperty(i).toString()));
				
				try {
					org.w3c.dom.Document doc = builder.parse(is);
			    	
			    	NodeList nodes = doc.getElementsByTagName("Pac");
			    			    	
			    	for(int j = 0; j < nodes.getLength(); j++){
			    		
			    		Element element = (Element) nodes.item(j);

                        ContentValues cv = new ContentValues();

                        // The existence check uses the same attributes that become codigoloja,
                        // codigofilial, codigo and cliente below, so the check and the insert
                        // agree on the key.
                        if(listarPacotesTbPreco(element.getAttribute("CodigoLoja"), element.getAttribute("CodigoFilial"), element.getAttribute("CodPacote"), element.getAttribute("CodCli")).size() == 0) {
                            cv.put("codigoloja", element.getAttribute("CodigoLoja"));
                            cv.put("codigofilial", element.getAttribute("CodigoFilial"));
                            cv.put("codigo", element.getAttribute("CodPacote"));
                            cv.put("cliente", element.getAttribute("CodCli"));
                            cv.put("descricao", element.getAttribute("DesPacote"));
                            cv.put("saldo", element.getAttribute("TotValPec"));
                            cv.put("datavencimento", element.getAttribute("DatFim"));
                            cv.put("saldolancado", element.getAttribute("TotValLcto"));
                            cv.put("seq", element.getAttribute("Seq"));
                            cv.put("grupro", element.getAttribute("GruPro"));
                            cv.put("codtab", element.getAttribute("CodTab"));

                            db.replace(NOME_TABELA, null, cv);
                        }
			    	}
					
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
    	}
    }
     
    /**
     * Counts purchases still waiting to be sent, across all stores and branches; longForQuery
     * returns the first column of the first row.
     */
    public long getPendentesEnvioCount() {
        final String sql = String.format("SELECT COUNT(*) FROM %S WHERE status = 'C'", NOME_TABELA);
        
        return DatabaseUtils.longForQuery(db, sql, null);
    }
     
    /**
     * Returns the same pending rows counted above, fully mapped, without grouping or ordering.
     */
    public List<Pacote> getPendentesEnvioCompra() {
        Cursor c = db.query(NOME_TABELA, COLUNAS_TABELA, "status = ?", new String[]{"C"}, null, null, null);

    	c.moveToFirst();

        ArrayList<Pacote> lista = preparaPacotesCompra(c);
    	
    	c.close();
    	
    	return lista;
    }
    
    /**
     * Deletes only the status C row for this package code and client, leaving rows with other
     * statuses in place.
     */
    public void excluirPacote(Pacote pacote) {
        db.delete(NOME_TABELA, "codigoloja = ? AND codigofilial = ? AND cliente = ? AND status = ? AND codigo = ?", 
                new String[] {pacote.getCodigoLoja(), pacote.getCodigoFilial(), pacote.getCliente(), "C", pacote.getCodPacote()});
    }
    
    /**
     * Removes every pacotes row of the client in this store and branch, whatever its code or
     * status, then the pacotesrol rows whose codigo matches the package's codigo.
     */
    public void excluirPacoteAposLancamento(Pacote pacote, String cliente) {
        db.delete(NOME_TABELA, "codigoloja = ? AND codigofilial = ? AND cliente = ?",
            new String[] {pacote.getCodigoLoja(), pacote.getCodigoFilial(), cliente});
        db.delete(NOME_TABELAROL, "codigoloja = ? AND codigofilial = ? AND codigo = ?",
                new String[] {pacote.getCodigoLoja(), pacote.getCodigoFilial(), pacote.getCodigo()});
    }

    /**
     * Clears all pacotes rows of a store and branch, pending purchases included.
     */
    public void excluirPacoteAntesLancamento(String codigoLoja, String codigoFilial) {
        db.delete(NOME_TABELA, "codigoloja = ? AND codigofilial = ?",
                new String[] {codigoLoja, codigoFilial});
    }
    
    /**
     * Maps each product group of a package code to its balance and launched balance, read across
     * all stores, branches and clients. Grouping yields one row per group, so values come from a
     * single row, not sums; e.g. group A with saldo 10 and saldolancado 4 gives A -> {saldo=10,
     * saldoLancado=4}. The inner key is saldoLancado, not the column name.
     */
    public Map<String, Map<String, Integer>> getQtdPecaGruPro(String codigoTabPreco){
    	
    	Cursor c = this.db.query(NOME_TABELA, new String [] {"grupro", "saldo", "saldolancado"}, "codigo = ?", 
    			new String[] {codigoTabPreco}, "grupro", null, null);
    	
    	c.moveToFirst();
    	
    	Map<String, Map<String, Integer>> grupros = new HashMap<String, Map<String,Integer>>();
    	
    	while(!c.isAfterLast()){
    		Map<String, Integer> gru = new HashMap<String, Integer>();
    		gru.put("saldo", c.getInt(c.getColumnIndex("saldo")));
    		gru.put("saldoLancado", c.getInt(c.getColumnIndex("saldolancado")));
    		
    		grupros.put(c.getString(c.getColumnIndex("grupro")), gru);
    		
    		c.moveToNext();
    	}
    	
    	c.close();
    	
		return grupros;
    }
    
    /**
     * Returns the saldo of the first matching row as text, or an empty string when nothing
     * matches.
     */
    public String carregarTotValPec(String codigoLoja, String codigoFilial, String codigo, String cliente){
    	Cursor c = db.query(NOME_TABELA, new String[] { "saldo" }, "codigoloja = ? AND codigofilial " +
                "= ? AND codigo = ? AND cliente = ?", new String[] { codigoLoja, codigoFilial, codigo,
                cliente }, null, null, null);
    	
    	c.moveToFirst();
    	
    	String totalValPac = "";
    	
    	if(!c.isAfterLast())
    		totalValPac = c.getString(c.getColumnIndex("saldo"));
    	
    	c.close();
    	
    	return totalValPac;
    }
    
    /**
     * Same lookup as carregarTotValPec, returning the controle column instead.
     */
    public String carregarControle(String codigoLoja, String codigoFilial, String codigo, String cliente){
        Cursor c = db.query(NOME_TABELA, new String[] { "controle" }, "codigoloja = ? AND codigofilial " +
                "= ? AND codigo = ? AND cliente = ?", new String[] { codigoLoja, codigoFilial, codigo,
                cliente }, null, null, null);

        c.moveToFirst();

        String controle = "";

        if(!c.isAfterLast())
            controle = c.getString(c.getColumnIndex("controle"));

        c.close();

        return controle;
    }
}

/*
 * Stores the payment components of a note in the "notcomp" table, each identified by store,
 * branch, note number, gerpor, origem and a sequence number. Listar queries on the note key and
 * hands the cursor, already on its first row, to preparaNotComps, which walks it and lets
 * preparaNotComp turn the current row into a NotComp. The date column goes through DateUtil as an
 * ISO 8601 string in both directions. salvar writes one component by insert-or-replace, and
 * excluir removes every component of a given note, which NotaDAO relies on before it writes a
 * note's list again.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.NotComp;
import br.com.tortavio.model.lavanderia.Nota;
import br.com.tortavio.util.DateUtil;

import java.util.ArrayList;

public class NotCompDAO extends AbstractDAO
{
	public final String NOME_TABELA = "notcomp";
	/**
	 * The entry naming valcomp, credito and datval adds three columns to the select list, since
	 * the names are joined into the query text; preparaNotComp then finds each of them by name.
	 */
	public final String[] COLUNAS_TABELA =
		{ 
			"codigoloja", "codigofilial", "numnot", "seq",
			"gerpor", "origem", "numfat", "numdup",
			"valcomp, credito, datval", "codfpg", "numdoc", "compdoc",
			"qtdparc"
		};

	public NotCompDAO(Context context)
	{
		super(context);
	}

	/**
	 * Reads the row the cursor is on without moving it, and gives null when the cursor is past the
	 * last row.
	 */
	private NotComp preparaNotComp(Cursor resultSet)
	{
		NotComp notComp = null;
		
		if (resultSet.isAfterLast() == false)
		{
			notComp = new NotComp();

			notComp.setCodigoLoja(resultSet.getString(resultSet.getColumnIndex("codigoloja")));
			notComp.setCodigoFilial(resultSet.getString(resultSet.getColumnIndex("codigofilial")));
			notComp.setNumeroNota(resultSet.getInt(resultSet.getColumnIndex("numnot")));
			notComp.setSequencia(resultSet.getInt(resultSet.getColumnIndex("seq")));
			
			notComp.setGerPor(resultSet.getString(resultSet.getColumnIndex("gerpor")));
			notComp.setOrigem(resultSet.getString(resultSet.getColumnIndex("origem")));
			notComp.setFatura(resultSet.getInt(resultSet.getColumnIndex("numfat")));
			notComp.setDuplicata(resultSet.getInt(resultSet.getColumnIndex("numdup")));
			notComp.setValor(resultSet.getDouble(resultSet.getColumnIndex("valcomp")));
			
			notComp.setFormaPagamento(resultSet.getString(resultSet.getColumnIndex("codfpg")));
			notComp.setNumeroDocumento(resultSet.getString(resultSet.getColumnIndex("numdoc")));
			
			notComp.setComplementoDocumento(resultSet.getString(resultSet.getColumnIndex("compdoc")));
			notComp.setQtdParcelas(resultSet.getInt(resultSet.getColumnIndex("qtdparc")));
			notComp.setDataValidade(DateUtil.fromISO8601(resultSet.getString(resultSet.getColumnIndex("datval"))));
			
			notComp.setCredito(resultSet.getString(resultSet.getColumnIndex("credito")));
		}
		
		return notComp;
	}
	
	/**
	 * Expects the caller to have called moveToFirst already; it advances the cursor itself until
	 * it is past the end, so an empty cursor yields an empty list.
	 */
	private ArrayList<NotComp> preparaNotComps(Cursor resultSet)
	{

		ArrayList<NotComp> notComps = new ArrayList<NotComp>();

		while (resultSet.isAfterLast() == false)
		{
			notComps.add(preparaNotComp(resultSet));
			
			resultSet.moveToNext();
		}

		return notComps;
	}

	public ArrayList<NotComp> Listar(String codigoLoja, String codigoFilial, String gerPor, String origem, int numeroNota)
	{

		// The note number is bound as its decimal text, for example 42 becomes "42". No order
		// clause is given, so rows come back in whatever order SQLite yields.
		Cursor resultSet = db.query(NOME_TABELA, 
									COLUNAS_TABELA, 
									"codigoloja = ? AND codigofilial = ? AND gerpor = ? AND origem = ? AND numnot = ?", 
									new String[] { 
										codigoLoja, 
										codigoFilial, 
										gerPor, 
										origem,
										String.valueOf(numeroNota)
													 }, null, null, null);

		resultSet.moveToFirst();
		ArrayList<NotComp> retorno = preparaNotComps(resultSet);
		resultSet.close();

		return retorno;
	}

	public void salvar(NotComp notComp)
	{

		ContentValues cv = new ContentValues();

		cv.put("codigoloja", notComp.getCodigoLoja());
		cv.put("codigofilial", notComp.getCodigoFilial());
		
		cv.put("numnot", notComp.getNumeroNota());
		cv.put("seq", notComp.getSequencia());
		cv.put("gerpor", notComp.getGerPor());
		cv.put("origem", notComp.getOrigem());

		cv.put("numfat", notComp.getFatura());
		cv.put("numdup", notComp.getDuplicata());
		cv.put("valcomp", notComp.getValor());
		// Stores the raw value from getFormaPagamentoRaw, while reading passes the stored string
		// to setFormaPagamento.
		cv.put("codfpg", notComp.getFormaPagamentoRaw());
		
		cv.put("numdoc", notComp.getNumeroDocumento());
		cv.put("compdoc", notComp.getComplementoDocumento());
		cv.put("qtdparc", notComp.getQtdParcelas());
		cv.put("credito", notComp.getCredito());
		cv.put("datval", DateUtil.toISO8601(notComp.getDataValidade()));

		db.replace(NOME_TABELA, null, cv);
	}

	/**
	 * Takes the key from the Nota rather than from a component, so one call removes all components
	 * of that note, whatever their sequence numbers.
	 */
	public void excluir(Nota nota)
	{
		db.delete(NOME_TABELA, "codigoloja = ? AND codigofilial = ? AND numnot = ? AND  gerpor = ? AND origem = ?",
										   new String[] { 
												nota.getCodigoLoja(),
												nota.getCodigoFilial(),
												String.valueOf(nota.getNumero()),
												nota.getGerPor(),
												nota.getOrigem()
														 });
	}
}

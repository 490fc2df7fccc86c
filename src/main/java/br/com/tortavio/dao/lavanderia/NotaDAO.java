/*
 * Stores notes in the "notas" table and keeps their components in "notcomp" in step with them
 * through NotCompDAO. Reads go from Listar or Carregar to preparaNotas and preparaNota, which
 * copies the columns of the current row and then loads that note's components with a separate
 * NotCompDAO query into the note's parcel list. salvar writes the note by insert-or-replace,
 * deletes all of its stored components and writes the in-memory list again with fresh sequence
 * numbers. excluir removes the note and then its components.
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

public class NotaDAO extends AbstractDAO
{
	public final String NOME_TABELA = "notas";
	public final String[] COLUNAS_TABELA =
		{ 
			"codigoloja", "codigofilial", "numnot", "gerpor",
			"origem", "codcli", "datemi", "valnot",
			"valbasnot", "tipnota", "codusuario", "codven",
			"obs", "rolprincip"
		};

	public NotaDAO(Context context)
	{
		super(context);
	}

	/**
	 * Returns null when the cursor is past the last row, so Carregar yields null for a missing
	 * note.
	 */
	private Nota preparaNota(Cursor resultSet)
	{
		Nota nota = null;

		if (resultSet.isAfterLast() == false)
		{
			nota = new Nota();

			nota.setCodigoLoja(resultSet.getString(resultSet.getColumnIndex("codigoloja")));
			nota.setCodigoFilial(resultSet.getString(resultSet.getColumnIndex("codigofilial")));
			nota.setNumero(resultSet.getInt(resultSet.getColumnIndex("numnot")));
			nota.setGerPor(resultSet.getString(resultSet.getColumnIndex("gerpor")));

			nota.setOrigem(resultSet.getString(resultSet.getColumnIndex("origem")));
			nota.setCliente(resultSet.getString(resultSet.getColumnIndex("codcli")));
			nota.setDataEmissao(DateUtil.fromISO8601(resultSet.getString(resultSet.getColumnIndex("datemi"))));
			nota.setValorBase(resultSet.getDouble(resultSet.getColumnIndex("valbasnot")));

			nota.setValorNota(resultSet.getDouble(resultSet.getColumnIndex("valnot")));
			nota.setTipo(resultSet.getString(resultSet.getColumnIndex("tipnota")));
			nota.setUsuario(resultSet.getString(resultSet.getColumnIndex("codusuario")));

			nota.setVendedor(resultSet.getString(resultSet.getColumnIndex("codven")));
			nota.setRolPrincipal(resultSet.getInt(resultSet.getColumnIndex("rolprincip")));
			nota.setObservacao(resultSet.getString(resultSet.getColumnIndex("obs")));

			// Each row read opens and closes its own NotCompDAO, so a list of n notes runs n extra
			// component queries.
			NotCompDAO notCompDAO = new NotCompDAO(context);
			ArrayList<NotComp> parcelas = notCompDAO.Listar(nota.getCodigoLoja(), nota.getCodigoFilial(), nota.getGerPor(), nota.getOrigem(), nota.getNumero());
			nota.getParcelas().addAll(parcelas);

			notCompDAO.close();

		}

		return nota;
	}

	private ArrayList<Nota> preparaNotas(Cursor resultSet)
	{

		ArrayList<Nota> notas = new ArrayList<Nota>();

		while (resultSet.isAfterLast() == false)
		{
			notas.add(preparaNota(resultSet));

			resultSet.moveToNext();
		}

		return notas;
	}

	public ArrayList<Nota> Listar(String codigoLoja, String codigoFilial, String gerPor, String origem)
	{

		Cursor resultSet = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND gerpor = ? AND origem = ?", new String[]
			{ 
				codigoLoja, 
				codigoFilial, 
				gerPor, 
				origem 
			}, null, null, null);

		resultSet.moveToFirst();
		ArrayList<Nota> retorno = preparaNotas(resultSet);
		resultSet.close();

		return retorno;
	}

	/**
	 * numeroNota is bound as given, as text, whereas NotCompDAO.Listar takes an int and converts
	 * it.
	 */
	public Nota Carregar(String codigoLoja, String codigoFilial, String gerPor, String origem, String numeroNota)
	{

		Cursor resultSet = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND gerpor = ? AND origem = ? AND numnot = ?", new String[]
			{ 
				codigoLoja, 
				codigoFilial, 
				gerPor, 
				origem,
				numeroNota 
			}, null, null, null);

		resultSet.moveToFirst();
		Nota retorno = preparaNota(resultSet);
		resultSet.close();

		return retorno;
	}

	public void salvar(Nota nota)
	{

		ContentValues cv = new ContentValues();

		cv.put("codigoloja", nota.getCodigoLoja());
		cv.put("codigofilial", nota.getCodigoFilial());
		
		cv.put("numnot", nota.getNumero());
		cv.put("gerpor", nota.getGerPor());
		cv.put("origem", nota.getOrigem());
		
		cv.put("codcli", nota.getCliente());
		cv.put("datemi", DateUtil.toISO8601(nota.getDataEmissao()));
		cv.put("valbasnot", nota.getValorBase());
		cv.put("valnot", nota.getValorNota());
		
		cv.put("tipnota", nota.getTipo());
		cv.put("codusuario", nota.getUsuario());

		cv.put("codven", nota.getVendedor());
		cv.put("obs", nota.getObservacao());
		cv.put("rolprincip", nota.getRolPrincipal());

		db.replace(NOME_TABELA, null, cv);

		// Deleting the stored components first means components dropped from the in-memory list
		// also disappear from the table, instead of lingering under their old sequence numbers.
		NotCompDAO notCompDAO = new NotCompDAO(context);
		notCompDAO.excluir(nota);
		
		// Sequence numbers restart at 1 in list order on each save. A note with three parcels
		// stores them as 1, 2 and 3, whatever numbers they held before, and the parcel objects
		// themselves are updated as well.
		int sequencia = 1;
		for (NotComp parcela : nota.getParcelas())
		{
			// Copying the note's key into each parcel ties it to this note even if it was built
			// without one, so a later Listar on the same key finds it.
			parcela.setCodigoLoja(nota.getCodigoLoja());
			parcela.setCodigoFilial(nota.getCodigoFilial());
			
			parcela.setNumeroNota(nota.getNumero());
			parcela.setGerPor(nota.getGerPor());
			parcela.setOrigem(nota.getOrigem());
			
			parcela.setSequencia(sequencia++);
			notCompDAO.salvar(parcela);
		}

		notCompDAO.close();
	}

	/**
	 * Uses the same five-part key for both tables: store, branch, note number as text, gerpor and
	 * origem.
	 */
	public void excluir(Nota nota)
	{

		db.delete(NOME_TABELA, "codigoloja = ? and codigofilial = ? and numnot = ? and gerpor = ? and origem = ?",
														   new String[] {
															nota.getCodigoLoja(),
															nota.getCodigoFilial(),
															String.valueOf(nota.getNumero()),
															nota.getGerPor(),
															nota.getOrigem()
																	 });

		NotCompDAO notCompDAO = new NotCompDAO(context);
		notCompDAO.excluir(nota);
		notCompDAO.close();
	}
}

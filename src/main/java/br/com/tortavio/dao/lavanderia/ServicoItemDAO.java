/*
 * Stores the services applied to an item in the movitemser table and reads them back.
 * salvarServicos writes one row per service under the item's seven key fields (codigoloja,
 * codigofilial, numos, codpro, seqpro, gerpor, origem), excluir deletes every row under those
 * fields, and Listar selects them again and turns each row into a ServicoItem through
 * preparaServicoItem. All three work through the db handle inherited from AbstractDAO.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.ServicoItem;

import java.util.ArrayList;

public class ServicoItemDAO extends AbstractDAO {

	public final String NOME_TABELA = "movitemser";
	public final String[] COLUNAS_TABELA = { 
		"codigoloja", 
		"codigofilial",
		"numos",
		"codpro",
		"seqpro",
		"gerpor",
		"origem",
		
		"codserlav",
		
		"quantidade",
		"peso",
		"preuniser",
		"prefinalser"
	};

	public ServicoItemDAO(Context context) {
		super(context);
	}

	public void salvarServicos(Item item) {

		// The key fields come from the item rather than from the ServicoItem, so every service is
		// filed under its parent; an item with no services writes nothing.
		for (ServicoItem s : item.getServicos()) {
			ContentValues values = new ContentValues();
			values.put("codigoloja", 	item.getCodigoLoja());
			values.put("codigofilial", 	item.getCodigoFilial());
			values.put("numos", 		item.getNumOs());
			values.put("codpro", 		item.getProdutoRaw());
			values.put("seqpro", 		item.getSequencia());
			values.put("gerpor", 		item.getGerPor());
			values.put("origem", 		item.getOrigem());

			values.put("codserlav", 	s.getServicoRaw());

			values.put("quantidade", 	s.getQuantidade());
			values.put("peso", 			s.getPeso());
			values.put("preuniser", 	s.getPrecoUnitario());
			values.put("prefinalser", 	s.getPrecoFinal());
			// replace inserts the row or, when it clashes with a unique key, removes the clashing
			// row first, so saving again overwrites instead of adding a copy.
			db.replace(NOME_TABELA, null, values);
		}

	}


	public void excluir(Item item) {

		String[] args = { item.getCodigoLoja(), 
				item.getCodigoFilial(), 
				String.valueOf(item.getNumOs()), 
				item.getProdutoRaw(),
				String.valueOf(item.getSequencia()), 
				item.getGerPor(), 
				item.getOrigem() 
			};

		// Removes every service of the item whatever its codserlav, so none of them is returned by
		// a later Listar with the same keys.
		db.delete(NOME_TABELA,
				"codigoloja = ? AND " +
				"codigofilial = ? AND " +
				"numos = ? AND " +
				"codpro = ? and " +
				"seqpro = ? and " +
				"gerpor = ? and " +
				"origem = ?", args);
	}


	public ArrayList<ServicoItem> Listar(String codigoLoja, 
			String codigoFilial, 
			String tabelaPreco,
			String gerPor,
			String origem,
			int numOs,
			String produto,
			int sequencia) {

		// The order here must follow the placeholders below, where gerpor and origem come before
		// numos, unlike in excluir.
		String[] args = {
			codigoLoja,
			codigoFilial,
			gerPor,
			origem,
			String.valueOf(numOs),
			produto,
			String.valueOf(sequencia)
		};

		Cursor c = db.query(NOME_TABELA,
				COLUNAS_TABELA,
				"codigoloja = ? AND " +
				"codigofilial = ? AND " +
				"gerpor = ? AND " +
				"origem = ? AND " +
				"numos = ? AND " +
				"codpro = ? AND " +
				"seqpro = ?",
				args,
				null, null, null);

		c.moveToFirst();

		ArrayList<ServicoItem> result = new ArrayList<ServicoItem>();

		while (!c.isAfterLast()) {
			// tabelaPreco is not a column of movitemser; the caller's value is set on every
			// returned service.
			result.add(preparaServicoItem(c, tabelaPreco));
			c.moveToNext();
		}

		c.close();

		return result;
	}

	/**
	 * Maps the row under the cursor without moving it; returns null only when the cursor is past
	 * the last row, which Listar's loop never passes in.
	 */
	private ServicoItem preparaServicoItem(Cursor cursor, String tabelaPreco) {
		ServicoItem servicoItem = null;
		if (!cursor.isAfterLast()) {
			servicoItem = new ServicoItem();

			servicoItem.setCodigoLoja(cursor.getString(cursor.getColumnIndex("codigoloja")));
			servicoItem.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigofilial")));
			servicoItem.setNumOs(cursor.getInt(cursor.getColumnIndex("numos")));
			servicoItem.setProduto(cursor.getString(cursor.getColumnIndex("codpro")));
			servicoItem.setSequencia(cursor.getInt(cursor.getColumnIndex("seqpro")));
			servicoItem.setServico(cursor.getString(cursor.getColumnIndex("codserlav")));
			servicoItem.setGerPor(cursor.getString(cursor.getColumnIndex("gerpor")));
			servicoItem.setOrigem(cursor.getString(cursor.getColumnIndex("origem")));

			servicoItem.setQuantidade(cursor.getInt(cursor.getColumnIndex("quantidade")));
			servicoItem.setPrecoUnitario(cursor.getDouble(cursor.getColumnIndex("preuniser")));
			servicoItem.setPrecoFinal(cursor.getDouble(cursor.getColumnIndex("prefinalser")));
			servicoItem.setPeso(cursor.getDouble(cursor.getColumnIndex("peso")));
			servicoItem.setTabelaPreco(tabelaPreco);
		}

		return servicoItem;
	}
	
}

/*
 * Builds the plain-text bodies of printed receipts and SMS messages for a laundry order (Rol), a
 * batch of orders or a delivery. Each builder creates a PadroesImpressao at the 32-column width to
 * format text blocks. It loads the branch (Filial), and sometimes the customer or entry type,
 * through DAOs that it closes right after loading. It then appends sections in a fixed order and
 * passes the result through StrUtil.replaceNonASCII. Most builders read mRol, so the order must
 * come from the two-argument constructor, or be set by montarVariosRols, before they are called.
 */
package br.com.tortavio.printing;

import android.content.Context;

import br.com.tortavio.R;
import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.TempClienteDAO;
import br.com.tortavio.dao.lavanderia.TipoEntradaDAO;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.model.lavanderia.TipoEntrada;
import br.com.tortavio.util.StrUtil;
import br.com.tortavio.view.delivery.Delivery;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PrintRol {
	
	/**
	 * Line width in characters handed to every PadroesImpressao instance and so to all formatted
	 * blocks.
	 */
	private int mWidth = 32;
	private Context mContext;
	private Rol mRol;
	
	/**
	 * Leaves mRol null, so only montarDelivery and montarVariosRols work on an instance built this
	 * way; the other builders dereference mRol.
	 */
	public PrintRol(Context context) {
		mContext = context;
	}
	
	public PrintRol(Rol rol, Context context) {
		mContext = context;
		mRol = rol;
	}
	
	/**
	 * Builds the full receipt for mRol: header, customer and order info, then either the short
	 * section for an order with no items or the itemized body, and always the footer.
	 */
	public String montarRol() {
		
		PadroesImpressao pi = new PadroesImpressao(mContext, mWidth);
		StringBuilder impressao = new StringBuilder();		
		FilialDAO filialDAO = new FilialDAO(mContext);
		Filial filial = filialDAO.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial());
		filialDAO.close();
		
		impressao.append(pi.getHeader(filial));
		ClienteDAO clienteDAO = new ClienteDAO(mContext);
		Cliente cliente = clienteDAO.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getClienteRaw());
		clienteDAO.close();
		// A customer whose store code comes back null counts as not found in the main table, and
		// the same key is then loaded from the temporary customer table.
		if (cliente.getCodigoLoja() != null)
			impressao.append(pi.formatCliente(cliente));
		else {
			TempClienteDAO clienteTempDAO = new TempClienteDAO(mContext);
			cliente = clienteTempDAO.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getClienteRaw());
			clienteTempDAO.close();
			impressao.append(pi.formatCliente(cliente));
		}
		impressao.append(pi.formatRolInfo(mRol));

		// With no items there is nothing to total, so only the observation, the unit and the
		// express delivery message follow the order info.
		if (mRol.getItens().size() == 0) 
		{
			if (mRol.getObservacao() != null && !mRol.getObservacao().isEmpty())
				impressao.append(pi.formatMensagemObservacao(mRol));
			if (mRol.getUnidade() != null && !mRol.getUnidade().isEmpty())
				impressao.append(pi.formatUnidadeRol(mRol));
			impressao.append(pi.formatMensagemDeliveryExpress(mRol.getCodigoLoja(), mRol.getCodigoFilial()));
		}
		else 
		{
			impressao.append(pi.formatItens(mRol));
			impressao.append(System.getProperty("line.separator"));
			
			
			// The store's option decides whether the full totals with values are printed or only
			// the subtotal block.
			if (OpcaoLancto.imprimeValores(mContext, mRol.getCodigoLoja(), mRol.getCodigoFilial()))
				impressao.append(pi.formatTotais(mRol));
			else
				impressao.append(pi.formatSubtotal(mRol));
			TipoEntradaDAO entradaDAO = new TipoEntradaDAO(mContext);
			
			// The entry type is optional; when the lookup returns null, its line is left out.
			TipoEntrada tipoEntrada = entradaDAO.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getTipoEntrada());
			entradaDAO.close();
			if ( tipoEntrada != null )
				impressao.append(pi.formatTipoEntrada(tipoEntrada));

			if (mRol.getPrazoEntrega() != null)
				impressao.append(pi.formatEntrega(mRol));
			if (mRol.getObservacao() != null && !mRol.getObservacao().isEmpty())
				impressao.append(pi.formatMensagemObservacao(mRol));
			if (mRol.getUnidade() != null && !mRol.getUnidade().isEmpty())
				impressao.append(pi.formatUnidadeRol(mRol));
			// Unlike the empty-order branch, this one ends with the closing delivery message
			// rather than the express one.
			impressao.append(pi.formatMensagemFimDelivery(mRol.getCodigoLoja(), mRol.getCodigoFilial()));
		}
		impressao.append(pi.getFooter(mRol));
		
		return StrUtil.replaceNonASCII(impressao.toString());
	}
	
	/**
	 * Builds a delivery receipt for mRol; unlike montarRol it always prints items, totals and the
	 * delivery section, and it takes the customer from mRol.getCliente instead of the main and
	 * temporary customer tables.
	 */
	public String montarEntrega() {
		
		PadroesImpressao pi = new PadroesImpressao(mContext, mWidth);
		StringBuilder impressao = new StringBuilder();		
		
		FilialDAO filialDAO = new FilialDAO(mContext);
		Filial filial = filialDAO.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial());
		filialDAO.close();
		
		impressao.append(pi.getHeader(filial));
		impressao.append(pi.formatCliente(mRol.getCliente(mContext)));
		impressao.append(pi.formatRolInfo(mRol));
		impressao.append(pi.formatItens(mRol));
		
		impressao.append(System.getProperty("line.separator"));
		if (OpcaoLancto.imprimeValores(mContext, mRol.getCodigoLoja(), mRol.getCodigoFilial()))
			impressao.append(pi.formatTotais(mRol));
		else
			impressao.append(pi.formatSubtotal(mRol));
		
		impressao.append(pi.formatEntrega(mRol));
		impressao.append(pi.formatMensagemFimEntrega(mRol.getCodigoLoja(), mRol.getCodigoFilial()));
		impressao.append(pi.getFooter(mRol));
		
		return StrUtil.replaceNonASCII(impressao.toString());
	}
	
	/**
	 * Builds one receipt for several orders: the header, customer and footer come from the first
	 * order only, each order adds its own block, and combined totals follow. An empty list returns
	 * an empty string before any database lookup. As a side effect, mRol is left pointing at the
	 * first order, so later single-order builders on this instance use it.
	 */
	public String montarVariosRols(ArrayList<Rol> rols)
	{
		if (rols.size() == 0)
			return "";
		else
			mRol = rols.get(0);
		
		PadroesImpressao pi = new PadroesImpressao(mContext, mWidth);
		StringBuilder impressao = new StringBuilder();
		
		FilialDAO filialDAO = new FilialDAO(mContext);
		Filial filial = filialDAO.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial());
		filialDAO.close();
		
		impressao.append(pi.getHeader(filial));
		impressao.append(pi.formatCliente(mRol.getCliente(mContext)));
		
		for (Rol rol : rols)
			impressao.append(pi.formatVariosRols(rol));
			
		impressao.append(System.getProperty("line.separator"));
		
		impressao.append(pi.formatTotaisVariosRols(rols));
		impressao.append(pi.getFooter(mRol));
		
		return StrUtil.replaceNonASCII(impressao.toString());
	}
	
	/**
	 * Builds a short SMS with the order number and, for an order with items, the store's SMS
	 * message, preceded by the total in the device's default currency format when values are
	 * shown. An order without items gets the express SMS message instead.
	 */
	public String montarMensagemSMS()
	{
		PadroesImpressao pi = new PadroesImpressao(mContext, mWidth);
		StringBuilder impressao = new StringBuilder();
				
		impressao.append(mContext.getString(R.string.os_gr));
		impressao.append(": ");
		impressao.append(mRol.getNumOs());
		impressao.append("\n");
		
		if (mRol.getItens().size() > 0)
		{
			if (OpcaoLancto.imprimeValores(mContext, mRol.getCodigoLoja(), mRol.getCodigoFilial()))
			{
				impressao.append(mContext.getString(R.string.total));
				impressao.append(": ");
				NumberFormat nf = NumberFormat.getCurrencyInstance();
				impressao.append(nf.format(mRol.getValorTotal()));
				impressao.append("\n");
			}
			impressao.append(pi.formatMensagemSMS(mRol.getCodigoLoja(), mRol.getCodigoFilial()));
			impressao.append("\n");
		}
		else
		{
			impressao.append(pi.formatMensagemSMSExpress(mRol.getCodigoLoja(), mRol.getCodigoFilial()));
			impressao.append("\n");
		}
		
		return StrUtil.replaceNonASCII(impressao.toString());
	}
	
	/**
	 * Builds a compact pickup SMS: branch name and phone, order number and, for an order with
	 * items, the piece count, the total or a hint text, an optional deadline, observation, unit
	 * and getNumGr value, each ending with a newline.
	 */
	public String montarRolCompactoSMS() {
		
		PadroesImpressao pi = new PadroesImpressao(mContext, mWidth);
		StringBuilder impressao = new StringBuilder();	
		
		// Fixed day/month/year pattern with a Brazilian Portuguese locale, whatever the device
		// locale is.
		DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt","BR"));
		
		FilialDAO filialDAO = new FilialDAO(mContext);
		Filial filial = filialDAO.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial());
		filialDAO.close();
		
		impressao.append(mContext.getString(R.string.mensagemAutomatica));
		impressao.append(" ");		
		// The branch is used without a null check, so it must exist for the order's store codes.
		impressao.append(filial.getNome());
		impressao.append("\n");
		
		impressao.append(mContext.getString(R.string.telefone));
		impressao.append(": ");
		impressao.append(filial.getTelefone());
		impressao.append("\n");
		
		impressao.append(mContext.getString(R.string.retirada));
		impressao.append("\n");
		impressao.append(mContext.getString(R.string.rol));
		impressao.append(": ");
		impressao.append(mRol.getNumOs());
		impressao.append("\n");

		if (mRol.getItens().size() == 0)
		{
			impressao.append(pi.formatMensagemDeliveryExpress(mRol.getCodigoLoja(), mRol.getCodigoFilial()));
			impressao.append("\n");
		}
		else 
		{
			impressao.append(mContext.getString(R.string.total_pecas));
			impressao.append(": ");
			impressao.append(mRol.getQuantidadePecas());
			impressao.append("\n");
			
			if (OpcaoLancto.imprimeValores(mContext, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
				impressao.append(mContext.getString(R.string.total));
				impressao.append(": ");
				NumberFormat nf = NumberFormat.getCurrencyInstance();
				impressao.append(nf.format(mRol.getValorTotal()));
				impressao.append("\n");
			} else {
				// When values are hidden, the hintTresPontos text takes the place of the total
				// line.
				impressao.append(mContext.getString(R.string.hintTresPontos));
				impressao.append("\n");
			}
			
			// The deadline line depends only on the store's pedePrazo option; when that option is
			// on, getDataEntrega must return a date for the formatter.
			if (OpcaoLancto.pedePrazo(mContext, mRol.getCodigoLoja(), mRol.getCodigoFilial()))
			{
				impressao.append(mContext.getString(R.string.prazoentrega));
				impressao.append(": ");
				impressao.append(dateFormatter.format(mRol.getDataEntrega()));
				impressao.append("\n");
			}
				
			if (mRol.getObservacao() != null && !mRol.getObservacao().isEmpty()) {
				impressao.append(pi.formatMensagemObservacao(mRol));
				impressao.append("\n");
			}
			if (mRol.getUnidade() != null && !mRol.getUnidade().isEmpty()) {
				impressao.append(pi.formatUnidadeRol(mRol));
				impressao.append("\n");
			}
			if (mRol.getNumGr() != null && !mRol.getNumGr().isEmpty()) {
				impressao.append(pi.formatNumGr(mRol));
				impressao.append("\n");
			}
		}		
				
		
		return StrUtil.replaceNonASCII(impressao.toString());
	}
	
	/**
	 * Same layout as montarRolCompactoSMS but headed as a delivery, with no deadline or getNumGr
	 * lines.
	 */
	public String montarEntregaSMS() {
		
		PadroesImpressao pi = new PadroesImpressao(mContext, mWidth);
		StringBuilder impressao = new StringBuilder();		
		
		FilialDAO filialDAO = new FilialDAO(mContext);
		Filial filial = filialDAO.carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial());
		filialDAO.close();
		
		impressao.append(mContext.getString(R.string.mensagemAutomatica));
		impressao.append(" ");		
		impressao.append(filial.getNome());
		impressao.append("\n");
		
		impressao.append(mContext.getString(R.string.telefone));
		impressao.append(": ");
		impressao.append(filial.getTelefone());
		impressao.append("\n");
		
		impressao.append(mContext.getString(R.string.entrega));
		impressao.append("\n");
		impressao.append(mContext.getString(R.string.rol));
		impressao.append(": ");
		impressao.append(mRol.getNumOs());
		impressao.append("\n");

		if (mRol.getItens().size() == 0)
		{
			impressao.append(pi.formatMensagemDeliveryExpress(mRol.getCodigoLoja(), mRol.getCodigoFilial()));
			impressao.append("\n");
		}
		else
		{
			impressao.append(mContext.getString(R.string.total_pecas));
			impressao.append(": ");
			impressao.append(mRol.getQuantidadePecas());
			impressao.append("\n");
			
			if (OpcaoLancto.imprimeValores(mContext, mRol.getCodigoLoja(), mRol.getCodigoFilial())) {
				impressao.append(mContext.getString(R.string.total));
				impressao.append(": ");
				impressao.append(mContext.getString(R.string.sifrao));
				impressao.append(" ");
				// The total is the currency symbol resource followed by the value appended as is,
				// not through NumberFormat as in the other SMS builders.
				impressao.append(mRol.getValorTotal());
				impressao.append("\n");
			} else {
				impressao.append(mContext.getString(R.string.hintTresPontos));
				impressao.append("\n");
			}
			
			if (mRol.getObservacao() != null && !mRol.getObservacao().isEmpty()) {
				impressao.append(pi.formatMensagemObservacao(mRol));
				impressao.append("\n");
			}
			if (mRol.getUnidade() != null && !mRol.getUnidade().isEmpty()) {
				impressao.append(pi.formatUnidadeRol(mRol));
				impressao.append("\n");
			}
		}
		
		
		return StrUtil.replaceNonASCII(impressao.toString());
	}
	
	/**
	 * Builds a delivery slip that needs no mRol: the branch and customer come from the Delivery's
	 * customer, followed by the delivery info, its contents, the end-of-delivery message and a
	 * delivery footer.
	 */
	public String montarDelivery(Delivery delivery) {
		
		PadroesImpressao pi = new PadroesImpressao(mContext, mWidth);
		FilialDAO filialDAO = new FilialDAO(mContext);
		Filial filial = filialDAO.carregar(delivery.getCliente().getCodigoLoja(), delivery.getCliente().getCodigoFilial());
		filialDAO.close();
				
		StringBuilder impressao = new StringBuilder();
		impressao.append(pi.getHeader(filial));	
		impressao.append(pi.formatCliente(delivery.getCliente()));
		impressao.append(pi.formatDeliveryInfo(delivery));
		impressao.append(pi.formatDelivery(delivery));
		impressao.append(pi.formatMensagemFimEntrega(filial.getCodigoLoja(), filial.getCodigoFilial()));
		impressao.append(pi.getDeliveryFooter(delivery));
		
		return StrUtil.replaceNonASCII(impressao.toString());
	}
}

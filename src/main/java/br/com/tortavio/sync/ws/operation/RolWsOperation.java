/*
 * Sends one local laundry order (Rol) to a SOAP service, as either a cancellation, an alteration
 * or a new movement, and updates the local database when the service returns an empty reply.
 * getSoapAction, getOperationName and getProperties test the same two flags in the same order, so
 * all three always agree on the operation. For alterations and new movements, getProperties builds
 * an XML string: helper methods append sibling elements under one Sincronizacao root, and a
 * cleanup pass turns null attribute values into empty strings before serializing. montaPacotes
 * stores a sequence on the Rol while the XML is built, and processData later reads it back, so
 * getProperties must run on the same instance before processData.
 */
package br.com.tortavio.sync.ws.operation;

import android.content.Context;
import android.util.Log;

import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.dao.TempClienteDAO;
import br.com.tortavio.dao.lavanderia.PacotesDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.misc.TortavioUtil;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.lavanderia.Cor;
import br.com.tortavio.model.lavanderia.Defeito;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.NotComp;
import br.com.tortavio.model.lavanderia.Nota;
import br.com.tortavio.model.lavanderia.Pacote;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.model.lavanderia.ServicoItem;
import br.com.tortavio.sync.ws.WsNotification;
import br.com.tortavio.util.DateUtil;
import br.com.tortavio.ws.WsDate;
import br.com.tortavio.ws.WsOperation;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import org.ksoap2.serialization.PropertyInfo;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlSerializer;

/**
 * Wraps one Rol for one synchronization call; the Rol is changed along the way (seq, numOs and
 * status), so an instance is not meant to be reused for another order.
 */
public class RolWsOperation implements WsOperation {

	/**
	 * Used to open every DAO and SysPrefs here, and passed to the Rol's lazy lookups for its
	 * client and notes.
	 */
	private Context context;
	/**
	 * The order being synchronized; getCancelado and getSituacao must be non-null because every
	 * path calls equals on them.
	 */
	private Rol mRol;
	/**
	 * Optional; each callback checks for null, so without a listener success and errors pass
	 * silently.
	 */
	private WsNotification mListener;

	public void setWsNotificationListener(WsNotification listener) {
		mListener = listener;
	}

	public RolWsOperation(Context context, Rol rol) {
		mRol = rol;
		this.context = context;
	}

	@Override
	public String getSoapAction() {
		// Cancellation wins over alteration: an order with cancelado "S" and situacao "A" goes to
		// CancelarRols; only when neither flag matches does it fall through to EnvioMovimentacao.
		return mRol.getCancelado().equals("S") ? "http://www.soapservice.example/CancelarRols" : mRol.getSituacao().equals("A") ? "http://www.soapservice.example/AlterarRols" : "http://www.soapservice.example/EnvioMovimentacao";
	}

	@Override
	public String getOperationName() {
		// Must keep the same branch order as getSoapAction and getProperties, or the action header
		// and the request body would name different operations.
		return mRol.getCancelado().equals("S") ? "CancelarRols" : mRol.getSituacao().equals("A") ? "AlterarRols" : "EnvioMovimentacao";
	}

	@Override
	public Collection<PropertyInfo> getProperties() {
		// Properties are added in the order the chosen operation lists its parameters; every
		// branch starts with the device id as idAp.
		ArrayList<PropertyInfo> props = new ArrayList<PropertyInfo>();
		PropertyInfo property;
		
		// A cancellation sends only identifiers, the reason and the date, with no XML payload.
		if(mRol.getCancelado().equals("S")) {
			property = new PropertyInfo();
			property.setName("idAp");
			property.setValue(TortavioUtil.getDeviceId());
			property.setType(String.class);
			props.add(property);

			property = new PropertyInfo();
			property.setName("codigoLoja");
			property.setValue(mRol.getCodigoLoja());
			property.setType(String.class);
			props.add(property);

			property = new PropertyInfo();
			property.setName("codigoFilial");
			property.setValue(mRol.getCodigoFilial());
			property.setType(String.class);
			props.add(property);

			property = new PropertyInfo();
			property.setName("rol");
			// A rol whose situacao is "C" is identified by its rol number; any other cancelled
			// order is identified by its OS number instead.
			if(mRol.getSituacao().equals("C"))
				property.setValue(mRol.getNumRol());
			else
				property.setValue(mRol.getNumOs());
			property.setType(String.class);
			props.add(property);

			property = new PropertyInfo();
			property.setName("codigoCliente");
			property.setValue(mRol.getClienteRaw());
			property.setType(String.class);
			props.add(property);
			
			property = new PropertyInfo();
			property.setName("motivo");
			property.setValue(mRol.getMotivoCancelado());
			property.setType(String.class);
			props.add(property);
			
			property = new PropertyInfo();
			property.setName("data");
			// The date goes out as an ISO 8601 string even though the declared type is Date.
			property.setValue(DateUtil.toISO8601(mRol.getDataCancelado()));
			property.setType(Date.class);
			props.add(property);
		}
		else if(mRol.getSituacao().equals("A")) {
			property = new PropertyInfo();
			property.setName("idAp");
			property.setValue(TortavioUtil.getDeviceId());
			property.setType(String.class);
			props.add(property);

			property = new PropertyInfo();
			property.setName("ItemXml");
			property.setValue(xmlItens(mRol));
			property.setType(String.class);
			props.add(property);
		}
		else {
			// A new movement sends the full XML from montaXml, which may also set the Rol's seq
			// through montaPacotes.
			property = new PropertyInfo();
			property.setName("idAp");
			property.setValue(TortavioUtil.getDeviceId());
			property.setType(String.class);
			props.add(property);
						
			property = new PropertyInfo();
			property.setName("xmlMov");
			property.setValue(montaXml(mRol));
			property.setType(String.class);
			props.add(property);
		}

		return props;
	}

	@Override
	public void processData(Object result) {
		// Success is recognised only when the result's string form is exactly anyType{}; any other
		// reply is reported as an error whose message is loja - filial - numOs, e.g. "01 - 02 -
		// 1534", and nothing local changes. result must be non-null.
		if(!result.toString().equals("anyType{}")) {
			String msg = mRol.getCodigoLoja().concat(" - ").concat(mRol.getCodigoFilial()).concat(" - ")
					.concat(String.valueOf(mRol.getNumOs()));
			notifyError(new RuntimeException(msg), true);
		}
		else {
			// Each DAO opened here is closed after the local updates below.
			RolDAO dao = new RolDAO(context);

			ClienteDAO cDao = new ClienteDAO(context);
			TempClienteDAO tdao = new TempClienteDAO(context);
			
			PacotesDAO pdao = new PacotesDAO(context);
			
			//Exclui o pacote da lista apos a sincronia
			if (mRol.getTabelaPreco() != null && mRol.getTabelaPreco().contains("pac")) {
				// The seq used here is the one montaPacotes set while the request XML was built.
				Pacote pac = pdao.Carregar(mRol.getCodigoLoja(), mRol.getCodigoFilial(), mRol.getSeq());
				// Removes the package used by this order from the client's local list, now that
				// the server has accepted the launch.
				pdao.excluirPacoteAposLancamento(pac, mRol.getClienteRaw());
			}
			// Closed whether or not the package branch ran.
			pdao.close();
			
			Cliente cliente = mRol.getCliente(context);
			// Status 1 is the same value for which montaRol and montaClienteNovo send a blank
			// client code; such a client is also kept in the temporary client table after the
			// send.
			if(cliente.getStatus()==1)
				tdao.salvar(cliente);
			// The local row is deleted when the order was cancelled, has position S/P or S/S, was
			// paid together with other rols, or was an alteration; any other order is kept and
			// marked with status "I", e.g. a new order with position "ABE" stays as "I".
			if(mRol.getCancelado().equals("S") || mRol.getPosicao().equals("S/P") || mRol.getPosicao().equals("S/S") || mRol.isPgtVariosRols() || mRol.getSituacao().equals("A")) {
				dao.excluirPorNumRol(mRol);
			}
			else {
				mRol.setStatus("I");
				dao.updateStatus(mRol);
			}
			// The DAOs are closed in the order they were used: rol, then client, then temporary
			// client.
			dao.close();
			cDao.close();
			tdao.close();

			// onFinished is reached only on the success path, after all local changes are written.
			if(mListener != null)
				mListener.onFinished();
		}
	}

	@Override
	public void notifyError(Exception e, boolean fatal) {
		// The fatal flag is not used; every error is just forwarded to the listener if one is set.
		if(mListener != null)
			mListener.onError(e);
	}

	@Override
	public void notifyConnecting(Class<?> clazz) {	}

	/**
	 * Joins each item's raw product code followed by '$', e.g. codes A and B give "A$B$"; an order
	 * with no items gives "".
	 */
	private String getCodigosProdutos(Rol rol) {
		ArrayList<Item> itens = rol.getItens();
		StringBuilder sb = new StringBuilder();
		for(Item i : itens) {
			sb.append(i.getProdutoRaw()).append('$');
		}
		return sb.toString();
	}
	
	/**
	 * Same format as getCodigosProdutos but with item sequences, e.g. 1 and 2 give "1$2$".
	 */
	private String getSeqProdutos(Rol rol) {
		ArrayList<Item> itens = rol.getItens();
		StringBuilder sb = new StringBuilder();
		for(Item i : itens) {
			sb.append(i.getSequencia()).append('$');
		}
		return sb.toString();
	}
	
	@SuppressWarnings("unused")
	private int geraNumOs(Rol rol) {
		String numGR = rol.getNumOsGr();
		if(!numGR.equals("")) {
			rol.setNumOs(Integer.parseInt(numGR.contains("-") ? numGR.split("-")[1] : numGR.substring(4)));
		}
		return rol.getNumOs();
	}
	
	/**
	 * Builds the alteration payload: the same item and note elements as montaXml, but without
	 * MovCab, package or ClienteNovo.
	 */
	private String xmlItens(Rol rol){
		Document m_doc = new Document();
		Element elementoRoot = m_doc.createElement("","Sincronizacao");
		m_doc.addChild( Node.ELEMENT, elementoRoot);

		montaItem ( elementoRoot, m_doc, rol );

		// Each note element is added only when the order has that note.
		if( rol.getNota( context ) != null )
			montaNota( elementoRoot, m_doc, rol );

		if( rol.getNotaAdiantamento( context ) != null )
			montaNotaAdiantamento(elementoRoot, m_doc, rol );
		
		// Only direct children of the root are scanned; each null attribute value is replaced with
		// an empty string so it is written as an empty attribute. The cast holds because the
		// helpers add only elements to the root.
		for( int i = 0; i < elementoRoot.getChildCount(); i++ ){
			Element token = (Element) elementoRoot.getChild( i );
			for( int j = 0; j < token.getAttributeCount(); j++ ){
				if( token.getAttributeValue( j ) == null )
					token.setAttribute("", token.getAttributeName( j ), "");
			}
		}
		
		StringWriter writer = new StringWriter();
		try{
			XmlSerializer serializer = new KXmlSerializer();
			serializer.setOutput( writer );
			m_doc.write(serializer);
		}
		catch (Exception e){
			// A serialization failure is only logged; the method still returns whatever the writer
			// holds, which may be empty or partial.
			Log.e("",Arrays.toString( e.getStackTrace()));
		}
		
		return writer.toString();
	}
	
	/**
	 * Element order in the output is MovCab, then the items with their colour, defect and service
	 * children, then the package, the note, the advance note and finally ClienteNovo.
	 */
	private String montaXml(Rol rol){
		
		Document m_doc = new Document();
		Element elementoRoot = m_doc.createElement("","Sincronizacao");
		m_doc.addChild( Node.ELEMENT, elementoRoot);

		montaRol( elementoRoot, m_doc, rol );
		
		montaItem ( elementoRoot, m_doc, rol );
		
		// A package element is sent only when the price table code contains "pac".
		if(rol.getTabelaPreco()!=null){
			if(rol.getTabelaPreco().contains("pac"))
				montaPacotes( elementoRoot, m_doc, rol );
		}
		
		if( rol.getNota( context ) != null )
			montaNota( elementoRoot, m_doc, rol );

		if( rol.getNotaAdiantamento( context ) != null )
			montaNotaAdiantamento(elementoRoot, m_doc, rol );
		
		// Always called, but it adds ClienteNovo only when the client can be loaded with loja and
		// filial set.
		montaClienteNovo(elementoRoot, m_doc, rol);

		//Limpando as String com atributo null para vazio
		for( int i = 0; i < elementoRoot.getChildCount(); i++ ){
			Element token = (Element) elementoRoot.getChild( i );
			for( int j = 0; j < token.getAttributeCount(); j++ ){
				if( token.getAttributeValue( j ) == null )
					token.setAttribute("", token.getAttributeName( j ), "");
			}
		}
		
		StringWriter writer = new StringWriter();
		try{
			XmlSerializer serializer = new KXmlSerializer();
			serializer.setOutput( writer );
			m_doc.write(serializer);
		}
		catch (Exception e){
			Log.e("",Arrays.toString( e.getStackTrace()));
		}
		
		return writer.toString();
	}
	
	/**
	 * Builds the single MovCab header; decimals are written with a comma separator, e.g. a total
	 * of 12.5 becomes "12,5".
	 */
	private void montaRol( Element elementoRoot, Document m_doc, Rol rol ){
		
		Element tagMovCab = m_doc.createElement("", "MovCab");		
		
		tagMovCab.setAttribute("","CodLoja", rol.getCodigoLoja() );
		tagMovCab.setAttribute("","CodFil", rol.getCodigoFilial() );
		tagMovCab.setAttribute("","NumOS", String.valueOf( rol.getNumOs() ));
		tagMovCab.setAttribute("","NumGR", rol.getNumGr());
		tagMovCab.setAttribute("","GerPor", rol.getGerPor() );
		tagMovCab.setAttribute("","Origem", rol.getOrigem() );
		Cliente cliente = rol.getCliente(context);
		// With no client, CodCli is left out entirely, and the null cleanup cannot add it back.
		if(cliente != null){
			tagMovCab.setAttribute("","CodCli", cliente.getStatus()==1 ? "" : cliente.getCodigo()); //Se o cliente for novo não enviar o ID
		}
		
		// Null text here is set to "" directly; other attributes left null are blanked later by
		// the root cleanup loop.
		if(rol.getPrazoEntrega()!=null)
			tagMovCab.setAttribute("","CodPra", rol.getPrazoEntrega() );
		else
			tagMovCab.setAttribute("","CodPra","" );

		if(rol.getTipoEntrada()!=null)
			tagMovCab.setAttribute("","CodTipEnt", rol.getTipoEntrada() );
		else
			tagMovCab.setAttribute("","CodTipEnt","" );

		// Dates in the header go through WsDate, while cancellations and note parcels use DateUtil
		// ISO 8601 strings.
		tagMovCab.setAttribute("","DatLan", WsDate.to(rol.getDataLancamento() ) );
		tagMovCab.setAttribute("","CodVen", rol.getVendedor() );
		tagMovCab.setAttribute("","DatEnt", WsDate.to(rol.getDataEntrega() ) );
		tagMovCab.setAttribute("","ValTot", String.valueOf( rol.getValorTotal() ).replace('.', ','));
		tagMovCab.setAttribute("","TotPecas", String.valueOf( rol.getTotalPecas() ));
		tagMovCab.setAttribute("","Posicao", rol.getPosicao() );
		tagMovCab.setAttribute("","NumNot", String.valueOf( rol.getNumeroNota() ));
		tagMovCab.setAttribute("","Unidade", rol.getUnidade() );
		tagMovCab.setAttribute("","CodUsuario", rol.getUsuario() );
		tagMovCab.setAttribute("","NumNotAdi", String.valueOf( rol.getNumeroNotaAdiantamento() ));
		tagMovCab.setAttribute("","ObsRol", rol.getObservacao() );
		tagMovCab.setAttribute("","DescontoRol", String.valueOf( rol.getDescontoRol() ).replace('.', ','));
		tagMovCab.setAttribute("","DescontoValor", String.valueOf( rol.getDescontoValor() ).replace('.', ','));
		
		tagMovCab.setAttribute("","Cancelado", rol.getCancelado() );
		tagMovCab.setAttribute("","MotivoCanc", rol.getMotivoCancelado() );
		tagMovCab.setAttribute("","SitRol", rol.getSituacao() );
		tagMovCab.setAttribute("","CodVenEnt", rol.getVendedorEntrega() );
		tagMovCab.setAttribute("","DatEntRol", WsDate.to(rol.getDataEntregaRol()));
		tagMovCab.setAttribute("","ObsRol", rol.getObservacao() );
		tagMovCab.setAttribute("","CodLoc", rol.getCodLoc() );
		tagMovCab.setAttribute("","Latitude", String.valueOf(rol.getLatitude()).replace('.',',') );
		tagMovCab.setAttribute("","Longitude", String.valueOf(rol.getLongitude()).replace('.',','));
		tagMovCab.setAttribute("","DatOperacao", WsDate.to(rol.getDataOpercao()));
		tagMovCab.setAttribute("","CaminhoDevice", rol.getCaminhoDevice());
		tagMovCab.setAttribute("","CaminhoWs", rol.getCaminhoAWS());
		// The "pac" marker is stripped before sending, e.g. "pac03" becomes "03"; a null table
		// sends "".
		if(rol.getTabelaPreco()!=null)
			if(rol.getTabelaPreco().contains("pac"))
				tagMovCab.setAttribute("","CodTab", rol.getTabelaPreco().replace("pac",""));
			else
				tagMovCab.setAttribute("","CodTab", rol.getTabelaPreco());
		else
			tagMovCab.setAttribute("","CodTab", "");
		tagMovCab.setAttribute("","Saldo", String.valueOf(rol.getSaldo()).replace('.',',') );
		// Flags whether one payment covers several rols; processData also deletes such orders
		// locally after success.
		if(rol.isPgtVariosRols())
			tagMovCab.setAttribute("","PagVarios", "S" );
		else
			tagMovCab.setAttribute("","PagVarios", "N" );
			
		elementoRoot.addChild( Node.ELEMENT, tagMovCab);

	}
	
	/**
	 * For each item, emits an optional CadLocPec, one MovItemCor per colour, one MovItemDef per
	 * defect and one MovItemSer per service, all as root siblings, and adds the MovItem itself
	 * last, so an item's details come before it. An order with no items produces no elements here.
	 */
	private void montaItem( Element elementoRoot, Document m_doc, Rol rol ){
		
		//para cada item da rol itera para descer essa tag
		for( Item item : rol.getItens() ){
			Element tagMovItem = m_doc.createElement("", "MovItem");
			
			tagMovItem.setAttribute("","CodLoja", rol.getCodigoLoja());
			tagMovItem.setAttribute("","CodFil", rol.getCodigoFilial());
			// Unlike MovCab, this sends the client code even for a status-1 client, and getCliente
			// must return non-null.
			tagMovItem.setAttribute("","CodCli", rol.getCliente( context ).getCodigo() );
			tagMovItem.setAttribute("","NumOS", String.valueOf( rol.getNumOs() ));
			tagMovItem.setAttribute("","NumRol", String.valueOf( rol.getNumRol() ));
			tagMovItem.setAttribute("","CodPro", item.getProdutoRaw());
			tagMovItem.setAttribute("","SeqPro", String.valueOf( item.getSequencia() ));
			tagMovItem.setAttribute("","GerPor", rol.getGerPor());
			tagMovItem.setAttribute("","Origem", rol.getOrigem());
			// Only the first colour goes on MovItem; the full list is sent as MovItemCor elements
			// below.
			if(item.getCores().size()>0)
				tagMovItem.setAttribute("","CodCor", item.getCores().get(0).getCodigo());
			else
				tagMovItem.setAttribute("","CodCor", "");
			tagMovItem.setAttribute("","FatPre01", item.getFatorPreco1());
			tagMovItem.setAttribute("","FatPre02", item.getFatorPreco2());
			tagMovItem.setAttribute("","FatPre03", item.getFatorPreco3());
			// A null brand leaves the attribute out entirely rather than blank.
			if(item.getMarca()!=null)
				tagMovItem.setAttribute("","Marca", item.getMarca());
			tagMovItem.setAttribute("","Quantidade", String.valueOf( item.getQuantidade() ));
			tagMovItem.setAttribute("","Peso", String.valueOf(item.getPeso()).replace('.', ','));
			tagMovItem.setAttribute("","PreUniVen", String.valueOf(item.getPrecoUnitario()).replace('.', ','));
			tagMovItem.setAttribute("","PreFinal", String.valueOf(item.getPrecoFinal()).replace('.', ','));
			tagMovItem.setAttribute("","Status", item.getStatus() );
			// Only the first defect goes on MovItem; every defect is also sent as a MovItemDef.
			if(item.getDefeitos().size()>0)
				tagMovItem.setAttribute("","CodDef", item.getDefeitos().get(0).getCodigo());
			else
				tagMovItem.setAttribute("","CodDef", "");
			if ( item.getCaracteristica() != null )
				tagMovItem.setAttribute("","CodCar", item.getCaracteristica());
			else
				tagMovItem.setAttribute("","CodCar", "");
			// Always empty on the item; services travel in MovItemSer elements.
			tagMovItem.setAttribute("","CodSerLav", "" );
			tagMovItem.setAttribute("","Obs", item.getObservacao());
			
			tagMovItem.setAttribute("","Metragem", item.getMetragem());
			tagMovItem.setAttribute("","identif", item.getIdentificacao());
			if( item.getTipoFlexivel() != null )
				tagMovItem.setAttribute("","CodTipTec", item.getTipoFlexivel());
			else
				tagMovItem.setAttribute("","CodTipTec", "");
			
			// The piece location record is sent only when the item has one, keyed by the same
			// loja, filial, OS, product and sequence as the item.
			if( item.getCadLocPec() != null ){

				Element tagCadLocPec = m_doc.createElement("","CadLocPec");

				tagCadLocPec.setAttribute("","CodLoja", rol.getCodigoLoja() );
				tagCadLocPec.setAttribute("","CodFil", rol.getCodigoFilial() );
				tagCadLocPec.setAttribute("","NumOS", String.valueOf(rol.getNumOs()) );
				tagCadLocPec.setAttribute("","GerPor", rol.getGerPor() );
				tagCadLocPec.setAttribute("","Origem", rol.getOrigem() );

				tagCadLocPec.setAttribute("","CodPro", item.getProdutoRaw() );
				tagCadLocPec.setAttribute("","SeqPro", String.valueOf(item.getSequencia()) );
				tagCadLocPec.setAttribute("","Situacao", item.getCadLocPec().getSituacao() );
				tagCadLocPec.setAttribute("","DatEnt", item.getCadLocPec().getDataEntrega() );
				tagCadLocPec.setAttribute("","HorEnt", item.getCadLocPec().getHoraEntrega() );
				tagCadLocPec.setAttribute("","CodVen", item.getCadLocPec().getVendedor() );
				
				elementoRoot.addChild( Node.ELEMENT, tagCadLocPec );
			}
			
			//para cada cor do item itera para descer essa tag da cor
			for( Cor cores : item.getCores() ){
				Element tagMovItemCor = m_doc.createElement("","MovItemCor");
				
				tagMovItemCor.setAttribute("","CodLoja", rol.getCodigoLoja());
				tagMovItemCor.setAttribute("","CodFil", rol.getCodigoFilial());
				tagMovItemCor.setAttribute("","NumOS", String.valueOf( rol.getNumOs() ));
				tagMovItemCor.setAttribute("","GerPor", rol.getGerPor());
				tagMovItemCor.setAttribute("","Origem", rol.getOrigem());
				tagMovItemCor.setAttribute("","CodPro", item.getProdutoRaw());
				tagMovItemCor.setAttribute("","SeqPro", String.valueOf( item.getSequencia() ));
				tagMovItemCor.setAttribute("","CodCor", cores.getCodigo());

				elementoRoot.addChild( Node.ELEMENT, tagMovItemCor );
			}
			
			//para cada defeito do item itera para descer essa tag do defeito
			for( Defeito defeitos : item.getDefeitos() ){
				Element tagMovItemDef = m_doc.createElement("","MovItemDef");

				tagMovItemDef.setAttribute("","CodLoja", rol.getCodigoLoja());
				tagMovItemDef.setAttribute("","CodFil", rol.getCodigoFilial());
				tagMovItemDef.setAttribute("","NumOS", String.valueOf( rol.getNumOs() ));
				tagMovItemDef.setAttribute("","GerPor", rol.getGerPor());
				tagMovItemDef.setAttribute("","Origem", rol.getOrigem());
				tagMovItemDef.setAttribute("","CodPro", item.getProdutoRaw());
				tagMovItemDef.setAttribute("","SeqPro", String.valueOf( item.getSequencia() ));

				tagMovItemDef.setAttribute("","CodDef", defeitos.getCodigo());

				elementoRoot.addChild( Node.ELEMENT, tagMovItemDef );
			}

			//para cada servico do item itera para descer essa tag do servico
			for( ServicoItem servicoItem : item.getServicos() ){
				// One element per service, keyed like the item and carrying its own quantity,
				// weight and prices.
				Element tagMovItemSer = m_doc.createElement("","MovItemSer");
				
				tagMovItemSer.setAttribute("","CodLoja", rol.getCodigoLoja());
				tagMovItemSer.setAttribute("","CodFil", rol.getCodigoFilial());
				tagMovItemSer.setAttribute("","NumOS", String.valueOf( rol.getNumOs() ));
				tagMovItemSer.setAttribute("","CodPro", item.getProdutoRaw());
				tagMovItemSer.setAttribute("","SeqPro", String.valueOf( item.getSequencia() ));
				tagMovItemSer.setAttribute("","GerPor", rol.getGerPor());
				tagMovItemSer.setAttribute("","Origem", rol.getOrigem());
				
				tagMovItemSer.setAttribute("","CodSerLav", servicoItem.getServicoRaw());
				tagMovItemSer.setAttribute("","Quantidade", String.valueOf( servicoItem.getQuantidade() ));
				// Replacing the string "." has the same effect as the char form used elsewhere,
				// e.g. 3.75 becomes "3,75".
				tagMovItemSer.setAttribute("","Peso", String.valueOf( servicoItem.getPeso()).replace(".", ","));
				tagMovItemSer.setAttribute("","PreUniSer", String.valueOf( servicoItem.getPrecoUnitario() ).replace(".", ","));
				tagMovItemSer.setAttribute("","PreFinalSer", String.valueOf( servicoItem.getPrecoFinal() ).replace(".", ","));
				tagMovItemSer.setAttribute("","Obs", "");
				
				elementoRoot.addChild( Node.ELEMENT, tagMovItemSer );
			}

			//esse aqui é o item
			elementoRoot.addChild( Node.ELEMENT, tagMovItem );
		}
	}
	
	/**
	 * Reloads the client from ClienteDAO by loja, filial and raw code rather than using
	 * rol.getCliente, and closes the DAO in finally even if building the element throws.
	 */
	private void montaClienteNovo( Element elementoRoot, Document m_doc, Rol rol ){

		ClienteDAO cdao = new ClienteDAO( context );

		try{
			Cliente cliente = cdao.carregar( rol.getCodigoLoja(), rol.getCodigoFilial(), rol.getClienteRaw());

			Element tagClienteNovo = m_doc.createElement("","ClienteNovo");
			if(cliente != null && cliente.getCodigoLoja() != null && cliente.getCodigoFilial() != null){
				// A status-1 client is sent without its local code; CodCliWeb is blank in both
				// branches.
				if(cliente.getStatus()==1) {
					tagClienteNovo.setAttribute("","CodCliWeb", "");
					tagClienteNovo.setAttribute("","Codigo", "");
				} else {
					tagClienteNovo.setAttribute("","CodCliWeb", "" );
					tagClienteNovo.setAttribute("","Codigo", cliente.getCodigo());
				}

				tagClienteNovo.setAttribute("","CodFil", cliente.getCodigoFilial());
				tagClienteNovo.setAttribute("","CodLoja", cliente.getCodigoLoja());
				tagClienteNovo.setAttribute("","Nome", cliente.getNome());
				tagClienteNovo.setAttribute("","TipoPessoa", cliente.getPessoa());
				tagClienteNovo.setAttribute("","RazaoSocial", cliente.getRazaoSocial());
				tagClienteNovo.setAttribute("","Endereco", cliente.getEndereco());
				tagClienteNovo.setAttribute("","CompEnd", cliente.getComplemento());
				tagClienteNovo.setAttribute("","Bairro", cliente.getBairro());
				tagClienteNovo.setAttribute("","Cidade", cliente.getCidade());
				tagClienteNovo.setAttribute("","Estado", cliente.getEstado());
				tagClienteNovo.setAttribute("","Cep", cliente.getCep());//CEP
				tagClienteNovo.setAttribute("","Telefone", cliente.getTelefone());
				tagClienteNovo.setAttribute("","Celular", cliente.getCelular());
				// The document number goes to CGC when it has more than 11 characters (e.g. 14
				// digits) and to Cpf otherwise; getCpfcnpj must be non-null.
				if(cliente.getCpfcnpj().length()>11){
					tagClienteNovo.setAttribute("","Cpf", "");
					tagClienteNovo.setAttribute("","CGC", cliente.getCpfcnpj());
				}else{
					tagClienteNovo.setAttribute("","Cpf", cliente.getCpfcnpj());
					tagClienteNovo.setAttribute("","CGC", "");
				}
				tagClienteNovo.setAttribute("","DigCli", cliente.getDigCli());
				tagClienteNovo.setAttribute("","Email", cliente.getEmail());
				tagClienteNovo.setAttribute("","DataNascimento", WsDate.to(cliente.getDataNascimento()));
				// The registration date is the moment the XML is built, not a stored value.
				tagClienteNovo.setAttribute("","DatCad", WsDate.to(Calendar.getInstance().getTime())); //data do dia
				tagClienteNovo.setAttribute("","Desconto", String.valueOf(cliente.getDesconto()).replace('.',','));
				tagClienteNovo.setAttribute("","Observacao", cliente.getObservacao());
				tagClienteNovo.setAttribute("","Situacao", cliente.getSituacao());
				tagClienteNovo.setAttribute("","Status", String.valueOf(cliente.getStatus()));
				tagClienteNovo.setAttribute("","ControlaTab", "0");
				tagClienteNovo.setAttribute("","Contato", cliente.getContato());
				tagClienteNovo.setAttribute("","Unidade", cliente.getUnidade());
				tagClienteNovo.setAttribute("","Roteiro", cliente.getRoteiro());
				tagClienteNovo.setAttribute("","ObsCli4", cliente.getObsCli4());
				
				// The table list is nested inside ClienteNovo, so the top-level null cleanup does
				// not reach these attributes.
				Element tagListaTabelas = m_doc.createElement( "","ListaTabelas" );
				//para cada tabela de preco do cliente itera para descer essa tag
				for( String tabela : cliente.getTabelasPreco() ){
					Element tagTabelaCliente = m_doc.createElement( "","TabelaCliente" );

					tagTabelaCliente.setAttribute("","Codigo", tabela);

					tagListaTabelas.addChild( Node.ELEMENT, tagTabelaCliente );
				}

				tagClienteNovo.addChild( Node.ELEMENT, tagListaTabelas );

				elementoRoot.addChild( Node.ELEMENT, tagClienteNovo );
			}
		}finally{
			cdao.close();
		}
	}
	
	/**
	 * Takes the value from getNextSeqPacote minus one as this order's package sequence (a next
	 * value of 8 gives 7), stores it on the Rol for processData, loads that package, then fetches
	 * its piece total and control value for this client. The loaded package must exist, since its
	 * code and fields are read directly.
	 */
	private void montaPacotes( Element elementoRoot, Document m_doc, Rol rol ){
		//Preenchendo a seq do Pacote
		int seqPct = new SysPrefs(context).getNextSeqPacote();
		rol.setSeq(seqPct-1);
		
		PacotesDAO pdao = new PacotesDAO( context );

		try{
			//Carrega o Pacote
			Pacote pack = pdao.Carregar(rol.getCodigoLoja(), rol.getCodigoFilial(), rol.getSeq());
		
			Element tagPacotes = m_doc.createElement("","Pacotes");
			
			String TotValPec = pdao.carregarTotValPec(rol.getCodigoLoja(), rol.getCodigoFilial(), pack.getCodigo(), rol.getClienteRaw());
			
			String Controle = pdao.carregarControle(rol.getCodigoLoja(), rol.getCodigoFilial(), pack.getCodigo(), rol.getClienteRaw());

				tagPacotes.setAttribute("","CodLoja", rol.getCodigoLoja());
				tagPacotes.setAttribute("","CodFil", rol.getCodigoFilial());
				tagPacotes.setAttribute("","CodCli", rol.getClienteRaw());
				tagPacotes.setAttribute("","TotValPec", TotValPec);
				tagPacotes.setAttribute("","SeqPac", String.valueOf(pack.getSeq()));
				tagPacotes.setAttribute("","SaldoLancado", String.valueOf(pack.getSaldoLancado()));
				tagPacotes.setAttribute("","NumNot", String.valueOf(rol.getNumeroNota()));
				tagPacotes.setAttribute("","CodPacote", String.valueOf(pack.getCodigo()));
				tagPacotes.setAttribute("","GruPro", String.valueOf(pack.getGruPro()));
				tagPacotes.setAttribute("","Controle", Controle);

				elementoRoot.addChild( Node.ELEMENT, tagPacotes );
		
		}finally{
			pdao.close();
		}
	}
	
	/**
	 * Builds the same Notas element as montaNota but from the advance-payment note; RolPrincip
	 * links it to the order's OS number.
	 */
	private void montaNotaAdiantamento( Element elementoRoot, Document m_doc, Rol rol ){

		Nota nota = rol.getNotaAdiantamento( context );

		Element tagNota = m_doc.createElement("","Notas");

		tagNota.setAttribute("","CodLoja", rol.getCodigoLoja());
		tagNota.setAttribute("","CodFil", rol.getCodigoFilial());
		tagNota.setAttribute("","CodCli", rol.getClienteRaw());
		tagNota.setAttribute("","NumNot", String.valueOf( nota.getNumero()) );
		tagNota.setAttribute("","DatEmi", WsDate.to( nota.getDataEmissao()) );
		tagNota.setAttribute("","ValNot", String.valueOf( nota.getValorNota()).replace('.', ','));
		tagNota.setAttribute("","CodVen", nota.getVendedor());
		tagNota.setAttribute("","ValBasNot", String.valueOf( nota.getValorBase() ).replace('.', ','));
		tagNota.setAttribute("","TipNota", nota.getTipo() );
		tagNota.setAttribute("","GerPor", rol.getGerPor());
		tagNota.setAttribute("","Origem", rol.getOrigem());
		
		tagNota.setAttribute("","RolPrincip", String.valueOf(rol.getNumOs()));

		elementoRoot.addChild( Node.ELEMENT, tagNota );

		montaNotComp(elementoRoot, m_doc, nota, rol);
	}
	
	/**
	 * RolPrincip links the note to this order's OS number; its parcels follow as NotComp siblings.
	 */
	private void montaNota( Element elementoRoot, Document m_doc, Rol rol ){

		Nota nota = rol.getNota( context );

		Element tagNota = m_doc.createElement("","Notas");

		tagNota.setAttribute("","CodLoja", rol.getCodigoLoja());
		tagNota.setAttribute("","CodFil", rol.getCodigoFilial());
		tagNota.setAttribute("","CodCli", rol.getClienteRaw());
		tagNota.setAttribute("","NumNot", String.valueOf( nota.getNumero()) );
		tagNota.setAttribute("","DatEmi", WsDate.to( nota.getDataEmissao()) );
		tagNota.setAttribute("","ValNot", String.valueOf( nota.getValorNota()).replace('.', ','));
		tagNota.setAttribute("","CodVen", nota.getVendedor());
		tagNota.setAttribute("","ValBasNot", String.valueOf( nota.getValorBase() ).replace('.', ','));
		tagNota.setAttribute("","TipNota", nota.getTipo() );
		tagNota.setAttribute("","GerPor", rol.getGerPor());
		tagNota.setAttribute("","Origem", rol.getOrigem());
		
		tagNota.setAttribute("","RolPrincip", String.valueOf(rol.getNumOs()));

		elementoRoot.addChild( Node.ELEMENT, tagNota );

		montaNotComp(elementoRoot, m_doc, nota, rol);
	}

	/**
	 * Emits one NotComp per parcel, keyed by loja, filial, note number and parcel sequence; a note
	 * with no parcels adds nothing. GerPor and Origem come from the parcel, not from the order as
	 * in the other elements.
	 */
	private void montaNotComp( Element elementoRoot, Document m_doc, Nota nota, Rol rol ){

		//para cada parcela da nota itera para descer essa tag
		for( NotComp notComp : nota.getParcelas() ){
			Element tagNotComp = m_doc.createElement("", "NotComp");

			//Id de referencia
			tagNotComp.setAttribute("","CodLoja", rol.getCodigoLoja());
			tagNotComp.setAttribute("","CodFil", rol.getCodigoFilial());
			tagNotComp.setAttribute("","NumNot", String.valueOf(nota.getNumero()) );
			tagNotComp.setAttribute("","Seq", String.valueOf( notComp.getSequencia() ));

			tagNotComp.setAttribute("","NumFat", String.valueOf( notComp.getFatura() ));
			tagNotComp.setAttribute("","NumDup", String.valueOf( notComp.getDuplicata() ));
			tagNotComp.setAttribute("","ValComp", String.valueOf( notComp.getValor()).replace('.', ','));

			tagNotComp.setAttribute("","CodFPG", notComp.getFormaPagamentoRaw() );
			tagNotComp.setAttribute("","NumDoc", notComp.getNumeroDocumento() );
			tagNotComp.setAttribute("","GerPor", notComp.getGerPor() );
			tagNotComp.setAttribute("","Origem", notComp.getOrigem() );
			tagNotComp.setAttribute("","QtdParcCre", String.valueOf( notComp.getQtdParcelas() ));
			tagNotComp.setAttribute("","Credito", notComp.getCredito() );
			// The validity date uses ISO 8601 from DateUtil, unlike the WsDate format used for
			// other dates in the XML.
			tagNotComp.setAttribute("","DatVal", DateUtil.toISO8601( notComp.getDataValidade() ) );

			//adicionar ao Elemento Root
			elementoRoot.addChild( Node.ELEMENT, tagNotComp );
		}
	}

}

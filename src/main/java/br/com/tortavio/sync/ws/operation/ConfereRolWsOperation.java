/*
 * Asks a SOAP service whether one Rol exists on the server and then reconciles the local copy from
 * the reply. getProperties sends six string parameters taken from the Rol and the device id, and
 * processData reads the answer. On "EXISTE" it removes the linked package, saves a status-1 client
 * to the temporary table, then either deletes the Rol or marks it "I", and finally notifies the
 * listener. Any other answer only clears the Rol's status. Private builders assemble a
 * "Sincronizacao" XML document of MovCab, MovItem, note and client elements from the same Rol and
 * serialize it with KXmlSerializer. The context, listener and Rol are set before any call, and the
 * Rol is changed in place by several methods.
 */
package br.com.tortavio.sync.ws.operation;

import android.content.Context;
import android.util.Log;

import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.dao.TempClienteDAO;
import br.com.tortavio.dao.lavanderia.PacotesDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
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

import org.ksoap2.serialization.PropertyInfo;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds the three fields every method reads. Besides being read, the Rol is written to here:
 * status by processData, numOs by geraNumOs and seq by montaPacotes.
 */
public class ConfereRolWsOperation implements WsOperation {

    /**
     * Used to open each DAO and SysPrefs on demand; no DAO is kept between calls.
     */
    private Context context;
    /**
     * Optional. Every callback checks it for null first, so an operation without a listener still
     * runs but reports nothing.
     */
    private WsNotification mListener;
    /**
     * The launch being checked. Its loja, filial and numOs identify it both in the request and in
     * the local tables.
     */
    private Rol mRol;

    /**
     * May be called after construction. Only the "EXISTE" path of processData and notifyError
     * reach the listener.
     */
    public void setWsNotificationListener(WsNotification listener) {
        mListener = listener;
    }

    /**
     * Stores the Rol as given. getProperties and processData dereference it, so it must be
     * non-null before either runs.
     */
    public ConfereRolWsOperation(Context context, Rol rol) {

        mRol = rol;
        this.context = context;
    }

    @Override
    public Collection<PropertyInfo> getProperties() {
        // Parameters are added in a fixed order: codLoja, codFil, codAp, numOs, gerPor, origem.
        // Each is declared with String type whatever its getter returns.
        ArrayList<PropertyInfo> props = new ArrayList<>();
        PropertyInfo info = new PropertyInfo();
        info.setName("codLoja");
        info.setValue(mRol.getCodigoLoja());
        info.setType(String.class);
        props.add(info);

        PropertyInfo info2 = new PropertyInfo();
        info2.setName("codFil");
        info2.setValue(mRol.getCodigoFilial());
        info2.setType(String.class);
        props.add(info2);

        // The device id read from preferences identifies this handset to the server as codAp.
        SysPrefs prefs = new SysPrefs(context);
        PropertyInfo info3 = new PropertyInfo();
        info3.setName("codAp");
        info3.setValue(prefs.getDeviceId());
        info3.setType(String.class);
        props.add(info3);

        PropertyInfo info4 = new PropertyInfo();
        info4.setName("numOs");
        info4.setValue(mRol.getNumOs());
        info4.setType(String.class);
        props.add(info4);

        PropertyInfo info5 = new PropertyInfo();
        info5.setName("gerPor");
        info5.setValue(mRol.getGerPor());
        info5.setType(String.class);
        props.add(info5);

        PropertyInfo info6 = new PropertyInfo();
        info6.setName("origem");
        info6.setValue(mRol.getOrigem());
        info6.setType(String.class);
        props.add(info6);


        return props;
    }

    @Override
    public String getOperationName() {
        // Used as the SOAP method name; getSoapAction pairs it with the same name under the
        // service namespace.
        return "ConfereRol";
    }

    @Override
    public String getSoapAction() {
        return "http://www.soapservice.example/ConfereRol";
    }

    @Override
    public void processData(Object data) {
        // The reply is compared through toString, and only the exact text "EXISTE" counts as
        // found. Different case or extra spaces fall into this branch.
        if (!data.toString().equals("EXISTE")  ) {

            @SuppressWarnings("unused")
            String key = mRol.getCodigoLoja().concat(" - ")
                    .concat(mRol.getCodigoFilial()).concat(" - ")
                    .concat(String.valueOf(mRol.getNumOs()));

            // Not found on the server: the local status is cleared to an empty string and
            // persisted. This path returns without calling the listener.
            RolDAO roldao = new RolDAO(context);
            mRol.setStatus("");
            roldao.updateStatus( mRol);
            roldao.close();

        } else {
            // The DAOs are opened together up front and closed after the local changes below.
            // pacdao is closed earlier, right after the package step.
            RolDAO roldao = new RolDAO(context);
            ClienteDAO clientedao = new ClienteDAO(context);
            TempClienteDAO tempClientedao = new TempClienteDAO(context);
            PacotesDAO pacdao = new PacotesDAO(context);
            // A price table code containing "pac" marks a package launch. The package is loaded by
            // loja, filial and the Rol's seq, then removed for this client. The null check keeps
            // contains from running on a missing table.
            if(mRol.getTabelaPreco() != null && mRol.getTabelaPreco().contains("pac")){
                Pacote objPac = pacdao.Carregar(mRol.getCodigoLoja(),mRol.getCodigoFilial(), mRol.getSeq());
                pacdao.excluirPacoteAposLancamento(objPac,mRol.getClienteRaw());
            }
            pacdao.close();
            // Status 1 is the value montaRol and montaClienteNovo treat as a client without a
            // server code. Such a client is copied to the temporary client table.
            Cliente cliente = mRol.getCliente(context);
            if (cliente.getStatus() == 1) {
                tempClientedao.salvar(cliente);
            }
            // The local Rol is deleted when it is cancelled ("S"), positioned "S/P" or "S/S", paid
            // together with other rols, or in situation "A". Otherwise it is kept with status "I".
            // For example, cancelado "N" with posicao "S/P" deletes it. Each equals is called on a
            // getter result, so those values must be non-null.
            if (mRol.getCancelado().equals("S") || mRol.getPosicao().equals("S/P") || mRol.getPosicao().equals("S/S") || mRol.isPgtVariosRols() || mRol.getSituacao().equals("A")) {
                roldao.excluirPorNumRol(mRol);
            }
            else {
                mRol.setStatus("I");

                roldao.updateStatus(mRol);

            }
            // All remaining DAOs are closed before the listener hears of success.
            roldao.close();
            clientedao.close();
            tempClientedao.close();


            if (mListener != null) {
                mListener.onFinished();
            }
        }
    }

    @Override
    public void notifyError(Exception exception, boolean hasRetry) {
        if (mListener != null) {
            mListener.onError(exception);
        }
    }
    /**
     * Joins each item's raw product code with a trailing '$'. For example, items "10" and "22"
     * give "10$22$", and an empty item list gives "".
     */
    private String getCodigosProdutos(Rol rol) {
        ArrayList<Item> itens = rol.getItens();

        StringBuilder sb = new StringBuilder();
        for (Item item : itens) {
            sb.append(item.getProdutoRaw());
            sb.append('$');
        }
        return sb.toString();
    }

    /**
     * Same joining as getCodigosProdutos but with item sequences: sequences 1 and 2 give "1$2$".
     */
    private String getSeqProdutos(Rol rol) {
        ArrayList<Item> itens = rol.getItens();

        StringBuilder sb = new StringBuilder();
        for (Item item : itens) {
            sb.append(item.getSequencia());
            sb.append('$');
        }
        return sb.toString();
    }

    @Override
    public void notifyConnecting(Class<?> target) {

    }

    /**
     * Derives numOs from numOsGr and writes it back into the Rol. An empty numOsGr leaves numOs
     * unchanged. With a "-", the part after the first "-" is used, so "12-345" gives 345. Without
     * one, the first four characters are dropped, so "ABCD0123" gives 123. Non-numeric text makes
     * parseInt throw NumberFormatException.
     */
    private int geraNumOs(Rol rol) {

        String numgr = rol.getNumOsGr();

        if (!numgr.equals("")) {
            if (numgr.contains("-")) {
                numgr = numgr.split("-")[1];
            } else {
                numgr = numgr.substring(4);
            }

            rol.setNumOs((Integer.parseInt(numgr)));
        }

        return rol.getNumOs();
    }

    /**
     * Builds the same root as montaXml but with only the items and the two notes. There is no
     * MovCab, Pacotes or ClienteNovo here.
     */
    private String xmlItens(Rol rol) {
        // Create document
        Document doc = new Document();
        // Every element in this class is created with an empty namespace, so the output carries
        // plain names.
        Element raiz = doc.createElement("", "Sincronizacao");
        doc.addChild(Node.ELEMENT, raiz);

        this.montaItem(raiz, doc, rol);


        // getNota is asked here and again inside montaNota. A null result means no Notas element
        // is written.
        if (rol.getNota(this.context) != null) {
            this.montaNota(raiz, doc, rol);
        }
        if (rol.getNotaAdiantamento(this.context) != null) {
            this.montaNotaAdiantamento(raiz, doc, rol);
        }
        // Any attribute of a direct child of the root whose value is null is rewritten to an empty
        // string before writing. Elements nested deeper are not visited.
        for (int i = 0; i < raiz.getChildCount(); i++) {
            Element filho = (Element) raiz.getChild(i);
            for (int j = 0; j < filho.getAttributeCount(); j++) {
                if (filho.getAttributeValue(j) == null) {
                    filho.setAttribute("", filho.getAttributeName(j), "");
                }
            }
        }


        // Write to String Writer
        StringWriter strWrt = new StringWriter();

        // A serialization failure is only logged, with an empty tag, and the method still returns
        // whatever text the writer holds.
        try {
            XmlSerializer serializer = new KXmlSerializer();
            serializer.setOutput(strWrt);
            doc.write(serializer);

        } catch (Exception e) {
            Log.e("", Arrays.toString(e.getStackTrace()));
        }

        String saida = strWrt.toString();
        return saida;

    }

    /*
    *
    * Metodo que monta todo o XML do lançamento.
    *
    * */

    private String montaXml(Rol rol) {
        // Create document
        Document doc = new Document();
        // Children are appended in order: MovCab, then each item's rows, then Pacotes for "pac"
        // tables, then the note and the advance note with their parcels, then ClienteNovo. The
        // server receives them in this document order.
        Element raiz = doc.createElement("", "Sincronizacao");
        doc.addChild(Node.ELEMENT, raiz);
        this.montaRol(raiz, doc, rol);
        this.montaItem(raiz, doc, rol);

        // The null check must come before contains. Only package launches get a Pacotes element.
        if(rol.getTabelaPreco()!=null) {
            if (rol.getTabelaPreco().contains("pac")) {
                this.montaPacotes(raiz, doc,rol);
            }
        }

        if (rol.getNota(this.context) != null) {
            this.montaNota(raiz, doc, rol);
        }
        if (rol.getNotaAdiantamento(this.context) != null) {
            this.montaNotaAdiantamento(raiz, doc, rol);
        }
        // Adds nothing unless the client loads with both loja and filial set.
        this.montaClienteNovo(raiz, doc, rol);

        for (int i = 0; i < raiz.getChildCount(); i++) {
            Element filho = (Element) raiz.getChild(i);
            for (int j = 0; j < filho.getAttributeCount(); j++) {
                if (filho.getAttributeValue(j) == null) {
                    filho.setAttribute("", filho.getAttributeName(j), "");
                }
            }
        }


        // Write to String Writer
        StringWriter strWrt = new StringWriter();

        try {
            XmlSerializer serializer = new KXmlSerializer();
            serializer.setOutput(strWrt);
            doc.write(serializer);

        } catch (Exception e) {
            Log.e("", Arrays.toString(e.getStackTrace()));
        }

        String saida = strWrt.toString();
        return saida;

    }

    /*
    * monta o xml para envio do cabeçalho do lançamento.
    * */

    private void montaRol(Element elementoPai, Document doc, Rol rol) {
        // XML do CAbeçalho | Tabela MovCab
        Element movcab = doc.createElement("", "MovCab");
        // The header element. Numeric values below turn '.' into ',' for the decimal separator,
        // for example 12.5 becomes "12,5".
        movcab.setAttribute("", "CodLoja", rol.getCodigoLoja());
        movcab.setAttribute("", "CodFil", rol.getCodigoFilial());
        movcab.setAttribute("", "NumOS", String.valueOf(rol.getNumOs()));
        movcab.setAttribute("", "NumGR", rol.getNumGr());
        movcab.setAttribute("", "GerPor", rol.getGerPor());
        movcab.setAttribute("", "Origem", rol.getOrigem());
        Cliente cli = rol.getCliente(this.context);
        // CodCli is empty for a status-1 client and the stored code otherwise. It is omitted
        // entirely when no client is found.
        if (cli != null) {
            movcab.setAttribute("", "CodCli", cli.getStatus() == 1 ? "" : cli.getCodigo());
        }

        // A null delivery term or entry type is sent as an empty attribute rather than left out.
        if (rol.getPrazoEntrega() != null)
            movcab.setAttribute("", "CodPra", rol.getPrazoEntrega());
        else
            movcab.setAttribute("", "CodPra", "");
        if (rol.getTipoEntrada() != null)
            movcab.setAttribute("", "CodTipEnt", rol.getTipoEntrada());
        else
            movcab.setAttribute("", "CodTipEnt", "");

        // Dates go through WsDate.to, the format used for every date in this class except the
        // parcel validity date.
        movcab.setAttribute("", "DatLan", WsDate.to(rol.getDataLancamento()));
        movcab.setAttribute("", "CodVen", rol.getVendedor());
        movcab.setAttribute("", "DatEnt", WsDate.to(rol.getDataEntrega()));
        movcab.setAttribute("", "ValTot", String.valueOf(rol.getValorTotal())
                .replace('.', ','));
        movcab.setAttribute("", "TotPecas", String.valueOf(rol.getTotalPecas()));
        movcab.setAttribute("", "Posicao", rol.getPosicao());
        movcab.setAttribute("", "NumNot", String.valueOf(rol.getNumeroNota()));
        movcab.setAttribute("", "Unidade", rol.getUnidade());
        movcab.setAttribute("", "CodUsuario", rol.getUsuario());

        movcab.setAttribute("", "NumNotAdi",
                String.valueOf(rol.getNumeroNotaAdiantamento()));
        movcab.setAttribute("", "ObsRol", rol.getObservacao());

        movcab.setAttribute("", "DescontoRol",
                String.valueOf(rol.getDescontoRol()).replace('.', ','));
        movcab.setAttribute("", "DescontoValor",
                String.valueOf(rol.getDescontoValor()).replace('.', ','));
        movcab.setAttribute("", "Cancelado", rol.getCancelado());
        movcab.setAttribute("", "MotivoCanc", rol.getMotivoCancelado());
        movcab.setAttribute("", "SitRol", rol.getSituacao());
        movcab.setAttribute("", "CodVenEnt", rol.getVendedorEntrega());
        movcab.setAttribute("", "DatEntRol", WsDate.to(rol.getDataEntregaRol()));
        movcab.setAttribute("", "ObsRol", rol.getObservacao());
        movcab.setAttribute("", "CodLoc", rol.getCodLoc());
        movcab.setAttribute("", "Latitude",
                String.valueOf(rol.getLatitude()).replace('.', ','));
        movcab.setAttribute("", "Longitude",
                String.valueOf(rol.getLongitude()).replace('.', ','));
        movcab.setAttribute("", "DatOperacao",
                WsDate.to(rol.getDataOpercao()));
        movcab.setAttribute("", "CaminhoDevice", rol.getCaminhoDevice());
        movcab.setAttribute("", "CaminhoWs", rol.getCaminhoAWS());
        // "pac" is stripped from the table code, so "pac07" is sent as "07". replace removes every
        // occurrence, and a null table gives an empty CodTab.
        if (rol.getTabelaPreco() != null) {
            if (rol.getTabelaPreco().contains("pac")) {
                movcab.setAttribute("", "CodTab",
                        rol.getTabelaPreco().replace("pac", ""));
            } else {
                movcab.setAttribute("", "CodTab", rol.getTabelaPreco());
            }
        } else {
            movcab.setAttribute("", "CodTab", "");
        }
        movcab.setAttribute("", "Saldo", String.valueOf(rol.getSaldo()).replace('.', ','));
        // The boolean flag becomes "S" or "N".
        if(rol.isPgtVariosRols()){

            movcab.setAttribute("", "PagVarios", "S");
        }else{
            movcab.setAttribute("", "PagVarios", "N");
        }
        // montaXml calls this first, so MovCab is the root's first child.
        elementoPai.addChild(Node.ELEMENT, movcab);

    }

    /*
    *
    * Metodo que monta o Item do lançamento.
    *
    */

    private void montaItem(Element elementoPai, Document doc, Rol rol) {
        // For each item, its detail rows (CadLocPec, MovItemCor, MovItemDef, MovItemSer) are
        // appended to the root before the MovItem itself. All of them are siblings under
        // Sincronizacao, not children of MovItem.
        for (Item item : rol.getItens()) {

            //XML do Item a ser lançado, Tabela MovItem.
            Element movItem = doc.createElement("", "MovItem");

            movItem.setAttribute("", "CodLoja", rol.getCodigoLoja());
            movItem.setAttribute("", "CodFil", rol.getCodigoFilial());
            // Unlike MovCab, this always sends the client's stored code, even for status-1
            // clients.
            movItem.setAttribute("", "CodCli", rol.getCliente(this.context).getCodigo());
            movItem.setAttribute("", "NumOS", String.valueOf(rol.getNumOs()));
            movItem.setAttribute("", "NumRol", String.valueOf(rol.getNumRol()));
            movItem.setAttribute("", "CodPro", item.getProdutoRaw());
            movItem.setAttribute("", "SeqPro", String.valueOf(item.getSequencia()));
            movItem.setAttribute("", "GerPor", rol.getGerPor());
            movItem.setAttribute("", "Origem", rol.getOrigem());

            // Only the first color and, below, the first defect go on MovItem. The full lists
            // follow as MovItemCor and MovItemDef rows.
            if (item.getCores().size() > 0) {
                movItem.setAttribute("", "CodCor", item.getCores().get(0).getCodigo());
            } else {
                movItem.setAttribute("", "CodCor", "");
            }
            movItem.setAttribute("", "FatPre01", item.getFatorPreco1());
            movItem.setAttribute("", "FatPre02", item.getFatorPreco2());
            movItem.setAttribute("", "FatPre03", item.getFatorPreco3());
            // When there is no brand the Marca attribute is left out, not sent blank.
            if (item.getMarca() != null) {
                movItem.setAttribute("", "Marca", item.getMarca());
            }
            movItem.setAttribute("", "Quantidade", String.valueOf(item.getQuantidade()));
            movItem.setAttribute("", "Peso", String.valueOf(item.getPeso()).replace('.', ','));
            movItem.setAttribute("", "PreUniVen",
                    String.valueOf(item.getPrecoUnitario()).replace('.', ','));
            movItem.setAttribute("", "PreFinal",
                    String.valueOf(item.getPrecoFinal()).replace('.', ','));
            movItem.setAttribute("", "Status", item.getStatus());
            if (item.getDefeitos().size() > 0) {
                movItem.setAttribute("", "CodDef", item.getDefeitos().get(0).getCodigo());
            } else {
                movItem.setAttribute("", "CodDef", "");
            }
            if (item.getCaracteristica() != null) {
                movItem.setAttribute("", "CodCar", item.getCaracteristica());
            } else {
                movItem.setAttribute("", "CodCar", "");
            }

            // Always blank on MovItem; each service is sent in its own MovItemSer row.
            movItem.setAttribute("", "CodSerLav", "");
            movItem.setAttribute("", "Obs", item.getObservacao());
            movItem.setAttribute("", "Metragem", item.getMetragem());
            movItem.setAttribute("", "identif", item.getIdentificacao());

            if (item.getTipoFlexivel() != null) {
                movItem.setAttribute("", "CodTipTec", item.getTipoFlexivel());
            } else {
                movItem.setAttribute("", "CodTipTec", "");
            }

            // A location row is written only when the item carries one. Its date, time and seller
            // come straight from that object.
            if(item.getCadLocPec() != null){

                Element CadLocPec = doc.createElement("", "CadLocPec");

                CadLocPec.setAttribute("", "CodLoja",rol.getCodigoLoja());
                CadLocPec.setAttribute("", "CodFil",rol.getCodigoFilial());
                CadLocPec.setAttribute("", "NumOS",String.valueOf(rol.getNumOs()));
                CadLocPec.setAttribute("", "GerPor",rol.getGerPor());
                CadLocPec.setAttribute("", "Origem",rol.getOrigem());
                CadLocPec.setAttribute("", "CodPro",item.getProdutoRaw());
                CadLocPec.setAttribute("", "SeqPro",String.valueOf(item.getSequencia()));
                CadLocPec.setAttribute("", "Situacao",item.getCadLocPec().getSituacao());
                CadLocPec.setAttribute("", "DatEnt",item.getCadLocPec().getDataEntrega());
                CadLocPec.setAttribute("", "HorEnt",item.getCadLocPec().getHoraEntrega());
                CadLocPec.setAttribute("", "CodVen",item.getCadLocPec().getVendedor());

                elementoPai.addChild(Node.ELEMENT, CadLocPec);

            }

            // One MovItemCor per color, keyed by loja, filial, numOs, product and item sequence.
            for (Cor cor : item.getCores()) {

                // XML da cor do item a ser lançado, tabela MovItemCor

                Element movItemCor = doc.createElement("", "MovItemCor");
                movItemCor.setAttribute("", "CodLoja", rol.getCodigoLoja());
                movItemCor.setAttribute("", "CodFil", rol.getCodigoFilial());
                movItemCor.setAttribute("", "NumOS", String.valueOf(rol.getNumOs()));
                movItemCor.setAttribute("", "GerPor", rol.getGerPor());
                movItemCor.setAttribute("", "Origem", rol.getOrigem());
                movItemCor.setAttribute("", "CodPro", item.getProdutoRaw());
                movItemCor.setAttribute("", "SeqPro", String.valueOf(item.getSequencia()));
                movItemCor.setAttribute("", "CodCor", cor.getCodigo());

                elementoPai.addChild(Node.ELEMENT, movItemCor);
            }

            // One MovItemDef per defect. Element.ELEMENT is the same constant as Node.ELEMENT,
            // inherited from Node.
            for (Defeito defeito : item.getDefeitos()) {

                //XML do Defeito do item a ser lançado, Tabela MovItemDef.

                Element movItemDef = doc.createElement("", "MovItemDef");
                movItemDef.setAttribute("", "CodLoja", rol.getCodigoLoja());
                movItemDef.setAttribute("", "CodFil", rol.getCodigoFilial());
                movItemDef.setAttribute("", "NumOS", String.valueOf(rol.getNumOs()));
                movItemDef.setAttribute("", "GerPor", rol.getGerPor());
                movItemDef.setAttribute("", "Origem", rol.getOrigem());
                movItemDef.setAttribute("", "CodPro", item.getProdutoRaw());
                movItemDef.setAttribute("", "SeqPro", String.valueOf(item.getSequencia()));
                movItemDef.setAttribute("", "CodDef", defeito.getCodigo());

                elementoPai.addChild(Element.ELEMENT, movItemDef);
            }

            // One MovItemSer per service. The String form of replace has the same effect as the
            // char form used elsewhere.
            for (ServicoItem servicoItem : item.getServicos()) {

                // XML DO Serviço do item a ser lançado, tabela MovItemSer.

                Element movItemSer = doc.createElement("", "MovItemSer");
                movItemSer.setAttribute("", "CodLoja", rol.getCodigoLoja());
                movItemSer.setAttribute("", "CodFil", rol.getCodigoFilial());
                movItemSer.setAttribute("", "NumOS", String.valueOf(rol.getNumOs()));
                movItemSer.setAttribute("", "CodPro", item.getProdutoRaw());
                movItemSer.setAttribute("", "SeqPro", String.valueOf(item.getSequencia()));
                movItemSer.setAttribute("", "GerPor", rol.getGerPor());
                movItemSer.setAttribute("", "Origem", rol.getOrigem());
                movItemSer.setAttribute("", "CodSerLav", servicoItem.getServicoRaw());
                movItemSer.setAttribute("", "Quantidade",
                        String.valueOf(servicoItem.getQuantidade()));
                movItemSer.setAttribute("", "Peso",
                        String.valueOf(servicoItem.getPeso()).replace(".", ","));
                movItemSer.setAttribute("", "PreUniSer",
                        String.valueOf(servicoItem.getPrecoUnitario()).replace(".", ","));
                movItemSer.setAttribute("", "PreFinalSer",
                        String.valueOf(servicoItem.getPrecoFinal()).replace(".", ","));
                // Service observations are always sent empty.
                movItemSer.setAttribute("", "Obs", "");

                elementoPai.addChild(Element.ELEMENT, movItemSer);

            }

            // Appended after its detail rows, so in the output an item's rows come before its
            // MovItem.
            elementoPai.addChild(Node.ELEMENT, movItem);
        }
    }

    /**
     * Loads the client by loja, filial and the Rol's raw client code. The element is added only
     * when the client exists with loja and filial set, and the DAO is closed in finally even if
     * building throws.
     */
    private void montaClienteNovo(Element elementoPai, Document doc, Rol rol) {
        ClienteDAO dao = new ClienteDAO(this.context);
        try {
            Cliente cliente = dao.carregar(rol.getCodigoLoja(), rol.getCodigoFilial(), rol.getClienteRaw());

            Element clientenovo = doc.createElement("", "ClienteNovo");

            if (cliente != null && cliente.getCodigoLoja() != null
                    && cliente.getCodigoFilial() != null) {


                // CodCliWeb is always blank. Codigo is blank for status-1 clients and the stored
                // code otherwise, matching CodCli in MovCab.
                if (cliente.getStatus() == 1) {

                    clientenovo.setAttribute("", "CodCliWeb", "");
                    clientenovo.setAttribute("", "Codigo", "");

                } else {
                    clientenovo.setAttribute("", "CodCliWeb", "");
                    clientenovo.setAttribute("", "Codigo",
                            cliente.getCodigo());

                }
                clientenovo.setAttribute("", "CodFil",
                        cliente.getCodigoFilial());
                clientenovo.setAttribute("", "CodLoja",
                        cliente.getCodigoLoja());
                clientenovo.setAttribute("", "Nome", cliente.getNome());
                clientenovo.setAttribute("", "TipoPessoa",
                        cliente.getPessoa());

                clientenovo.setAttribute("", "RazaoSocial",
                        cliente.getRazaoSocial());
                clientenovo.setAttribute("", "Endereco",
                        cliente.getEndereco());
                clientenovo.setAttribute("", "CompEnd",
                        cliente.getComplemento());
                clientenovo.setAttribute("", "Bairro", cliente.getBairro());
                clientenovo.setAttribute("", "Cidade", cliente.getCidade());
                clientenovo.setAttribute("", "Estado", cliente.getEstado());
                clientenovo.setAttribute("", "Cep", cliente.getCep());
                clientenovo.setAttribute("", "Telefone",
                        cliente.getTelefone());
                clientenovo.setAttribute("", "Celular", cliente.getCelular());
                // The length of the document number picks the field. A 14-digit CNPJ goes to CGC,
                // while an 11-digit CPF, or anything of 11 characters or fewer, goes to Cpf. The
                // other field is sent empty.
                if (cliente.getCpfcnpj().length() > 11) {
                    clientenovo.setAttribute("", "Cpf", "");
                    clientenovo.setAttribute("", "CGC", cliente.getCpfcnpj());
                } else {
                    clientenovo.setAttribute("", "Cpf", cliente.getCpfcnpj());
                    clientenovo.setAttribute("", "CGC", "");
                }

                clientenovo.setAttribute("", "DigCli",
                        cliente.getDigCli());
                clientenovo.setAttribute("", "Email", cliente.getEmail());
                clientenovo.setAttribute("", "DataNascimento",
                        WsDate.to(cliente.getDataNascimento()));
                // DatCad is the device's current time when the XML is built, not a stored
                // registration date.
                clientenovo.setAttribute("", "DatCad",
                        WsDate.to(Calendar.getInstance().getTime()));
                clientenovo.setAttribute("", "Desconto",
                        String.valueOf(cliente.getDesconto()).replace('.', ','));
                clientenovo.setAttribute("", "Observacao", cliente.getObservacao());
                clientenovo.setAttribute("", "Situacao", cliente.getSituacao());
                clientenovo.setAttribute("", "Status", String.valueOf(cliente.getStatus()));
                // ControlaTab is always "0".
                clientenovo.setAttribute("", "ControlaTab","0");
                clientenovo.setAttribute("","Contato",cliente.getContato());
                clientenovo.setAttribute("","Unidade",cliente.getUnidade());
                clientenovo.setAttribute("","Roteiro",cliente.getRoteiro());
                // ListaTabelas is nested inside ClienteNovo with one TabelaCliente per price table
                // code. A client with no tables still gets an empty ListaTabelas.
                Element listaTabelaPreco = doc.createElement("","ListaTabelas");

                for(String tabelaPreco : cliente.getTabelasPreco()){

                    Element tabelapreco = doc.createElement("","TabelaCliente");
                    tabelapreco.setAttribute("","Codigo",tabelaPreco);
                    listaTabelaPreco.addChild(Node.ELEMENT,tabelapreco);


                }
                clientenovo.addChild(Node.ELEMENT,listaTabelaPreco);

                elementoPai.addChild(Node.ELEMENT, clientenovo);

            }
        } finally {
            dao.close();
        }
    }

    private void montaPacotes(Element elementoPai, Document doc, Rol rol) {

        SysPrefs pref = new SysPrefs(context);
        // The next package sequence minus one is taken as the last one assigned: a next value of 5
        // gives 4. It is stored on the Rol, so processData's lookup by getSeq uses the same value.
        Integer seq = pref.getNextSeqPacote()-1;
        rol.setSeq(seq);
        PacotesDAO pacdao = new PacotesDAO(context);
        try {
            Pacote pacote = pacdao.Carregar(rol.getCodigoLoja(), rol.getCodigoFilial(),
                    rol.getSeq());
            Element elementPacotes = doc.createElement("","Pacotes");
            // The total and control strings are fetched by package code and client and copied into
            // the attributes as returned.
            String TotalPecasValPacote = pacdao.carregarTotValPec(rol.getCodigoLoja(),
                    rol.getCodigoFilial(), pacote.getCodigo(), rol.getClienteRaw());

            String controle = pacdao.carregarControle(rol.getCodigoLoja(),
                    rol.getCodigoFilial(),pacote.getCodigo(),rol.getClienteRaw());
            elementPacotes.setAttribute("","CodLoja", rol.getCodigoLoja());
            elementPacotes.setAttribute("","CodFil", rol.getCodigoFilial());
            elementPacotes.setAttribute("","CodCli",rol.getClienteRaw());
            elementPacotes.setAttribute("","TotValPec",TotalPecasValPacote);
            elementPacotes.setAttribute("","SeqPac",String.valueOf(pacote.getSeq()));
            elementPacotes.setAttribute("","SaldoLancado",String.valueOf(pacote.getSaldoLancado()));
            elementPacotes.setAttribute("","NumNot",String.valueOf(rol.getNumeroNota()));
            elementPacotes.setAttribute("","CodPacote",String.valueOf(pacote.getCodigo()));
            elementPacotes.setAttribute("","GruPro",String.valueOf(pacote.getGruPro()));
            elementPacotes.setAttribute("","Controle",controle);


            elementoPai.addChild(Node.ELEMENT,elementPacotes);

        }finally {
            pacdao.close();
        }



    }

    private void montaNotaAdiantamento(Element elementoPai, Document doc, Rol rol) {
        // Same layout as montaNota but built from the advance note. A Rol with both notes yields
        // two Notas siblings, each followed by its NotComp rows.
        Nota nota = rol.getNotaAdiantamento(this.context);
        // XML da nota a ser lançado, tabela Notas.

        Element notas = doc.createElement("", "Notas");
        notas.setAttribute("", "CodLoja", rol.getCodigoLoja());
        notas.setAttribute("", "CodFil", rol.getCodigoFilial());
        notas.setAttribute("", "CodCli", rol.getClienteRaw());
        notas.setAttribute("", "NumNot", String.valueOf(nota.getNumero()));
        notas.setAttribute("", "DatEmi", WsDate.to(nota.getDataEmissao()));
        notas.setAttribute("", "ValNot", String.valueOf(nota.getValorNota()).replace('.', ','));
        notas.setAttribute("", "CodVen", nota.getVendedor());
        notas.setAttribute("", "ValBasNot", String.valueOf(nota.getValorBase()).replace('.', ','));
        notas.setAttribute("", "TipNota", nota.getTipo());
        notas.setAttribute("", "GerPor", rol.getGerPor());
        notas.setAttribute("", "Origem", rol.getOrigem());
        // RolPrincip links the note to the Rol through its numOs.
        notas.setAttribute("", "RolPrincip", String.valueOf(rol.getNumOs()));

        elementoPai.addChild(Node.ELEMENT, notas);

        this.montaNotComp(elementoPai, doc, nota, rol);
    }

    /*
    * Monta a nota do lançamento.
    * */
    private void montaNota(Element elementoPai, Document doc, Rol rol) {
        // The note is fetched again here, after xmlItens or montaXml has already checked it for
        // null.
        Nota nota = rol.getNota(this.context);
        // XML da nota a ser lançado, tabela Notas.

        Element notas = doc.createElement("", "Notas");
        notas.setAttribute("", "CodLoja", rol.getCodigoLoja());
        notas.setAttribute("", "CodFil", rol.getCodigoFilial());
        notas.setAttribute("", "CodCli", rol.getClienteRaw());
        notas.setAttribute("", "NumNot", String.valueOf(nota.getNumero()));
        notas.setAttribute("", "DatEmi", WsDate.to(nota.getDataEmissao()));
        notas.setAttribute("", "ValNot", String.valueOf(nota.getValorNota()).replace('.', ','));
        notas.setAttribute("", "CodVen", nota.getVendedor());
        notas.setAttribute("", "ValBasNot", String.valueOf(nota.getValorBase()).replace('.', ','));
        notas.setAttribute("", "TipNota", nota.getTipo());
        notas.setAttribute("", "GerPor", rol.getGerPor());
        notas.setAttribute("", "Origem", rol.getOrigem());
        notas.setAttribute("", "RolPrincip", String.valueOf(rol.getNumOs()));

        elementoPai.addChild(Node.ELEMENT, notas);

        // The parcels are written right after their Notas element, keyed by the same note number.
        this.montaNotComp(elementoPai, doc, nota, rol);
    }

    private void montaNotComp(Element elementoPai, Document doc, Nota nota, Rol rol) {
        // One NotComp per parcel. Unlike the other rows, GerPor and Origem come from the parcel
        // rather than the Rol.
        for (NotComp parcelacc : nota.getParcelas()) {
            // XML da Parcela a ser lançado, tabela NotComp.
            Element notcomp = doc.createElement("", "NotComp");
            notcomp.setAttribute("", "CodLoja", rol.getCodigoLoja());
            notcomp.setAttribute("", "CodFil", rol.getCodigoFilial());
            notcomp.setAttribute("", "NumNot", String.valueOf(nota.getNumero()));
            notcomp.setAttribute("", "Seq", String.valueOf(parcelacc.getSequencia()));
            notcomp.setAttribute("", "NumFat", String.valueOf(parcelacc.getFatura()));
            notcomp.setAttribute("", "NumDup", String.valueOf(parcelacc.getDuplicata()));
            notcomp.setAttribute("", "ValComp",
                    String.valueOf(parcelacc.getValor()).replace('.', ','));
            notcomp.setAttribute("", "CodFPG", parcelacc.getFormaPagamentoRaw());
            notcomp.setAttribute("", "NumDoc", parcelacc.getNumeroDocumento());
            notcomp.setAttribute("", "GerPor", parcelacc.getGerPor());
            notcomp.setAttribute("", "Origem", parcelacc.getOrigem());
            notcomp.setAttribute("", "QtdParcCre",String.valueOf(parcelacc.getQtdParcelas()));
            notcomp.setAttribute("", "Credito",parcelacc.getCredito());
            // DatVal uses DateUtil.toISO8601 instead of the WsDate.to format used for every other
            // date here.
            notcomp.setAttribute("", "DatVal",DateUtil.toISO8601(parcelacc.getDataValidade()));


            elementoPai.addChild(Node.ELEMENT, notcomp);

        }
    }

}

/*
 * Fetches conference records for a date range from a SOAP service, turns them into RolConferencia
 * objects and stores each record's customer locally. getProperties sends the device id and the two
 * dates. processData treats a reply that starts with '-' as a server message. Any other reply is
 * written to a cache file, parsed, and each MovCab element's attributes are read. Each record goes
 * into the list given to notifyFinished, and its customer attributes are merged into the row
 * loaded through ClienteDAO, or into a new Cliente, and saved.
 */
package br.com.tortavio.ws.lancamento;

import android.app.Activity;
import android.util.Log;

import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.lavanderia.RolConferencia;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.ws.WsDate;
import br.com.tortavio.ws.WsDefaultOperationResult;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.PropertyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class RequisitarConferencia extends WsDefaultOperationResult implements WsOperation {

    /**
     * Start and end of the requested range, sent unchanged as request parameters; no format is
     * checked here.
     */
    private String dataInicio;
    private String dataFim;

    public RequisitarConferencia(final Activity activity, WsInformationEvent eh, final String dataInicio, final String dataFim) {
        super(activity, eh);
        this.dataInicio = dataInicio;
        this.dataFim = dataFim;
    }

    @Override
    public Collection<PropertyInfo> getProperties() {
        // Parameters go out in a fixed order: device id, start date, end date, with the end date
        // sent under the name dataFinal.
        List<PropertyInfo> ret = new ArrayList<>();
        PropertyInfo p = new PropertyInfo();
        p.setName("idAp");
        p.setValue(DeviceUtil.getDeviceId(activity));
        ret.add(p);
        p = new PropertyInfo();
        p.setName("dataInicio");
        p.setValue(dataInicio);
        ret.add(p);
        p = new PropertyInfo();
        p.setName("dataFinal");
        p.setValue(dataFim);
        ret.add(p);
        return ret;
    }

    @Override
    public void processData(Object objectResul) {
        final String data = objectResul.toString();
        // A reply whose first character is '-' carries a server message; the rest of the text goes
        // to notifyMessage, and nothing is parsed or saved.
        if (data.charAt(0) == '-') {
            notifyMessage(data.substring(1));
            return;
        }
        final ClienteDAO cliDao = new ClienteDAO(activity);
        try {
            // The reply is written to temp.txt in the app cache directory and then parsed back
            // from that file, so each reply overwrites the previous one.
            FileWriter fWriter = new FileWriter(activity.getCacheDir() + "/temp.txt");
            fWriter.write(data);
            fWriter.close();

            File xmlFile = new File(activity.getCacheDir() + "/temp.txt");
            DocumentBuilderFactory dbFact = DocumentBuilderFactory.newInstance();
            try {
                // Rejecting DOCTYPE declarations stops the parser from reading DTDs or external
                // entities in the reply; a parser that lacks the feature throws
                // ParserConfigurationException, which is ignored, and parsing goes on without it.
                dbFact.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // parser sem suporte a este recurso
            }
            DocumentBuilder db;
            db = dbFact.newDocumentBuilder();
            Document doc;
            doc = db.parse(xmlFile);
            doc.getDocumentElement().normalize();

            NodeList nObj = doc.getElementsByTagName("MovCab");
            List<Object> output = new ArrayList<>();
            for (int i = 0; i < nObj.getLength(); i++) {
                // Every field comes from the element's attributes. A missing attribute makes
                // getNamedItem return null, and the exception ends the whole batch, except for
                // CodLoc and the number format of ValTot below; customers saved for earlier
                // records stay saved.
                NamedNodeMap nodeAtual = nObj.item(i).getAttributes();
                RolConferencia rc = new RolConferencia();
                rc.setCodigoLoja(nodeAtual.getNamedItem("CodLoja").getTextContent());
                rc.setCodigoFilial(nodeAtual.getNamedItem("CodFil").getTextContent());
                rc.setGerPor(nodeAtual.getNamedItem("GerPor").getTextContent());
                rc.setOrigem(nodeAtual.getNamedItem("Origem").getTextContent());
                rc.setCodAp(nodeAtual.getNamedItem("CodAp").getTextContent());
                // NumOS and NumRol must be plain integers; a value such as 12a throws
                // NumberFormatException and ends processing through the outer catch.
                rc.setNumOs(Integer.parseInt(nodeAtual.getNamedItem("NumOS").getTextContent()));
                rc.setNumRol(Integer.parseInt(nodeAtual.getNamedItem("NumRol").getTextContent()));
                rc.setNumOsGr(nodeAtual.getNamedItem("NumOsAndGr").getTextContent());
                rc.setNumGr(nodeAtual.getNamedItem("NumGR").getTextContent());
                rc.setCliente(nodeAtual.getNamedItem("CodCli").getTextContent());
                rc.setDataLancamento(WsDate.from(nodeAtual.getNamedItem("DatLan").getTextContent()));
                rc.setDataEntrega(WsDate.from(nodeAtual.getNamedItem("DatEnt").getTextContent()));
                rc.setDataEntregaFim(WsDate.from(nodeAtual.getNamedItem("DatEntFim").getTextContent()));
                // CodLoc is optional: any exception while reading it, including a missing
                // attribute, leaves an empty location code.
                try {
                    rc.setCodLoc(nodeAtual.getNamedItem("CodLoc").getTextContent());
                } catch (final Exception ignored) {
                    rc.setCodLoc("");
                }
                rc.setObservacao(nodeAtual.getNamedItem("ObsRol").getTextContent());
                try {
                    // ValTot may use a comma as decimal separator, so 12,50 becomes 12.50. Text
                    // that still fails to parse is stored as 0.0, but a missing attribute throws
                    // past this catch.
                    rc.setValorTotal(Double.parseDouble(nodeAtual.getNamedItem("ValTot").getTextContent().replace(",", ".")));
                } catch (final NumberFormatException e) {
                    rc.setValorTotal(0.0);
                }

                output.add(rc);

                // The customer is looked up by store, branch and customer code, and a new Cliente
                // is used when none exists. In both cases the reply's values overwrite the fields
                // set below before salvar.
                Cliente cliente = cliDao.carregar(rc.getCodigoLoja(), rc.getCodigoFilial(), nodeAtual.getNamedItem("CodCli").getTextContent());
                if (cliente == null)
                    cliente = new Cliente();

                cliente.setCodigoLoja(rc.getCodigoLoja());
                cliente.setCodigoFilial(rc.getCodigoFilial());
                cliente.setCodigo(nodeAtual.getNamedItem("CodCli").getTextContent());
                cliente.setNome(nodeAtual.getNamedItem("NomCli").getTextContent());
                cliente.setEndereco(nodeAtual.getNamedItem("EndCli").getTextContent());
                cliente.setCidade(nodeAtual.getNamedItem("CidCli").getTextContent());
                cliente.setBairro(nodeAtual.getNamedItem("BaiCli").getTextContent());
                cliente.setCep(nodeAtual.getNamedItem("CepCli").getTextContent());
                cliente.setTelefone(nodeAtual.getNamedItem("TelCli").getTextContent());
                cliente.setCpfcnpj(nodeAtual.getNamedItem("CPFCli").getTextContent());
                cliDao.salvar(cliente);
            }
            // Reached only after every record is processed; the list follows the reply's MovCab
            // order and is empty when the reply has none.
            notifyFinished(output);

        } catch (Exception e) {
            // A failure is logged and passed to the listener's onError. notifyFinished is not
            // called, so no list is delivered for this request.
            Log.e(RequisitarConferencia.class.getName(), String.valueOf(e.getMessage()));
            notifyError(e, false);
        } finally {
            // The finally block closes the DAO after both success and failure.
            cliDao.close();
        }
    }

    @Override
    public void notifyConnecting(Class<?> originator) {
    }

    @Override
    public String getOperationName() {
        // Name of the service operation called; the SOAP action below is built from it.
        return "RequisitarConferenciaNew";
    }

    @Override
    public String getSoapAction() {
        return "http://soap.service.example/" + getOperationName();
    }
}

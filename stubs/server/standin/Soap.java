// Stand-in for the back end's SOAP 1.1 services (the .asmx addresses the app names): reads the
// request envelope, runs the operation's handler (Operations) and writes the reply or a fault.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

final class Soap {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** One operation: the request parameters by name (null for i:null) to the reply's children. */
    interface Handler {
        List<Element> answer(Map<String, String> request) throws Exception;
    }

    /** A fault the handler means the app to see, with its message. */
    static final class Fault extends Exception {
        Fault(String message) {
            super(message);
        }
    }

    private final Store store;
    private final Map<String, Handler> handlers;

    Soap(Store store) {
        this.store = store;
        this.handlers = new Operations(store).handlers();
        handlers.putAll(new Cadastros(store).handlers());
        handlers.putAll(new Clientes(store).handlers());
        handlers.putAll(new Rols(store).handlers());
        handlers.putAll(new Relatorios(store).handlers());
        handlers.putAll(new Configuracoes(store).handlers());
        handlers.putAll(new Pagamentos(store).handlers());
        handlers.putAll(new Pacotes(store).handlers());
        handlers.putAll(new Deliveries(store).handlers());
        handlers.putAll(new Conferencia(store).handlers());
    }

    /** The reply envelope (HTTP 200) or fault (HTTP 500) for a request body. */
    StandInServer.Response handle(byte[] body) throws IOException {
        String ns = "";
        String operation = "";
        try {
            KXmlParser p = new KXmlParser();
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            p.setInput(new ByteArrayInputStream(body), null);
            do {
                p.nextTag();
            } while (!(ENV.equals(p.getNamespace()) && "Body".equals(p.getName())));
            p.nextTag();
            ns = p.getNamespace();
            operation = p.getName();
            Map<String, String> request = new LinkedHashMap<>();
            while (p.nextTag() == XmlPullParser.START_TAG) {
                String name = p.getName();
                boolean nil = "true".equals(p.getAttributeValue(XSI, "null"));
                String value = p.nextText();
                request.put(name, nil ? null : value);
            }
            Handler handler = handlers.get(operation);
            if (handler == null) {
                return fault("soap:Client", "Unknown operation " + operation);
            }
            List<Element> reply;
            synchronized (store) {
                store.received(operation, request);
                reply = handler.answer(request);
            }
            return xmlResponse(200, envelope(ns, operation + "Response", reply, false));
        } catch (Fault e) {
            return fault("soap:Client", e.getMessage());
        } catch (Exception e) {
            return fault("soap:Server", operation + ": " + e);
        }
    }

    private static StandInServer.Response fault(String code, String message) throws IOException {
        List<Element> details = Arrays.asList(el("faultcode", code), el("faultstring", message));
        return xmlResponse(500, envelope("", "Fault", details, true));
    }

    private static StandInServer.Response xmlResponse(int status, byte[] envelope) {
        return new StandInServer.Response(status, "text/xml; charset=utf-8", envelope);
    }

    private static byte[] envelope(String ns, String name, List<Element> children, boolean fault) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlSerializer xs = new KXmlSerializer();
        xs.setOutput(out, "UTF-8");
        xs.startDocument("utf-8", null);
        xs.setPrefix("soap", ENV);
        xs.startTag(ENV, "Envelope");
        xs.startTag(ENV, "Body");
        if (fault) {
            xs.startTag(ENV, name);
            for (Element child : children) {
                write(xs, "", child);
            }
            xs.endTag(ENV, name);
        } else {
            xs.setPrefix("", ns);
            xs.startTag(ns, name);
            for (Element child : children) {
                write(xs, ns, child);
            }
            xs.endTag(ns, name);
        }
        xs.endTag(ENV, "Body");
        xs.endTag(ENV, "Envelope");
        xs.endDocument();
        return out.toByteArray();
    }

    /** Writes an element and its content in the namespace ns, with no type attributes. */
    private static void write(XmlSerializer xs, String ns, Element e) throws IOException {
        xs.startTag(ns, e.getName());
        for (int i = 0; i < e.getAttributeCount(); i++) {
            xs.attribute(null, e.getAttributeName(i), e.getAttributeValue(i));
        }
        for (int i = 0; i < e.getChildCount(); i++) {
            if (e.getType(i) == Node.ELEMENT) {
                write(xs, ns, e.getElement(i));
            } else {
                xs.text(e.getText(i));
            }
        }
        xs.endTag(ns, e.getName());
    }

    /** An element with content: a String is text, an Element a child, null nothing. */
    static Element el(String name, Object... content) {
        Element e = new Element().createElement("", name);
        for (Object c : content) {
            if (c instanceof Element) {
                e.addChild(Node.ELEMENT, c);
            } else if (c != null && !c.toString().isEmpty()) {
                e.addChild(Node.TEXT, c.toString());
            }
        }
        return e;
    }

    /** An element whose attributes are a row's fields, in order. */
    static Element row(String name, Map<String, String> attributes) {
        Element e = el(name);
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            e.setAttribute("", a.getKey(), a.getValue() == null ? "" : a.getValue());
        }
        return e;
    }

    /** An element holding a row element per row. */
    static Element lista(String nome, String elemento, List<Map<String, String>> linhas) {
        Element lista = el(nome);
        for (Map<String, String> l : linhas) {
            lista.addChild(Element.ELEMENT, row(elemento, l));
        }
        return lista;
    }

    /** The single reply child: empty (success of a send, "anyType{}" to the app) or with text. */
    static List<Element> resultado(String operation, String text) {
        return Collections.singletonList(el(operation + "Result", text));
    }

    /** An element as XML text, for the replies that carry an XML document as a string. */
    static String xml(Element root) throws IOException {
        StringWriter out = new StringWriter();
        XmlSerializer xs = new KXmlSerializer();
        xs.setOutput(out);
        write(xs, "", root);
        xs.flush();
        return out.toString();
    }
}

// Stand-in for ksoap2-android's SoapSerializationEnvelope (ksoap2-android is not served by any
// registry), written from this app's calls: writes the request SoapObject .NET style and maps the
// reply to SoapObject / SoapPrimitive values.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Every caller sets it; only the .NET style (children in the body's namespace) is written. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The reply's children: none gives null, one gives its value, more give a Vector of values.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body == null || body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        Vector<Object> values = new Vector<Object>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            values.add(body.getProperty(i));
        }
        return values;
    }

    @Override
    protected void writeBody(XmlSerializer xs, Object body) throws IOException {
        SoapObject request = (SoapObject) body;
        String ns = request.getNamespace();
        xs.setPrefix("", ns);
        xs.startTag(ns, request.getName());
        xs.attribute(null, "id", "o0");
        xs.attribute(ENC, "root", "1");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            PropertyInfo property = request.getPropertyInfo(i);
            Object value = property.getValue();
            xs.startTag(ns, property.getName());
            if (value == null) {
                xs.attribute(XSI, "null", "true");
            } else {
                xs.attribute(XSI, "type", "d:" + xsdType(value));
                xs.text(value.toString());
            }
            xs.endTag(ns, property.getName());
        }
        xs.endTag(ns, request.getName());
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) {
            return "int";
        }
        if (value instanceof Long) {
            return "long";
        }
        if (value instanceof Boolean) {
            return "boolean";
        }
        // Any other value, a nested SoapObject included, is written here as its toString() text
        // typed string, where ksoap2 writes a nested SoapObject as child elements.
        return "string";
    }

    @Override
    protected Object readBody(XmlPullParser p, boolean fault) throws IOException, XmlPullParserException {
        Object body = readValue(p);
        if (!fault) {
            return body;
        }
        // Only faultcode and faultstring are kept, where ksoap2 also reads faultactor and detail.
        SoapObject details = (SoapObject) body;
        return new SoapFault(text(details, "faultcode"), text(details, "faultstring"));
    }

    private static String text(SoapObject details, String name) {
        for (int i = 0; i < details.getPropertyCount(); i++) {
            if (name.equals(details.getPropertyInfo(i).getName())) {
                return details.getPropertyAsString(i);
            }
        }
        return "";
    }

    /** Text only gives a SoapPrimitive, child elements a SoapObject, an empty element "anyType{}". */
    private static Object readValue(XmlPullParser p) throws IOException, XmlPullParserException {
        // Attributes are ignored in this stub, so an xsi:nil element gives the empty anyType
        // object where ksoap2 gives null.
        String ns = p.getNamespace();
        String name = p.getName();
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        for (int event = p.next(); event != XmlPullParser.END_TAG; event = p.next()) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(ns, name);
                }
                String child = p.getName();
                object.addProperty(child, readValue(p));
            } else if (event == XmlPullParser.TEXT) {
                text.append(p.getText());
            }
        }
        if (object != null) {
            return object;
        }
        return text.length() == 0 ? new SoapObject(ns, "anyType") : new SoapPrimitive(text.toString());
    }
}

// Stand-in for ksoap2-android's SoapEnvelope (ksoap2-android is not served by any registry),
// written from this app's calls: the SOAP 1.1 envelope around a request body and a reply body.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    protected static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    protected static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    protected static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    protected static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The reply body element as read (a SoapFault for a fault), null before a call. */
    public Object bodyIn;

    private Object bodyOut;

    protected SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public Object getOutputSoapObject() {
        return bodyOut;
    }

    /** Writes the request envelope; used by the transport. */
    public void write(XmlSerializer xs) throws IOException {
        xs.setPrefix("i", XSI);
        xs.setPrefix("d", XSD);
        xs.setPrefix("c", ENC);
        xs.setPrefix("v", ENV);
        xs.startTag(ENV, "Envelope");
        xs.startTag(ENV, "Header");
        xs.endTag(ENV, "Header");
        xs.startTag(ENV, "Body");
        writeBody(xs, bodyOut);
        xs.endTag(ENV, "Body");
        xs.endTag(ENV, "Envelope");
        xs.flush();
    }

    /** Reads the reply envelope into bodyIn; used by the transport. */
    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        bodyIn = null;
        while (p.nextTag() == XmlPullParser.START_TAG) {
            if (!"Body".equals(p.getName())) {
                skip(p);
            } else if (p.nextTag() == XmlPullParser.START_TAG) {
                bodyIn = readBody(p, ENV.equals(p.getNamespace()) && "Fault".equals(p.getName()));
                while (p.nextTag() == XmlPullParser.START_TAG) {
                    skip(p);
                }
            }
        }
    }

    protected abstract void writeBody(XmlSerializer xs, Object body) throws IOException;

    /** Reads the body element the parser is on, up to its end tag. */
    protected abstract Object readBody(XmlPullParser p, boolean fault) throws IOException, XmlPullParserException;

    private static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
        for (int depth = 1; depth > 0; ) {
            int event = p.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}

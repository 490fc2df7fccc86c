// Stand-in for ksoap2-android's SoapFault (ksoap2-android is not served by any registry),
// written from this app's calls: the exception getResponse() throws when the reply is a SOAP fault.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
    }
}

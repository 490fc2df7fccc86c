// Stand-in for ksoap2-android's SoapPrimitive (ksoap2-android is not served by any registry),
// written from this app's calls: a reply element holding text only; toString() is the text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

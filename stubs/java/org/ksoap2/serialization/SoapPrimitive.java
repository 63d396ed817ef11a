// Stand-in for ksoap2-android's SoapPrimitive (library not served here): what a reply element that
// holds only text parses into; toString() gives that text. Written from the app's callers.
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

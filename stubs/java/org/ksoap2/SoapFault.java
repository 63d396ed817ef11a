// Stand-in for ksoap2-android's SoapFault (library not served here): the IOException that
// getResponse() throws when the reply's soap Body holds a Fault; its message is the faultstring.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public SoapFault(String faultstring) {
        super(faultstring);
    }
}

// Stand-in for ksoap2-android's SoapSerializationEnvelope (library not served here): writes a
// SoapObject request as the SOAP 1.1 body and turns the reply into SoapObject / SoapPrimitive /
// null values. Written from the app's callers.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** When true, the body element declares its namespace as the default one and the parameters
     *  are unprefixed children in it (.NET style); when false they are in no namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The result held by bodyIn: null for no child, the child's value for one child, a Vector of the
     * values for more. A soap Fault is thrown.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject response = (SoapObject) bodyIn;
        int count = response.getPropertyCount();
        if (count == 0) {
            return null;
        }
        if (count == 1) {
            return response.getProperty(0);
        }
        Vector<Object> values = new Vector<Object>();
        for (int i = 0; i < count; i++) {
            values.add(response.getProperty(i));
        }
        return values;
    }

    /** <Method xmlns="ns" id="o0" c:root="1"><name i:type="d:string">value</name>...</Method> */
    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        String namespace = request.getNamespace();
        if (dotNet) {
            writer.setPrefix("", namespace);
        }
        writer.startTag(namespace, request.getName());
        writer.attribute(null, "id", "o0");
        writer.attribute(ENC, "root", "1");
        String childNamespace = dotNet ? namespace : "";
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            Object value = request.getProperty(i);
            writer.startTag(childNamespace, name);
            if (value == null) {
                writer.attribute(XSI, "null", "true");
            } else {
                writer.attribute(XSI, "type", "d:string");
                writer.text(value.toString());
            }
            writer.endTag(childNamespace, name);
        }
        writer.endTag(namespace, request.getName());
    }

    @Override
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean fault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
        Object value = readValue(parser);
        if (!fault) {
            return value;
        }
        Object faultstring = value instanceof SoapObject
                ? ((SoapObject) value).getPropertyOrNull("faultstring") : null;
        return new SoapFault(faultstring == null ? "SOAP fault" : faultstring.toString());
    }

    /**
     * Reads the element the parser is on, up to its end tag: xsi:nil/null="true" gives null, child
     * elements give a SoapObject (properties in document order, named by local name), text only gives
     * a SoapPrimitive, and an empty element gives the SoapObject "anyType" without properties.
     */
    private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"))
                || "true".equals(parser.getAttributeValue(XSI, "null"));
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                object.addProperty(childName, readValue(parser));
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document in " + name);
            }
        }
        if (nil) {
            return null;
        }
        if (object != null) {
            return object;
        }
        if (text.length() == 0) {
            return new SoapObject(XSD, "anyType");
        }
        return new SoapPrimitive(text.toString());
    }
}

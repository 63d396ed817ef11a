// Stand-in for ksoap2-android's SoapObject (library not served here): a named object holding an
// ordered list of named properties. It is both the request the app builds (addProperty) and what a
// reply element with child elements parses into. Written from the app's callers.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    /** The value of the first property with this exact name, as text; a missing name throws. */
    public String getPropertyAsString(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(index).toString();
    }

    /** "name{a=1; b=anyType{}; }", or "anyType{}" for an empty element. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            text.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return text.append('}').toString();
    }

    String getNamespace() {
        return namespace;
    }

    String getName() {
        return name;
    }

    String getPropertyName(int index) {
        return names.get(index);
    }

    /** The value of the named property, or null when there is none (used for soap Fault fields). */
    Object getPropertyOrNull(String name) {
        int index = names.indexOf(name);
        return index < 0 ? null : values.get(index);
    }
}

// Stand-in for the ksoap2 library (not served by any registry): the method element of a request.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * addProperty returns nothing here, whereas ksoap2's returns the SoapObject itself so that
     * calls can be chained.
     */
    public void addProperty(PropertyInfo property) {
        properties.add(property);
    }

    // .NET style: the method element and its parameters in the method's namespace
    void write(StringBuilder sb) {
        sb.append('<').append(name).append(" xmlns=\"").append(escape(namespace)).append("\">");
        for (PropertyInfo p : properties) {
            sb.append('<').append(p.name).append('>').append(escape(String.valueOf(p.value)))
                    .append("</").append(p.name).append('>');
        }
        sb.append("</").append(name).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

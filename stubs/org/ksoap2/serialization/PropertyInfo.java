// Stand-in for the ksoap2 library (not served by any registry): one named parameter of a call.
package org.ksoap2.serialization;

public class PropertyInfo {
    String name;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        // values are written as their text, so the type is not needed
    }
}

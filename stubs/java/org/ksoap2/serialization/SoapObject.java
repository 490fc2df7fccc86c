// Stand-in for ksoap2-android's SoapObject (ksoap2-android is not served by any registry),
// written from this app's calls: a request body, or a reply element with child elements (an empty
// reply element reads as one named "anyType", so it prints "anyType{}").
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject() {
        this(null, null);
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    String getNamespace() {
        return namespace;
    }

    String getName() {
        return name;
    }

    PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo property = new PropertyInfo();
        property.setName(name);
        property.setValue(value);
        return addProperty(property);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    /** The value of the first property of that name; a RuntimeException when there is none. */
    public Object getProperty(String name) {
        for (PropertyInfo property : properties) {
            if (name.equals(property.getName())) {
                return property.getValue();
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    public String getPropertyAsString(int index) {
        return getProperty(index).toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(name)).append('{');
        for (PropertyInfo property : properties) {
            sb.append(property.getName()).append('=').append(property.getValue()).append("; ");
        }
        return sb.append('}').toString();
    }
}

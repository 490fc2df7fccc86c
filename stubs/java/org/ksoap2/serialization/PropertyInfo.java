// Stand-in for ksoap2-android's PropertyInfo (ksoap2-android is not served by any registry),
// written from this app's calls: a named request value. The declared type and the flags are kept
// but not used: the value's own class decides how it is written.
package org.ksoap2.serialization;

public class PropertyInfo {

    private String name;
    private Object value;
    private Object type;
    private int flags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}

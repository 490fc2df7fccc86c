// Stand-in for ksoap2-android (not served by any registry): temporary minimal form.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final List<Object> properties = new ArrayList<>();

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index);
    }
}

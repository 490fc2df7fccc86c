// Stand-in for the expandablerecyclerview 1.x API (only 2.x/3.x, without these types, are served):
// the members this app calls, written from its callers.
package com.bignerdranch.expandablerecyclerview.Model;

import java.util.List;

/** A parent row whose children are shown below it while it is expanded. */
public interface ParentObject {
    List<Object> getChildObjectList();

    void setChildObjectList(List<Object> childObjectList);
}

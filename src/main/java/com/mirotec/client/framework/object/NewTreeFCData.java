/*
 * Holds the same classzone list as NewClassFCData plus a tree list of TreeFacCom, each held by
 * reference and null until set.
 */
package com.mirotec.client.framework.object;

import java.util.List;

public class NewTreeFCData {
    private List<ClassFavCom> classzone;
    private List<TreeFacCom> tree;

    public List<ClassFavCom> getClasszone() {
        return classzone;
    }

    public void setClasszone(List<ClassFavCom> classzone) {
        this.classzone = classzone;
    }

    public List<TreeFacCom> getTree() {
        return tree;
    }

    public void setTree(List<TreeFacCom> tree) {
        this.tree = tree;
    }

}

/*
 * Wraps one list of ClassFavCom entries under classzone, stored and returned by reference.
 */
package com.mirotec.client.framework.object;

import java.util.List;

public class NewClassFCData {
    private List<ClassFavCom> classzone;

    public List<ClassFavCom> getClasszone() {
        return classzone;
    }

    public void setClasszone(List<ClassFavCom> classzone) {
        this.classzone = classzone;
    }

}

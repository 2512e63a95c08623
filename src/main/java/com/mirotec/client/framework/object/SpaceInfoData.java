/*
 * Wraps a single SpaceItem in the field info, null until set.
 */
package com.mirotec.client.framework.object;

public class SpaceInfoData {
    private SpaceItem info;

    public SpaceItem getInfo() {
        return info;
    }

    public void setInfo(SpaceItem info) {
        this.info = info;
    }
}

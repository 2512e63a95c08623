/*
 * Models a blacklist response: the BaseResponseData fields plus a list of BlackItem entries, each
 * holding two int ids, a name and a head string. getData and setData store and return the same
 * list reference without copying, and the list stays null until it is set.
 */
package com.mirotec.client.framework.im.data;

import com.mirotec.client.framework.object.response.BaseResponseData;

import java.io.Serializable;
import java.util.ArrayList;

public class BlackListResponseData extends BaseResponseData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * BlackItem is a non-static inner class, so creating one directly in code needs an enclosing
     * BlackListResponseData instance.
     */
    public class BlackItem {
        int blid;
        int uid;
        String name;
        String head;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public int getBlid() {
            return blid;
        }

        public void setBlid(int blid) {
            this.blid = blid;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }


    }

    /**
     * May hold any number of entries, including none; nothing here checks for duplicate ids.
     */
    private ArrayList<BlackItem> data;

    public ArrayList<BlackItem> getData() {
        return data;
    }

    public void setData(ArrayList<BlackItem> data) {
        this.data = data;
    }

}

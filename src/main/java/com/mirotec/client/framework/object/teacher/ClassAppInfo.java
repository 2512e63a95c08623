/*
 * Holds one class app entry's ID, class ID, URL and logo as strings, with no logic beyond plain
 * setters and getters.
 */
package com.mirotec.client.framework.object.teacher;

public class ClassAppInfo {

    /**
     * IDs here are strings, unlike the int IDs in the other teacher objects.
     */
    private String classapp_id;
    private String classapp_class_id;
    private String classapp_url;
    private String classapp_logo;

    public void setClassAppId(String id)
    {
        this.classapp_id = id;
    }
    public String getClassAppId()
    {
        return this.classapp_id;
    }
    public void setClassAppClassId(String classid)
    {
        this.classapp_class_id = classid;
    }
    public String getClassAppClassId()
    {
        return this.classapp_class_id;
    }
    /**
     * The setter is named setClassClassAppUrl while its getter is getClassAppUrl; both use
     * classapp_url.
     */
    public void setClassClassAppUrl(String url)
    {
        this.classapp_url = url;
    }
    public String getClassAppUrl()
    {
        return this.classapp_url;
    }
    public void setClassAppLogo(String logo)
    {
        this.classapp_logo = logo;
    }
    public String getClassAppLogo()
    {
        return this.classapp_logo;
    }
}

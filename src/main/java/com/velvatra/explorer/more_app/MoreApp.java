/*
 * Holds one promoted app parsed by RemotesMoreApp: its package name, icon and banner URLs,
 * description, display name and priority, each with a getter and a setter.
 */
package com.velvatra.explorer.more_app;

public class MoreApp {

    private String pkm, linkIcon, des, linkBanner, name;
    /**
     * Parsed with Integer.parseInt from a string in the JSON.
     */
    private int priority;

    /**
     * The argument order differs from the JSON fields read in RemotesMoreApp: linkBanner receives
     * cover and name receives title.
     */
    public MoreApp(String pkm, String linkIcon, String des, String linkBanner, String name, int priority) {
        this.pkm = pkm;
        this.linkIcon = linkIcon;
        this.des = des;
        this.linkBanner = linkBanner;
        this.name = name;
        this.priority = priority;
    }

    public String getPkm() {
        return pkm;
    }

    public void setPkm(String pkm) {
        this.pkm = pkm;
    }

    public String getLinkIcon() {
        return linkIcon;
    }

    public void setLinkIcon(String linkIcon) {
        this.linkIcon = linkIcon;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getLinkBanner() {
        return linkBanner;
    }

    public void setLinkBanner(String linkBanner) {
        this.linkBanner = linkBanner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}

/*
 * Read-only holder of the login data, with a nested holder for the second account name.
 */
package com.belvalin.android.module.entity;

/**
 * Payload of the bridge call "gotoHome" sent by the login page.
 */
public class LoginInfoBean {
    private String username;
    private String password;
    /**
     * isSavePass and isAutoLogin are strings, not booleans, so callers compare their text.
     */
    private String isSavePass;
    private String isAutoLogin;
    private String coverUrl;
    /**
     * An int, so an omitted value reads as 0.
     */
    private int dysj;
    private EasemobBean easemobBean;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getIsSavePass() {
        return isSavePass;
    }

    public String getIsAutoLogin() {
        return isAutoLogin;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getDysj() {
        return dysj;
    }

    public EasemobBean getEasemobBean() {
        return easemobBean;
    }

    /**
     * Null when the payload has no such object.
     */
    public static class EasemobBean {
        private String username;

        public String getUsername() {
            return username;
        }
    }
}

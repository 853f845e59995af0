/*
 * Read-only holder for one area and the phone-and-password pairs listed under it.
 */
package com.belvalin.android.module.entity;

import java.util.List;

/**
 * One area of the test-account assets: {"area": ..., "accounts": [{"phone": ..., "password": ...}]}.
 */
public class TestAccountBean {
    private String area;
    /**
     * Null, not empty, when the area has no "accounts" entry.
     */
    private List<AccountsBean> accounts;

    public String getArea() {
        return area;
    }

    public List<AccountsBean> getAccounts() {
        return accounts;
    }

    public static class AccountsBean {
        private String phone;
        private String password;

        public String getPhone() {
            return phone;
        }

        public String getPassword() {
            return password;
        }
    }
}

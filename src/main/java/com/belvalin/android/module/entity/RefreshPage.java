/*
 * Mutable pair of URL strings, one for a page and one for refreshing it. Both are filled through
 * the constructor or setters with no checks, so either may be null or empty.
 */
package com.belvalin.android.module.entity;

public class RefreshPage {
    private String pageUrl;
    private String refreshUrl;

    public RefreshPage() {
    }

    public RefreshPage(String pageUrl, String refreshUrl) {
        this.pageUrl = pageUrl;
        this.refreshUrl = refreshUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getRefreshUrl() {
        return refreshUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setRefreshUrl(String refreshUrl) {
        this.refreshUrl = refreshUrl;
    }

    @Override
    public String toString() {
        // Quotes both values, so a null one prints as 'null'.
        return "RefreshPage{" +
                "pageUrl='" + pageUrl + '\'' +
                ", refreshUrl='" + refreshUrl + '\'' +
                '}';
    }
}

/*
 * Mutable holder of photo library limits: a maximum photo count, a maximum byte size and a tag
 * string. They are set through the full constructor or the setters, and toString prints them.
 */
package com.belvalin.android.module.entity;

/**
 * PhotoLibraryBean
 * Photo Library options including:<br>
 * maxCount <br>
 * maxBytes <br>
 * tag for custom page operate
 */
public class PhotoLibraryBean {
    private int maxCount;//可用照片数量
    private int maxBytes;//可用照片大小
    private String tag;//标记

    /**
     * Leaves both limits at 0 and the tag null until the setters are called.
     */
    public PhotoLibraryBean() {
    }

    public PhotoLibraryBean(int maxCount, int maxBytes, String tag) {
        this.maxCount = maxCount;
        this.maxBytes = maxBytes;
        this.tag = tag;
    }

    public int getMaxBytes() {
        return maxBytes;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public String getTag() {
        return tag;
    }

    public void setMaxBytes(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        // Prints the tag in single quotes, so a null tag shows as 'null'.
        return "PhotoLibraryBean{" +
                "maxCount=" + maxCount +
                ", maxBytes=" + maxBytes +
                ", tag='" + tag + '\'' +
                '}';
    }
}

/*
 * Plain data for the title bar: one holder per area, nested so the left, right and title parts
 * each carry their own values. Apart from setType, the classes expose only getters, so code
 * outside them reads these values and does not build them.
 */
package com.belvalin.android.module.entity;

/**
 * Payload of the bridge call "setHeader": the title bar's left item, right item and title view.
 */
public class HeaderEntity {
    /**
     * Each field stays null when the payload leaves that part out, so readers must check before
     * use.
     */
    private String type;
    private LeftBean left;
    private RightBean right;
    private TitleViewBean titleView;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LeftBean getLeft() {
        return left;
    }

    public RightBean getRight() {
        return right;
    }

    public TitleViewBean getTitleView() {
        return titleView;
    }

    /** The left item: the right item's fields and the page the back arrow returns to. */
    public static class LeftBean extends RightBean {
        /**
         * Exists only on the left item; the right item has no back target.
         */
        private String backUrl;

        public String getBackUrl() {
            return backUrl;
        }
    }

    /**
     * One title-bar button, shown with a text title or with an image given by name or by URL, plus
     * the name of the callback to report taps to.
     */
    public static class RightBean {
        private String type;
        private String title;
        private String imgName;
        private String imgUrl;
        /**
         * A primitive boolean, so an omitted value reads as false.
         */
        private boolean mark;
        private String callBackMethod;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getImgName() {
            return imgName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public boolean isMark() {
            return mark;
        }

        public String getCallBackMethod() {
            return callBackMethod;
        }
    }

    public static class TitleViewBean {
        private String type;
        private String title;
        private String placeholder;
        private String callBackMethod;
        /**
         * Null unless the title view is a search field that wants its editing events reported.
         */
        private SearchMethodsBean searchMethods;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public String getCallBackMethod() {
            return callBackMethod;
        }

        public SearchMethodsBean getSearchMethods() {
            return searchMethods;
        }

        /**
         * Holds one callback name for each editing event: begin, end and change.
         */
        public static class SearchMethodsBean {
            private String editingdidbegin;
            private String editingdidend;
            private String editingchanged;

            public String getEditingdidbegin() {
                return editingdidbegin;
            }

            public String getEditingdidend() {
                return editingdidend;
            }

            public String getEditingchanged() {
                return editingchanged;
            }
        }
    }
}

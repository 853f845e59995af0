package com.belvalin.android.module.entity;

import com.chad.library.b.a.k.d_2;

/**
 * Two forms: one takes a header flag and text, the other one AccountsBean. Both pass straight to
 * the superclass.
 */
public class TestAccountSectionBean extends d_2<TestAccountBean.AccountsBean> {

    public TestAccountSectionBean(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public TestAccountSectionBean(TestAccountBean.AccountsBean sectionedHeaderNode) {
        super(sectionedHeaderNode);
    }
}

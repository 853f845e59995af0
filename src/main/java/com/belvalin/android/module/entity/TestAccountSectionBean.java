/*
 * Section list item for test accounts: either a header row carrying a title string or a data row
 * wrapping one AccountsBean.
 */
package com.belvalin.android.module.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

public class TestAccountSectionBean extends SectionEntity<TestAccountBean.AccountsBean> {

    public TestAccountSectionBean(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public TestAccountSectionBean(TestAccountBean.AccountsBean account) {
        super(account);
    }
}

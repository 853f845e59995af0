/*
 * Binds a sectioned list through BaseSectionQuickAdapter. Header items are filled from their
 * header text by convertHead, and account items from the account wrapped in t by convert.
 */
package com.belvalin.android.module.widget.adapter;

import com.belvalin.android.base_module.R;
import com.belvalin.android.module.entity.TestAccountSectionBean;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Test accounts grouped by area: a header row per area, then one row per account.
 */
public class AccountSectionAdapter extends BaseSectionQuickAdapter<TestAccountSectionBean> {

    public AccountSectionAdapter(int layoutResId, int sectionHeadResId, List<TestAccountSectionBean> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, TestAccountSectionBean item) {
        helper.setText(R.id.section_header, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, TestAccountSectionBean item) {
        // The chained setText calls fill the phone and password views of the same row.
        helper.setText(R.id.account_phone, item.t.getPhone())
                .setText(R.id.account_password, item.t.getPassword());
    }
}

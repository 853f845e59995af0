/*
 * Shows test accounts grouped by area and returns the tapped account's phone and password to the
 * caller. The accounts come from a JSON asset chosen by the selected tab. onCreate binds views,
 * wires the back button and tabs, then loads the first tab's asset. loadAccountsFromAsset reads
 * and parses the file, flattens it into header and account rows, and passes them through
 * SchedulerUtils.ioToMain to setSections. setSections refills the shared sectionList that the
 * adapter renders. Only one load subscription is kept in disposables at a time, and it is disposed
 * with the activity.
 */
package com.belvalin.android.module.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvalin.android.base_module.R;
import com.belvalin.android.module.BaseModuleApplication;
import com.belvalin.android.module.entity.TestAccountBean;
import com.belvalin.android.module.entity.TestAccountSectionBean;
import com.belvalin.android.module.widget.adapter.AccountSectionAdapter;
import com.belvalin.android.module.utils.AssetUtils;
import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.android.module.utils.SchedulerUtils;
import com.belvalin.android.module.utils.StatusBarHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TestAccountActivity extends AppCompatActivity {
    private static final String TAG = "TestAccountActivity";

    private ImageView backButton;
    private TextView titleView;
    private TabLayout tabLayout;
    private RecyclerView recyclerView;

    private AccountSectionAdapter adapter;
    /**
     * Holds the current asset load; it is disposed in onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Backing list handed to the adapter only once; it is cleared and refilled in place rather
     * than replaced, so later loads reach the adapter through notifyDataSetChanged.
     */
    private List<TestAccountSectionBean> sectionList = new ArrayList<>();

    /**
     * Replaces the rows shown with list; the adapter is created on the first call, and later calls
     * only notify it.
     */
    private void setSections(final List<TestAccountSectionBean> list) {
        if (!sectionList.isEmpty()) {
            sectionList.clear();
        }
        sectionList.addAll(list);
        if (adapter == null) {
            adapter = new AccountSectionAdapter(R.layout.item_section_content, R.layout.item_section_header, sectionList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // The listener is set again on every call, so it reads the newest list; positions line up
        // with sectionList because both hold the same rows in the same order.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            TestAccountSectionBean sectionBean = list.get(position);
            // Header rows carry only the area name and are ignored; tapping an account row returns
            // phone and password with RESULT_OK and closes the screen.
            if (!sectionBean.isHeader) {
                TestAccountBean.AccountsBean accountsBean = sectionBean.t;
                String phone = accountsBean.getPhone();
                String password = accountsBean.getPassword();
                LogUtil.warn(TAG, "phone===" + phone);
                Intent intent = new Intent();
                intent.putExtra("phone", phone);
                intent.putExtra("password", password);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Reads the named asset file, parses it as a list of areas, and shows it as sections.
     */
    private void loadAccountsFromAsset(final String name) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<List<TestAccountBean>>) emitter -> {
            String result = AssetUtils.readAssetFile(BaseModuleApplication.getContext(), name);
            // An empty or unreadable file emits nothing, so the rows already on screen stay as
            // they are.
            if (!TextUtils.isEmpty(result)) {
                Type type = new AccountListTypeToken().getType();
                Gson gson = new Gson();
                List<TestAccountBean> list = gson.fromJson(result, type);
                // Skips emitting if this load was disposed meanwhile, for example by a tab switch
                // or onDestroy.
                if (!emitter.isDisposed()) {
                    emitter.onNext(list);
                }
            }
        }).map(list -> {
            // 按地区展开为分组列表：每个地区一个头部，后跟该地区的账号
            List<TestAccountSectionBean> sectionBeans = new ArrayList<>();
            // Each area becomes one header row followed by its accounts; for example two areas
            // with 2 and 1 accounts become 5 rows: header, account, account, header, account.
            for (TestAccountBean accountBean : list) {
                String area = accountBean.getArea();
                sectionBeans.add(new TestAccountSectionBean(true, area));
                List<TestAccountBean.AccountsBean> accounts = accountBean.getAccounts();
                for (TestAccountBean.AccountsBean bean : accounts) {
                    sectionBeans.add(new TestAccountSectionBean(bean));
                }
            }
            return sectionBeans;
        }).compose(SchedulerUtils.ioToMain()).subscribe(list -> {
            setSections(list);
        });
        // Clearing before adding disposes any earlier load still in flight, so only the latest
        // tab's result reaches setSections.
        disposables.clear();
        disposables.add(disposable);
    }

    private void setupBackButton() {
        backButton.setOnClickListener(v -> finish());
    }

    /**
     * Adds tabs at positions 0 and 1, which showAccountsForTab maps to the customer and doctor
     * asset files.
     */
    private void setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText("公众端"));
        tabLayout.addTab(tabLayout.newTab().setText("医生端"));

        // Only switching to another tab reloads; reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showAccountsForTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    private void bindViews() {
        backButton = findViewById(R.id.scanner_toolbar_back);
        titleView = findViewById(R.id.scanner_toolbar_title);
        tabLayout = findViewById(R.id.tabLayout);
        recyclerView = findViewById(R.id.recyclerView);

        titleView.setText("测试账号");
        // Vertical, non-reversed list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.setStatusBar(this);
        setContentView(R.layout.activity_test_account);

        bindViews();
        setupBackButton();
        setupTabs();

        // The tab listener is registered after the tabs are added, so selecting the first tab does
        // not trigger a load; the initial data is loaded here instead.
        loadAccountsFromAsset("CustomerAccount.json");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.dispose();
        }
    }

    /**
     * Maps a tab position to its asset file; any other position is only logged.
     */
    private void showAccountsForTab(int position) {
        switch (position) {
            case 0:
                loadAccountsFromAsset("CustomerAccount.json");
                break;
            case 1:
                loadAccountsFromAsset("DoctorAccount.json");
                break;
            default:
                LogUtil.info(TAG, "Current position invalid!!!");
                break;
        }
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity; the result arrives under
     * requestCode with phone and password extras.
     */
    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, TestAccountActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}

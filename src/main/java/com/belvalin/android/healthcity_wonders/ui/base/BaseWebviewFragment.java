/*
 * Hosts one HTML page in a bridged WebView and turns the page's bridge calls into native
 * navigation, header widgets, device features and login handling. Arguments supply the page
 * address and whether the native header shows; onActivityCreated loads the page and then registers
 * the bridge handlers, so a page can only reach native code after that point. Asynchronous device
 * results (location, photos, payment, video) are sent back to the callBackMethod captured by the
 * most recent nativePermission call. Navigation walks the fragment manager's list of sibling
 * BaseWebviewFragment pages, matching their url fields against UrlConfig.BASE_URL plus the
 * relative paths the page sends. Login state, cookies and refresh requests are shared through
 * SpHelper and the AppApplication instance.
 */
package com.belvalin.android.healthcity_wonders.ui.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.BridgeHelper;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.belvalin.android.commonpayment.RxWdPayHelper;
import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.TabConfig;
import com.belvalin.android.healthcity_wonders.UrlConfig;
import com.belvalin.android.healthcity_wonders.entity.BadgeInfo;
import com.belvalin.android.healthcity_wonders.entity.IpsmapParams;
import com.belvalin.android.healthcity_wonders.event.MessageEvent;
import com.belvalin.android.healthcity_wonders.location.BadgeUtils;
import com.belvalin.android.healthcity_wonders.location.LocationHelper;
import com.belvalin.android.healthcity_wonders.location.VideoUtils;
import com.belvalin.android.healthcity_wonders.ui.MainActivity;
import com.belvalin.android.healthcity_wonders.ui.login.LoginActivity;
import com.belvalin.android.healthcity_wonders.ui.login.LoginFragment;
import com.belvalin.android.healthcity_wonders.ui.main.MainFragment;
import com.belvalin.android.healthcity_wonders.ui.map.DrugstoreMapFragment;
import com.belvalin.android.healthcity_wonders.ui.map.MapFragment;
import com.belvalin.android.healthcity_wonders.ui.mediarecorder.MediaRecorderActivity;
import com.belvalin.android.module.config.constants.ChannelEnum;
import com.belvalin.android.module.entity.DoForward;
import com.belvalin.android.module.entity.HeaderEntity;
import com.belvalin.android.module.entity.LoginInfoBean;
import com.belvalin.android.module.entity.Maps;
import com.belvalin.android.module.entity.PhotoLibraryBean;
import com.belvalin.android.module.entity.RefreshPage;
import com.belvalin.android.module.image.config.ImageConfig;
import com.belvalin.android.module.image.loader.ImageLoaderManager;
import com.belvalin.android.module.image.strategy.LoaderType;
import com.belvalin.android.module.ui.activity.PhotoLibraryActivity;
import com.belvalin.android.module.utils.AppUtils;
import com.belvalin.android.module.utils.ChannelUtils;
import com.belvalin.android.module.utils.CompressUtils;
import com.belvalin.android.module.utils.CookieUtils;
import com.belvalin.android.module.utils.ImageUtils;
import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.android.module.utils.SchedulerUtils;
import com.belvalin.android.module.utils.SpHelper;
import com.belvalin.android.module.utils.ToastUtils;
import com.belvalin.android.module.utils.UriUtils;
import com.belvalin.android.module.widget.BadgeView;
import com.belvalin.android.module.widget.LoadingDialog;
import com.belvalin.android.module.zxing.activity.CaptureActivity;

import homeland.wanda.com.kehulibrary.SDKMainActivity;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SwipeBackLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview fragment
 */
public class BaseWebviewFragment extends BaseCommonFragment {
    private static final String TAG = BaseWebviewFragment.class.getSimpleName();

    public static final String KEY_URL = "URL";
    public static final String KEY_HAS_NAVIGATION = "hasNavigation";
    public static final String KEY_LOGIN_OUT = "LOGINOUT";
    public static final String KEY_ANIMATE = "animate";
    public static final String KEY_JPUSH_BUNDLE = "JPUSHBUNDLE";
    public static final String KEY_HX_BUNDLE = "HXBUNDLE";
    /**
     * Absolute address of the hosted page; refreshMatchingPages, openPage and popToTarget find
     * pages by comparing this value with UrlConfig.BASE_URL plus a relative path.
     */
    public String url = "";
    public boolean hasNavigation = true;
    @BindView(R.id.webView)
    public BridgeWebView webView;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    @BindView(R.id.img_left)
    ImageView imgLeft;
    @BindView(R.id.txt_left)
    TextView txtLeft;
    @BindView(R.id.img_right)
    ImageView imgRight;
    @BindView(R.id.txt_title)
    protected TextView txtTitle;
    @BindView(R.id.txt_right)
    TextView txtRight;
    @BindView(R.id.img_default)
    ImageView imgDefault;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.rl_et)
    protected RelativeLayout rlEt;
    @BindView(R.id.txt_hint)
    TextView txtHint;
    @BindView(R.id.ll_default)
    LinearLayout llDefault;
    @BindView(R.id.ll_title)
    protected LinearLayout llTitle;
    String username = "";
    String password = "";
    String isSavePass = "";
    String coverUrl = "";
    /**
     * Starts at 180000 (1000 × 60 × 3) and is replaced, and persisted under "dysj", by
     * saveLoginInfo from the page's login data.
     */
    int timeout = 1000 * 60 * 3;
    String isAutoLogin = "";
    public String channel;
    @BindView(R.id.img_guide)
    protected ImageView imgGuide;
    @BindView(R.id.ivSettings)
    protected ImageView ivSettings;
    protected Bundle hxBundle;
    protected Bundle jpushBundle;
    protected HeaderEntity header;
    /**
     * Static, so every page shares one cached fix; 0 in either field means no fix yet, and
     * requestLocation then asks for a new one.
     */
    protected static double lastLatitude = 0;
    protected static double lastLongitude = 0;
    /**
     * Request codes that onActivityResult switches on; each started activity must use its own
     * value or its result would reach the wrong branch.
     */
    private static final int REQUEST_IMAGE_CODE = 288;
    private static final int REQUEST_QR_SCAN_CODE = 289;
    private static final int REQUEST_CAMERA_CODE = 290;
    private static final int REQUEST_LOGIN_CODE = 291;
    private static final int REQUEST_VIDEO_CODE = 292;
    /**
     * Set by each nativePermission call that carries callBackMethod; location, avatar, payment and
     * photo-list results are all delivered to whatever value it holds when they finish.
     */
    String callBackMethod;
    CallBackFunction nativeCallback;
    PageActionListener pageActionListener;
    /**
     * The "params" object of the latest forward call, or null when that call had none; the forward
     * subscriber reads this field rather than a copy stored with the event.
     */
    private JSONObject params;
    private Activity activity;
    /**
     * Relative path of the page to return to, set by setHeader; when non-empty, back presses,
     * swipes and the back button unwind through popToTarget instead of a single pop.
     */
    private String backUrl;
    private RxPermissions permissionHelper;
    private LoadingDialog progressDialog = null;
    protected boolean loginOut = false;
    private Handler handler = null;

    public static BaseWebviewFragment newInstance(String url, boolean hasNavigation) {
        BaseWebviewFragment fragment = new BaseWebviewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putBoolean(KEY_HAS_NAVIGATION, hasNavigation);
        fragment.setArguments(args);
        return fragment;
    }

    public static BaseWebviewFragment newInstance(String url, boolean hasNavigation, boolean loginOut) {
        BaseWebviewFragment fragment = new BaseWebviewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putBoolean(KEY_HAS_NAVIGATION, hasNavigation);
        args.putBoolean(KEY_LOGIN_OUT, loginOut);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any broadcast that reaches this receiver logs the user out: it opens the login screen with
     * isLogout, finishes the host activity and empties isAutoLogin, so loadLoginState later sends
     * an empty isAutoLogin to the login page.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent loginIntent = new Intent(getContext(), LoginActivity.class);
            loginIntent.putExtra("isLogout", true);
            getActivity().startActivity(loginIntent);
            getActivity().finish();
            SpHelper.put(AppApplication.getAppContext(), "isAutoLogin", "");

        }
    };

    /**
     * Reads the three arguments; missing keys give false for the booleans. Registering with
     * EventBus here is paired with the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(KEY_URL);
            hasNavigation = getArguments().getBoolean(KEY_HAS_NAVIGATION);
            loginOut = getArguments().getBoolean(KEY_LOGIN_OUT);
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Binds the views before setTitleVisible and setupWebView run, since both use bound fields.
     * The channel falls back to "SD" when ChannelUtils finds none.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_webview, container, false);
        ButterKnife.bind(this, view);
        activity = getActivity();
        channel = ChannelUtils.getChannel(context, "SD");
        LogUtil.warn(TAG, "channel===" + channel);

        setTitleVisible(hasNavigation);
        setupWebView();
        return attachToSwipeBack(view);
    }

    public void setTitleVisible(boolean show) {
        if (show) {
            llTitle.setVisibility(View.VISIBLE);
        } else {
            llTitle.setVisibility(View.GONE);
        }
    }

    /**
     * First reloads this page if another page queued a refresh for it, then tells the page it
     * became visible by calling its visibleRefresh handler with "{}"; the null check covers a view
     * already released by releaseWebView.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        refreshMatchingPages();
        JSONObject jsonObject = new JSONObject();
        LogUtil.warn("webview==", webView + "");
        if (webView != null) {
            webView.callHandler("visibleRefresh", jsonObject.toString(), null);
        }
    }

    /**
     * Clears WebView cookies, reloads the saved credentials and flags from SpHelper and pushes
     * them to the login page through sendLoginInfo.
     */
    protected void loadLoginState() {
        CookieUtils.clearCookies();
        username = (String) SpHelper.get(AppApplication.getAppContext(), "userName", "");
        password = (String) SpHelper.get(AppApplication.getAppContext(), "password", "");
        isAutoLogin = (String) SpHelper.get(AppApplication.getAppContext(), "isAutoLogin", "");
        isSavePass = (String) SpHelper.get(AppApplication.getAppContext(), "isSavePass", "");

        // For the "deqing" channel an empty or "false" isSavePass is sent as "true", so that
        // channel's login page always sees the password as saved.
        if ((TextUtils.isEmpty(isSavePass) || "false".equals(isSavePass)) && "deqing".equals(channel)) {
            isSavePass = "true";
        }

        sendLoginInfo(false);
    }

    /**
     * Packs the four login fields into a JSON object and calls the page's initLoginInfo handler;
     * the result never reaches native code.
     */
    private void sendLoginInfo(boolean isSendLogin) {
        HashMap<String, String> info = Maps.newHashMapWithExpectedSize(4);

        if ("yantai".equals(channel)) {
        }

        info.put("username", username);
        info.put("password", password);
        info.put("isAutoLogin", isAutoLogin);
        // The key is spelled "isSavaPass" here, and that spelling is the field name the page
        // receives.
        info.put("isSavaPass", isSavePass);
        BridgeHelper.callHandler(webView, "initLoginInfo", new Gson().toJson(info));
    }

    /**
     * Wires the bridge and progress bar into the WebView. Every page except the login page gets
     * the cookie string that the login flow stored under "cookie" synced into the cookie store
     * before loading.
     */
    protected void setupWebView() {
        BridgeHelper.setUp(webView, progressbar);
        if (!UrlConfig.LOGIN_URL.equals(url)) {
            String cookieStr = (String) SpHelper.get(AppApplication.getAppContext(), "cookie", "");
            CookieUtils.syncCookies(AppApplication.getAppContext(), cookieStr);
        }
    }

    public void loadWebview() {
        LogUtil.warn(TAG, "url===" + url);
        webView.loadUrl(url);
    }

    /**
     * 向登录页面注册gotoHome
     */
    protected void registerGotoHomeHandler() {
        // Sends the saved credentials to the page before registering gotoHome, so the login form
        // can be prefilled.
        loadLoginState();

        // Called by the login page after a successful login: it persists the login data, captures
        // the session cookie for LOGIN_URL so setupWebView can restore it on other pages, then
        // opens MainActivity and finishes this activity.
        webView.registerHandler("gotoHome", (data, function) -> {
            LogUtil.warn(TAG, "gotoHome");

            saveLoginInfo(data);
            CookieManager cookieManager = CookieManager.getInstance();

            cookieManager.setAcceptCookie(true);
            String cookieStr = cookieManager.getCookie(UrlConfig.LOGIN_URL);
            LogUtil.warn(TAG, "cookieStr saved:" + !TextUtils.isEmpty(cookieStr));
            SpHelper.put(AppApplication.getAppContext(), "cookie", cookieStr);

            // The order matters: the main screen starts and onHomeNavigated runs before the host
            // activity is finished, and isLoginHx is cleared last.
            startActivity(new Intent(AppApplication.getAppContext(), MainActivity.class));
            onHomeNavigated();
            getActivity().finish();
            SpHelper.put(AppApplication.getAppContext(), "isLoginHx", "");
        });
    }

    /**
     * Consumes the application-wide refresh queue filled by the refreshPage handler. Each entry
     * whose BASE_URL + pageUrl exactly equals this page's url (query included) is removed and this
     * page loads BASE_URL + refreshUrl.
     */
    private void refreshMatchingPages() {
        List<RefreshPage> refreshPageList = AppApplication.getInstance().getRefreshPages();
        LogUtil.warn(TAG, "refreshPageListSize:" + refreshPageList.size());
        for (int i = 0; i < refreshPageList.size(); i++) {
            String pageUrl = refreshPageList.get(i).getPageUrl();
            String refreshUrl = refreshPageList.get(i).getRefreshUrl();
            LogUtil.warn("refreshPageList", UrlConfig.BASE_URL + pageUrl + "," + url);

            pageUrl = UrlConfig.BASE_URL + pageUrl;
            boolean needRe = url.equals(pageUrl);
            LogUtil.warn("needRe====", needRe + "===");
            // Decrementing i after remove keeps the index on the element that shifted down; with
            // two matching entries, index 0 is removed, i becomes -1, the loop increments it to 0
            // and the former second entry is handled.
            if (url.equals(pageUrl)) {
                AppApplication.getInstance().getRefreshPages().remove(i);
                i--;
                webView.loadUrl(UrlConfig.BASE_URL + refreshUrl);

            }
        }
    }

    /**
     * Registers setHeader, through which the page rebuilds the native title bar from JSON: a left
     * button, a right button and a centre title or search box, each optionally tied to a page
     * callback.
     */
    public void registerSetHeaderHandler() {
        webView.registerHandler("setHeader", (data, function) -> {
            LogUtil.warn("=====setHeader====", data + "");

            if (data != null) {
                header = new Gson().fromJson(data, HeaderEntity.class);
                // A header without a type is treated as "update": only the parts present in the
                // JSON change. "init" first hides every header widget so the page starts from an
                // empty bar.
                if (header.getType() == null) {
                    header.setType("update");
                }
                if ("init".equals(header.getType())) {
                    imgLeft.setVisibility(View.GONE);
                    txtLeft.setVisibility(View.GONE);
                    imgRight.setVisibility(View.GONE);
                    txtTitle.setVisibility(View.GONE);
                    txtRight.setVisibility(View.GONE);
                    rlEt.setVisibility(View.GONE);
                }
                HeaderEntity.LeftBean left = header.getLeft();
                // With no left part, a back arrow appears only when there is something on the back
                // stack, so a root page shows no arrow.
                if (left == null) {
                    if (getFragmentManager().getBackStackEntryCount() != 0) {
                        imgLeft.setVisibility(View.VISIBLE);
                    } else {
                        imgLeft.setVisibility(View.GONE);
                    }
                    imgLeft.setImageDrawable(ImageUtils.tintDrawable(AppApplication.getAppContext(), R.drawable.arrow_right, R.color.white));
                }
                if (header.getLeft() != null) {
                    if ("title".equals(left.getType())) {
                        if (left.getTitle() != null && !"".equals(left.getTitle())) {
                            txtLeft.setVisibility(View.VISIBLE);
                            txtLeft.setText(left.getTitle());
                            imgLeft.setVisibility(View.GONE);
                        }
                    } else if ("image".equals(left.getType())) {
                        if (left.getImgName() != null && !"".equals(left.getImgName())) {
                            imgLeft.setVisibility(View.VISIBLE);
                            txtLeft.setVisibility(View.GONE);


                            LogUtil.warn("leftimag", left.getImgName() + "");
                            // getDrawableId resolves the image name against the app's drawables;
                            // if imgUrl is also given, Glide then loads that address into the same
                            // view on top of the local image.
                            imgLeft.setImageResource(getDrawableId(left.getImgName()));
                            String leftImgUrl = left.getImgUrl();
                            if (leftImgUrl != null && !"".equals(leftImgUrl)) {
                                imgLeft.setVisibility(View.VISIBLE);
                                txtLeft.setVisibility(View.GONE);

                                ImageConfig imageRequest = new ImageConfig.Builder(imgLeft, left.getImgUrl()).build();
                                ImageLoaderManager.getInstance().load(imageRequest, LoaderType.GLIDE);
                            }
                        }
                    } else if ("back".equals(left.getType())) {
                        imgLeft.setVisibility(View.VISIBLE);
                        txtLeft.setVisibility(View.GONE);
                        imgLeft.setImageDrawable(ImageUtils.tintDrawable(AppApplication.getAppContext(), R.drawable.arrow_right, R.color.white));
                    }
                    // A non-empty backUrl switches back navigation to popToTarget and adds a swipe
                    // listener that does the same once a swipe passes 30%.
                    if (!TextUtils.isEmpty(left.getBackUrl())) {
                        backUrl = left.getBackUrl();
                        enableSwipeBack();
                    }
                    //left新消息提示
                    if (left.isMark()) {
                        // The badge is drawn on imgLeft with empty text at size 3, giving a small
                        // dot marker.
                        BadgeView badge = new BadgeView(AppApplication.getAppContext(), imgLeft);
                        badge.setText("");
                        badge.setTextSize(3);
                        badge.show();
                    }
                }
                // Right side: "title" shows text; "image" shows a named drawable and, if imgUrl is
                // set, loads that address with Glide. Both views share the right callback in
                // onClick.
                if (header.getRight() != null) {
                    HeaderEntity.RightBean right = header.getRight();
                    if ("title".equals(right.getType()) && right.getTitle() != null && !"".equals(right.getTitle())) {
                        txtRight.setVisibility(View.VISIBLE);
                        txtRight.setText(right.getTitle());
                        imgRight.setVisibility(View.GONE);
                    }
                    if ("image".equals(right.getType())) {
                        if (right.getImgName() != null && !"".equals(right.getImgName())) {
                            imgRight.setVisibility(View.VISIBLE);
                            txtRight.setVisibility(View.GONE);
                            imgRight.setImageResource(getDrawableId(right.getImgName()));
                        }
                        if (right.getImgUrl() != null && !"".equals(right.getImgUrl())) {
                            imgRight.setVisibility(View.VISIBLE);

                            ImageConfig imageRequest = new ImageConfig.Builder(imgRight, right.getImgUrl()).build();
                            ImageLoaderManager.getInstance().load(imageRequest, LoaderType.GLIDE);
                        }
                    }
                    //right新消息提示
                    if (right.isMark()) {
                        BadgeView badge = new BadgeView(AppApplication.getAppContext(), imgRight);
                        badge.show();
                    }
                }

                Resources resources = AppApplication.getAppContext().getResources();
                if (header.getTitleView() != null) {
                    // Only the yunnan channel (per ChannelEnum) replaces the title bar background
                    // when a title view is present.
                    if (ChannelEnum.yunnan.toString().equals(channel)) {
                        llTitle.setBackgroundResource(R.drawable.bg_top);
                    }
                    HeaderEntity.TitleViewBean titleView = header.getTitleView();
                    if ("title".equals(titleView.getType())) {
                        txtTitle.setTextColor(resources.getColor(R.color.white));
                        if (titleView.getTitle() != null && !"".equals(titleView.getTitle())) {
                            txtTitle.setVisibility(View.VISIBLE);
                            txtTitle.setText(titleView.getTitle());
                        }
                    }
                    // Search mode shows the placeholder in txtHint over the search box. When
                    // callBackMethod is set the box is made unfocusable, so a tap reaches onClick,
                    // which sends the current text to that callback instead of opening the
                    // keyboard.
                    if ("search".equals(titleView.getType())) {
                        if (titleView.getPlaceholder() != null && !"".equals(titleView.getPlaceholder())) {
                            rlEt.setVisibility(View.VISIBLE);
                            txtHint.setText(titleView.getPlaceholder());
                        }
                        if (titleView.getCallBackMethod() != null) {
                            etSearch.setFocusable(false);
                        }
                        // With searchMethods, gaining focus hides llDefault and calls the
                        // editingdidbegin handler, and losing focus calls editingdidend; each call
                        // happens only if that handler name is non-null.
                        if (titleView.getSearchMethods() != null) {
                            HeaderEntity.TitleViewBean.SearchMethodsBean searchMethods = titleView.getSearchMethods();
                            etSearch.setOnFocusChangeListener((view, hasFocus) -> {
                                if (hasFocus) {
                                    llDefault.setVisibility(View.GONE);
                                    if (searchMethods.getEditingdidbegin() != null) {
                                        webView.callHandler(searchMethods.getEditingdidbegin(), "", null);
                                    }
                                } else {
                                    if (searchMethods.getEditingdidend() != null) {
                                        webView.callHandler(searchMethods.getEditingdidend(), "", null);
                                    }
                                }
                            });
                            // On the keyboard's search action the trimmed text is sent as
                            // {"inputValue": text} to the editingchanged handler; other actions
                            // send nothing.
                            etSearch.setOnEditorActionListener((v, actionId, event) -> {
                                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                    if (searchMethods.getEditingchanged() != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("inputValue", etSearch.getText().toString().trim());

                                            webView.callHandler(searchMethods.getEditingchanged(), jsonObject.toString(), null);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Returning false leaves the editor action to the default handling
                                // as well.
                                return false;
                            });
                        }

                    }

                }
            }
        });
    }

    /**
     * 左右滑动的监听
     */
    protected void enableSwipeBack() {
        // Each call adds another listener to the swipe-back layout; onDragScrolled runs
        // popToTarget(true) whenever the drag fraction is above 0.3, e.g. at 0.35 but not at 0.25.
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.OnSwipeListener() {
            @Override
            public void onDragScrolled(float fractionAnchor) {
                if (fractionAnchor > 0.3) {
                    popToTarget(true);
                }
            }

            @Override
            public void onDragStateChange(int state) {
                LogUtil.warn("onDragStateChange", state + "");
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {
            }
        });
    }

    /**
     * Looks up a drawable by name in the app package; Resources.getIdentifier returns 0 when no
     * drawable has that name.
     */
    public int getDrawableId(String imgName) {
        return getResources().getIdentifier(imgName, "drawable", AppApplication.getAppContext().getPackageName());
    }

    /**
     * Copies the page's login JSON into fields and SpHelper (userName, password, isSavePass,
     * isAutoLogin, cover_url, dysj), which loadLoginState reads back on the next start.
     */
    private void saveLoginInfo(String data) {
        LoginInfoBean bean = new Gson().fromJson(data, LoginInfoBean.class);
        username = bean.getUsername();
        password = bean.getPassword();
        isSavePass = bean.getIsSavePass();
        isAutoLogin = bean.getIsAutoLogin();
        coverUrl = bean.getCoverUrl();
        timeout = bean.getDysj();

        SpHelper.put(AppApplication.getAppContext(), "userName", username);
        SpHelper.put(AppApplication.getAppContext(), "password", password);
        SpHelper.put(AppApplication.getAppContext(), "isSavePass", isSavePass);
        SpHelper.put(AppApplication.getAppContext(), "isAutoLogin", isAutoLogin);
        SpHelper.put(AppApplication.getAppContext(), "cover_url", coverUrl);
        SpHelper.put(AppApplication.getAppContext(), "dysj", timeout);

        // The push alias is the username of the easemob part of the login data, or an empty string
        // when the page sent none.
        final String alias;
        if (bean.getEasemobBean() != null) {
            alias = bean.getEasemobBean().getUsername();

        } else {
            alias = "";
        }

        // Registers the device with the push agent; only after registration succeeds is the alias
        // bound under alias type "jkdx". Failures are logged and not retried here.
        final PushAgent pushAgent = PushAgent.getInstance(getActivity());
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(final String deviceToken) {
                Log.d(TAG, "deviceToken --> " + deviceToken);

                pushAgent.setAlias(alias, "jkdx", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean success, String message) {
                        Log.i(TAG, "setAlias:" + success + " msg:" + message);
                    }
                });
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.e(TAG, "register failure：--> code:" + code + ",desc:" + msg);
            }
        });
    }

    /**
     * Maps a fragment-manager index to its page. Index 0 holds either LoginFragment, returned as
     * is, or a MainFragment container, for which the tab currently selected in its bottom bar is
     * returned from TabConfig.fragments; higher indices are pages themselves.
     */
    private BaseWebviewFragment getFragmentAt(int index) {
        Fragment fragment = getFragmentManager().getFragments().get(index);
        BaseWebviewFragment to;
        if (index == 0) {
            if ("LoginFragment".equals(fragment.getClass().getSimpleName())) {
                to = (BaseWebviewFragment) fragment;
            } else {
                int tabIndex = ((MainFragment) fragment).mBottomBar.getCurrentItemPosition();
                to = (BaseWebviewFragment) TabConfig.fragments[tabIndex];
            }
        } else {
            to = (BaseWebviewFragment) fragment;
        }
        return to;
    }

    /**
     * With an empty back stack the current page sits inside the root container, so the new page is
     * started as its sibling through that parent (LoginFragment or MainFragment, chosen by the
     * root's class name); otherwise it is pushed with start.
     */
    private void startFragment(BaseWebviewFragment targetFragment) {
        //当前为主页
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            if ("LoginFragment".equals(getFragmentManager().getFragments().get(0).getClass().getSimpleName())) {
                ((LoginFragment) getParentFragment()).startBrotherFragment(targetFragment);
            } else {
                ((MainFragment) getParentFragment()).startBrotherFragment(targetFragment);
            }

        } else {
            start(targetFragment);
        }
    }

    /**
     * Dispatches a page navigation: "pop" unwinds to an existing page and optionally reloads it,
     * "present" loads the target into this same WebView, and anything else pushes a new page
     * fragment.
     */
    public void openPage(String toPage, String refreshUrl, String animate, boolean hasNavigation, String type, JSONObject params) {

        LogUtil.warn(TAG, "url===" + toPage);
        if ("pop".equals(type)) {
            List<Fragment> fs = getFragmentManager().getFragments();

            int pos = fs.size() - 1;
            LogUtil.warn("fs==", fs.size() + "");
            if (!"".equals(toPage)) {
                // Walks from the top of the list down, comparing only the part before '?': for
                // toPage "a/b.html?id=1" the target is BASE_URL + "a/b.html", so any query on
                // either side is ignored.
                for (int i = getFragmentManager().getFragments().size() - 1; i >= 0; i--) {
                    String[] s1 = (UrlConfig.BASE_URL + toPage).split("\\?");

                    String url = getFragmentAt(i).url;
                    String[] s2 = url.split("\\?");
                    if (s2[0].equals(s1[0])) {
                        pos = i;
                        break;
                    } else {
                        // Each non-matching page is popped as the loop descends, except a page
                        // with an empty url or the navigation index page, which is left in place.
                        if (!TextUtils.isEmpty(url) && !url.endsWith("/html/gzd/navigation/index.html")) {
                            getFragmentManager().popBackStackImmediate();
                        }
                    }
                }
            } else {
                // An empty toPage means "go back one": pop once and move pos to the page below,
                // which the refresh step then targets.
                pop();
                pos--;
            }
            LogUtil.warn("fs1==", getFragmentManager().getFragments().size() + "," + pos);
            // refreshUrl "*" reloads the target's own url through loadWebview; any other non-empty
            // value loads BASE_URL + refreshUrl into the target; an empty value leaves the target
            // as it is.
            if (!TextUtils.isEmpty(refreshUrl)) {
                if ("*".equals(refreshUrl)) {
                    LogUtil.warn("fs*==", refreshUrl + "");
                    getFragmentAt(pos).loadWebview();
                } else {
                    LogUtil.warn("fsrefresh==", refreshUrl + "");

                    getFragmentAt(pos).webView.loadUrl(UrlConfig.BASE_URL + refreshUrl);
                }
            }
        } else if ("present".equals(type)) {
            // Replaces the content of this page's WebView, so no fragment is added and the back
            // stack does not change.
            webView.loadUrl(UrlConfig.BASE_URL + toPage);
        } else {
            LogUtil.info("push====");
            if (!isHttpUrl(toPage)) {
                toPage = UrlConfig.BASE_URL + toPage;
            }
            BaseWebviewFragment targetFragment;
            // FragmentFactory picks a page class from the params' "from" and "title"; if params is
            // null or lacks either key, the exception falls through to a plain
            // BaseWebviewFragment.
            try {
                targetFragment = FragmentFactory.create(toPage, hasNavigation, params.getString("from"),params.getString("title"));
            } catch (Exception e) {
                targetFragment = BaseWebviewFragment.newInstance(toPage, hasNavigation);
            }
            startFragment(targetFragment);
        }
    }

    /**
     * Asks for read-storage access and then opens the system image picker, whose result comes back
     * under REQUEST_IMAGE_CODE.
     */
    private void requestStoragePermission() {
        Disposable subscription = permissionHelper.request(Manifest.permission.READ_EXTERNAL_STORAGE).compose(SchedulerUtils.ioToMain()).subscribe(granted -> {
                    pickImage();
                }
        );
        compositeDisposable.add(subscription);
    }

    private void registerForwardHandler() {
        // 处理路由跳转的输入信号量
        compositeDisposable.add(forwardSubject
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(forward -> {
                    // throttleFirst passes only the first forward in any 300 ms window, so a
                    // second tap 100 ms later is dropped. "H5" forwards go to openPage, with the
                    // forward's animate value used as the pop/present/push type; every other type
                    // goes to handleNativeAction.
                    if ("H5".equals(forward.type)) {
                        openPage(forward.toPage, forward.refreshUrl, null, forward.hasNavigation, forward.animate, params);
                    } else {
                        handleNativeAction(forward.toPage, forward.hasNavigation, forward.animate, params);
                    }
                })
        );
        // Parses the raw JSON twice: once into params, which the subscriber reads from the field,
        // and once into a DoForward. params is reset to null first so a forward without params
        // does not reuse the previous call's values.
        webView.registerHandler("forward", (data, function) -> {
            LogUtil.warn(TAG, "doForward===" + data);
            params = null;
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("params")) {
                    params = jsonObject.getJSONObject("params");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            DoForward forward = new Gson().fromJson(data, DoForward.class);
            // 发出下一跳转信号量
            forwardSubject.onNext(forward);
        });
    }

    /**
     * Initialised with the instance, so it already exists when registerForwardHandler subscribes
     * to it from onActivityCreated.
     */
    private Subject<DoForward> forwardSubject = PublishSubject.create();

    /**
     * Handles forward targets that are native screens rather than pages; unknown names do nothing.
     */
    private void handleNativeAction(String toPage, boolean hasNavigation, String animate, JSONObject params) {
        // gotoMap requires longitude, latitude and hosName in params; if any is missing the
        // JSONException is logged and no map opens.
        if ("gotoMap".equals(toPage)) {
            try {
                double lon = params.getDouble("longitude");
                double lat = params.getDouble("latitude");
                String title = params.getString("hosName");
                // As in startFragment, an empty back stack means the page lives inside
                // MainFragment, so the map is opened as that container's sibling.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    ((MainFragment) getParentFragment()).startBrotherFragment(MapFragment.newInstance(lat, lon, title));
                } else {
                    start(MapFragment.newInstance(lat, lon, title));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if ("gotoDrugstoreMap".equals(toPage)) {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                ((MainFragment) getParentFragment()).startBrotherFragment(DrugstoreMapFragment.newInstance("药店"));
            } else {
                start(DrugstoreMapFragment.newInstance("药店"));
            }
        }
        if ("MedicalRecommendation".equals(toPage)) {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                ((MainFragment) getParentFragment()).startBrotherFragment(DrugstoreMapFragment.newInstance("医院"));
            } else {
                start(DrugstoreMapFragment.newInstance("医院"));
            }
        }
        if ("easemob".equals(toPage)) {
            LogUtil.verbose(TAG, "this function not be implementation!");
        }
        if ("getConversationList".equals(toPage)) {
            LogUtil.verbose(TAG, "this function not be implementation!");
        }
        // Opens SDKMainActivity with the page's identifyNum passed as the "idCard" extra and an
        // empty cookie extra.
        if ("provideAged".equals(toPage)) {
            try {
                String identifyNum = params.getString("identifyNum");
                LogUtil.warn(TAG, "identifyNum===" + identifyNum);
                Intent i = new Intent(getContext(), SDKMainActivity.class);
                i.putExtra("idCard", identifyNum);
                i.putExtra("cookie", "");
                startActivity(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Same logout sequence as the broadcast receiver: login screen with isLogout, finish the
        // host activity, empty isAutoLogin.
        if ("login".equals(toPage)) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.putExtra("isLogout", true);
            getActivity().startActivity(intent);
            getActivity().finish();
            SpHelper.put(AppApplication.getAppContext(), "isAutoLogin", "");
        }

    }

    /**
     * Unwinds toward the page whose url equals BASE_URL + backUrl. With isBackAction true the
     * target is popped as well; with false the caller's own back handling performs the last step.
     */
    private void popToTarget(boolean isBackAction) {
        //返回按钮
        if (!TextUtils.isEmpty(backUrl)) {
            List<Fragment> fs = getFragmentManager().getFragments();
            // Starts one below the top. For pages [root, A, B, C] with backUrl naming A, and one
            // page per back-stack entry: B does not match, so C is popped; A matches, so with
            // isBackAction B is popped too, leaving A on top.
            for (int i = fs.size() - 2; i >= 0; i--) {
                // Reaching index 0 means no page matched; the root itself is never compared, and
                // one more entry is popped only for a back action.
                if (i == 0) {
                    if (isBackAction) {
                        getFragmentManager().popBackStackImmediate();
                        break;
                    } else {
                        break;
                    }
                } else {
                    BaseWebviewFragment fragment = (BaseWebviewFragment) fs.get(i);
                    String fragmentUrl = fragment.url;
                    String targetUrl = UrlConfig.BASE_URL + backUrl;
                    LogUtil.warn("url===back", targetUrl + "," + fragmentUrl);
                    if (fragmentUrl.equals(targetUrl)) {
                        if (isBackAction) {
                            getFragmentManager().popBackStackImmediate();
                            break;
                        } else {
                            break;
                        }
                    } else {
                        getFragmentManager().popBackStackImmediate();
                    }
                }

            }
        }
    }

    public static boolean isHttpUrl(String targetUrl) {
        return !TextUtils.isEmpty(targetUrl) && (targetUrl.startsWith("http://") || targetUrl.startsWith("https://"));
    }

    /**
     * For a search header with searchMethods, sends the raw, untrimmed search text to the title
     * view's callBackMethod; always returns false.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (header != null && header.getTitleView() != null) {
            HeaderEntity.TitleViewBean titleView = header.getTitleView();
            if (titleView.getType() != null && "search".equals(titleView.getType())) {
                if (titleView.getSearchMethods() != null) {
                    HeaderEntity.TitleViewBean.SearchMethodsBean searchMethods = titleView.getSearchMethods();
                    if (!"".equals(searchMethods)) {

                        webView.callHandler(titleView.getCallBackMethod(), etSearch.getText().toString(), null);

                    }
                }
            }
        }
        return false;
    }

    /**
     * Header taps do nothing until setHeader has delivered a header, since every branch reads from
     * it.
     */
    @OnClick({R.id.et_search, R.id.img_left, R.id.img_right, R.id.txt_left, R.id.txt_title, R.id.txt_right})
    public void onClick(View view) {
        if (header == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.img_left:
                if (header.getLeft() != null) {
                    HeaderEntity.LeftBean left = header.getLeft();
                    if (!TextUtils.isEmpty(left.getType())) {
                        // A "back" left button unwinds to backUrl when one is set, otherwise pops
                        // one page; the left callback, if any, is called afterwards in either
                        // case.
                        if ("back".equals(left.getType())) {
                            if (!TextUtils.isEmpty(backUrl)) {
                                popToTarget(true);
                            } else {
                                pop();
                            }
                        }
                    }
                    if (left.getCallBackMethod() != null && !"".equals(left.getCallBackMethod())) {
                        webView.callHandler(left.getCallBackMethod(), null, null);
                    }
                } else {
                    // Without a left part the arrow acts as plain back: pop, then hide the soft
                    // keyboard using the tapped view's window token.
                    pop();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }

                break;
            // Unlike the image, the left text never navigates back when a left part exists; it
            // only calls the left callback.
            case R.id.txt_left:
                if (header.getLeft() != null) {
                    HeaderEntity.LeftBean left = header.getLeft();
                    if (left.getCallBackMethod() != null && !"".equals(left.getCallBackMethod())) {
                        webView.callHandler(left.getCallBackMethod(), null, null);
                    }
                } else {
                    pop();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                break;

            // The title text reacts only in "title" mode with a non-empty callback, which is
            // called with no data.
            case R.id.txt_title:
                if (header.getTitleView() != null) {
                    HeaderEntity.TitleViewBean titleView = header.getTitleView();
                    if (titleView.getCallBackMethod() != null) {
                        if (titleView.getType() != null) {
                            if ("title".equals(titleView.getType())) {
                                if (titleView.getCallBackMethod() != null && !"".equals(titleView.getCallBackMethod())) {
                                    webView.callHandler(titleView.getCallBackMethod(), null, null);
                                }
                            }
                        }
                    }
                }
                break;
            // Both right views fire the same right callback with no data.
            case R.id.img_right:
            case R.id.txt_right:
                if (header.getRight() != null) {
                    HeaderEntity.RightBean right = header.getRight();
                    if (right.getCallBackMethod() != null && !"".equals(right.getCallBackMethod())) {
                        webView.callHandler(right.getCallBackMethod(), null, null);
                    }
                }
                break;
            // Reached when the search box is unfocusable, i.e. when the title view has a
            // callBackMethod; the current text is sent untrimmed.
            case R.id.et_search:
                if (header.getTitleView() != null) {
                    HeaderEntity.TitleViewBean titleView = header.getTitleView();
                    if (titleView.getType() != null) {
                        if ("search".equals(titleView.getType())) {
                            if (titleView.getCallBackMethod() != null && !"".equals(titleView.getCallBackMethod())) {

                                webView.callHandler(titleView.getCallBackMethod(), etSearch.getText().toString(), null);

                            }
                        }
                    }

                }
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The permission helper is created here, so openQrScanner, openCamera and
        // requestStoragePermission can only work after this point.
        permissionHelper = new RxPermissions(this);
        // The page starts loading before the handlers below are registered; all registration
        // happens in this same call.
        loadWebview();
        initBridgeHandlers();
    }

    /**
     * 注册所有的桥接服务
     */
    private void initBridgeHandlers() {
        // Only the login page gets gotoHome, which also triggers loadLoginState; every page gets
        // the other handlers.
        if (UrlConfig.LOGIN_URL.equals(url)) {
            registerGotoHomeHandler();
        }
        registerForwardHandler();
        registerSetHeaderHandler();
        registerRequestDataHandler();
        registerNativePermissionHandler();
        registerRefreshPageHandler();
    }

    /**
     * Registers nativePermission, one entry point for device features; the request's "type"
     * selects the feature, "params" carries its options as a JSON string and "callBackMethod"
     * names the page handler that receives asynchronous results.
     */
    private void registerNativePermissionHandler() {
        webView.registerHandler("nativePermission", (data, function) -> {
            LogUtil.warn("nativePermission======", data);
            // The bridge callback and callBackMethod are stored in fields shared by all features,
            // so the most recent request decides where pending results go.
            nativeCallback = function;
            String type = "";
            String params = "";
            String callBack = "";
            try {
                JSONObject jsonObject = new JSONObject(data);
                // If the JSON lacks "type" or is invalid, type stays empty and none of the
                // branches below run.
                type = jsonObject.getString("type");
                if (jsonObject.has("params")) {
                    params = jsonObject.getString("params");
                }
                if (jsonObject.has("callBackMethod")) {
                    callBack = jsonObject.getString("callBackMethod");
                    callBackMethod = callBack;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //获取android 的定位
            if ("location".equals(type)) {
                requestLocation();
            }
            if ("qrCodeScan".equals(type)) {
                openQrScanner();
            }
            // maxCount and maxBytes from the camera params persist in fields; when params is empty
            // the values from the previous camera or photo request stay, and maxBytes then limits
            // compression of the photo.
            if ("camera".equals(type)) {
                if (!TextUtils.isEmpty(params)) {
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        maxCount = jsonObject.getInt("maxCount");
                        maxBytes = jsonObject.getInt("maxBytes");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                openCamera();
            }
            if ("photoLibrary".equals(type)) {
                openPhotoLibrary(params);
            }
            if ("contacts".equals(type)) {
                LogUtil.verbose(TAG, "this function not be implementation!");
            }
            // The raw params string goes to the payment helper; its result or error is handled in
            // startPayment.
            if ("pay".equals(type)) {
                startPayment(params);
            }
            // Always answers the callback with an unreadMsgCount of 0; the stored isLoginHx value
            // is only logged.
            if ("getUnReadMsgCount".equals(type)) {
                String isLoginHx = (String) SpHelper.get(AppApplication.getAppContext(), "isLoginHx", "");
                LogUtil.warn(TAG, "hxUsername===" + isLoginHx);
                HashMap<String, Integer> result = Maps.newHashMapWithExpectedSize(1);
                result.put("unReadMsgCount", 0);
                BridgeHelper.callHandler(webView, callBack, new Gson().toJson(result));
            }
            if ("version".equals(type)) {
                String versionName = AppUtils.getVersionName(AppApplication.getAppContext());
                HashMap<String, String> result = Maps.newHashMapWithExpectedSize(1);
                result.put("version", versionName);
                BridgeHelper.callHandler(webView, callBack, new Gson().toJson(result));
            }
            // Asks for write-storage access and hands the grant result and callback name to
            // MacAddressConsumer.
            if ("macAddress".equals(type)) {
                new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .compose(SchedulerUtils.ioToMain())
                        .subscribe(new MacAddressConsumer(this, callBack));
            }
            if ("phone".equals(type)) {
                handlePhone(params);
            }

            // Duration limits are passed to the recorder as strings; a missing key leaves that
            // limit and any later one null. The recording returns under REQUEST_VIDEO_CODE.
            if ("video".equals(type)) {
                String minDuration = null, maxDuration = null;
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    maxDuration = jsonObject.getString("maxDuration");
                    minDuration = jsonObject.getString("minDuration");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivityForResult(MediaRecorderActivity.newIntent(getContext(), minDuration, maxDuration), REQUEST_VIDEO_CODE);
            }

            // The params JSON is mapped onto IpsmapParams, which opens its screen with this
            // fragment's context.
            if ("toIpsmap".equals(type)) {

                IpsmapParams ipsmapParams = new Gson().fromJson(params, IpsmapParams.class);
                ipsmapParams.open(getContext());
            }
            if ("privacyPolicy".equals(type)) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String agree = jsonObject.getString("agree");
                    SpHelper.put(AppApplication.getAppContext(), "sp_agree_privacy_policy", agree);
                    // The agree value is always stored; the application's initOnPrivacyAgreed runs
                    // only when it is exactly "1".
                    if (!"0".equals(agree) && "1".equals(agree)) {
                        AppApplication.getInstance().initOnPrivacyAgreed();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Sets the launcher icon badge count, then applies per-tab unread counts to the bottom
            // bar of the first MainFragment in the activity; any failure, such as a bad tab index,
            // is caught and logged.
            if ("setbadge".equals(type)) {
                try {
                    BadgeInfo badgeInfo = new Gson().fromJson(params, BadgeInfo.class);
                    BadgeUtils.setBadge(badgeInfo.getCount(), getActivity(), null);
                    List<Fragment> mFragments = getActivity().getSupportFragmentManager().getFragments();
                    for (Fragment mFragment : mFragments) {
                        if ((mFragment instanceof MainFragment)) {
                            MainFragment mf = (MainFragment) mFragment;
                            if (badgeInfo.getTabs() != null && badgeInfo.getTabs().size() > 0) {
                                for (BadgeInfo.TabBadge tabBadge : badgeInfo.getTabs()) {
                                    mf.mBottomBar.getItem(tabBadge.getIndex()).setUnreadCount(tabBadge.getCount());
                                }
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Empty params are ignored. Missing keys stop parsing at that key, leaving later values empty.
     */
    private void handlePhone(String params) {
        if (TextUtils.isEmpty(params)) return;
        String mode = "", phoneNumber = "", content = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            mode = jsonObject.getString("mode");
            phoneNumber = jsonObject.getString("phoneNumber");
            content = jsonObject.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // "call" removes dashes ("0571-1234" becomes "05711234"), asks for call permission and
        // shows a confirmation dialog; a denial shows a toast. Any other mode opens the SMS
        // composer.
        if ("call".equals(mode)) {
            phoneNumber = phoneNumber.replace("-", "");
            String finalPhoneNumber = phoneNumber;
            compositeDisposable.add(
                    new RxPermissions(this).request(Manifest.permission.CALL_PHONE)
                            .subscribe(granted -> {
                                if (granted) {
                                    showCallDialog(finalPhoneNumber);
                                } else {
                                    ToastUtils.showShort(getContext(), "您拒绝了打电话权限！");
                                }
                            })
            );
        } else {
            // ACTION_SENDTO with an smsto: address opens a messaging app addressed to the number
            // with the content prefilled as sms_body.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
            smsIntent.setData(Uri.parse("smsto:" + phoneNumber));
            smsIntent.putExtra("sms_body", content);
            startActivity(smsIntent);
        }
    }


    /**
     * Routes each returned result by request code; every branch except the QR scan ignores
     * cancelled results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.warn(TAG, "requestCode:" + requestCode + ",resultCode:" + resultCode);
        switch (requestCode) {
            case REQUEST_IMAGE_CODE:
                // The picked image's content address is turned into a file path, then, on Android
                // 7.0 and later, into a FileProvider address before compression and upload to the
                // page.
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    String path = UriUtils.getPath(getContext(), data.getData());
                    Uri uri = Uri.parse(path);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String authority = AppApplication.getAppContext().getPackageName() + ".FileProvider";
                        uri = FileProvider.getUriForFile(context, authority, new File(uri.getPath()));
                    }
                    sendAvatar(getAvatarBase64(uri));
                }
                break;
            // The scanned text is only shown as a toast; nothing is sent to the page.
            case REQUEST_QR_SCAN_CODE:
                String result = "";
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        result = bundle.getString("qr_scan_result");
                    }
                }
                ToastUtils.showShort(getContext(), result);
                break;
            // The camera wrote to photoFile through EXTRA_OUTPUT; the file is encoded, sent as the
            // avatar and then deleted, so each capture file is used once.
            case REQUEST_CAMERA_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    sendAvatar(getAvatarBase64(Uri.fromFile(photoFile)));
                    if (photoFile != null) {
                        boolean delete = photoFile.delete();
                        LogUtil.json(TAG, "delete:" + delete);
                    }
                }
                break;
            // A login screen returning phone and password replaces the username and password
            // fields, and the login page's form is refilled through sendLoginInfo.
            case REQUEST_LOGIN_CODE:
                if (resultCode != Activity.RESULT_OK || data == null) break;
                String phone = data.getStringExtra("phone");
                String password = data.getStringExtra("password");
                LogUtil.warn(TAG, "phone===" + phone);
                this.username = phone;
                this.password = password;
                sendLoginInfo(true);
                break;
            case REQUEST_VIDEO_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    handleVideoResult(data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Base64-encodes the recorded video off the main thread and passes it to the page's
     * finishShoot function; a toast shows the path while encoding starts.
     */
    private void handleVideoResult(Intent data) {
        if (data == null) return;

        String videoPath = data.getStringExtra("video_path");
        // An empty encoding is turned into an error so the page is never called with empty video
        // data.
        Disposable task = Observable.<String>create(emitter -> {
            String base64 = VideoUtils.encodeBase64(videoPath);
            LogUtil.warn(TAG, "base64 length:" + TextUtils.length(base64));
            if (TextUtils.isEmpty(base64)) {
                emitter.onError(new RuntimeException("转码为空"));
            } else {
                HashMap<String, String> map = Maps.newHashMapWithExpectedSize(1);
                map.put("video", base64);
                emitter.onNext(new Gson().toJson(map));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> ToastUtils.showShort(getContext(), "等待转码：" + videoPath))
                .subscribe(base64 -> {
                    LogUtil.json(TAG, "video base64 string length:" + base64.length());
                    // The JSON object {"video": "..."} is placed directly as the argument of
                    // finishShoot, so the page receives an object rather than a string.
                    webView.loadUrl("javascript:finishShoot(" + base64 + ")");
                }, e -> {
                    String errorMsg;
                    // FileNotFoundException is tested before IOException because it is a subclass
                    // and would otherwise get the generic message.
                    if (e instanceof FileNotFoundException) {
                        errorMsg = "转码失败，视频不存在";
                    } else if (e instanceof IOException) {
                        errorMsg = "转码失败";
                    } else {
                        errorMsg = "转码失败：" + e.getMessage();
                    }
                    ToastUtils.showShort(getContext(), errorMsg);
                });
        compositeDisposable.add(task);
    }


    /**
     * A cached fix is answered at once without asking for permission; otherwise fine-location
     * permission is requested, and a denial sends an empty location so the page still gets a
     * reply.
     */
    private void requestLocation() {
        if (lastLatitude != 0 && lastLongitude != 0) {
            sendLocation(lastLatitude, lastLongitude);
        } else {
            compositeDisposable.add(
                    new RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(aBoolean -> {
                                if (aBoolean) {
                                    startLocation();
                                } else {
                                    ToastUtils.showShort(getContext(), "您拒绝了定位权限！");
                                    sendLocation(0, 0);
                                }
                            })
            );
        }
    }

    /**
     * A successful fix is cached in the static fields for every page and sent to the page. If
     * location is off or not permitted, a dialog appears whose OK sends an empty location; other
     * errors only show a toast and send nothing.
     */
    private void startLocation() {
        LocationHelper helper = new LocationHelper(getContext());
        helper.startLocation(new LocationHelper.LocationListener() {
            @Override
            public void onLocationSuccess(double latitude, double longitude, String city) {
                lastLatitude = latitude;
                lastLongitude = longitude;
                sendLocation(latitude, longitude);
            }

            @Override
            public void onLocationError(int errorCode, String errorInfo) {
                LogUtil.verbose(TAG, "定位失败！errorCode:" + errorCode + ",errorInfo:" + errorInfo);
                if (errorCode == LocationHelper.ERROR_NO_PERMISSION_OR_OFF) {
                    showLocationErrorDialog();
                } else {
                    ToastUtils.showShort(getContext(), "定位失败！");
                }
            }
        });
    }

    /**
     * filter drops a denied camera permission, so the scanner does not open and the page gets no
     * reply.
     */
    private void openQrScanner() {
        Disposable task = permissionHelper.request(Manifest.permission.CAMERA)
                .compose(SchedulerUtils.ioToMain())
                .filter(aBoolean -> aBoolean)
                .subscribe(aBoolean -> CaptureActivity.start(getActivity(), REQUEST_QR_SCAN_CODE));
        compositeDisposable.add(task);
    }

    /**
     * Holds the file of the current capture between openCamera and the REQUEST_CAMERA_CODE result.
     */
    private File photoFile = null;

    /**
     * Creates a capture file and its address, then launches the camera writing into it.
     * Maybe.fromCallable completes empty when getFileUri returns null, so with unmounted storage
     * the camera does not open.
     */
    private void openCamera() {
        Disposable task = permissionHelper.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .compose(SchedulerUtils.ioToMain())
                .map(b -> createCaptureFile())
                .flatMapMaybe(file -> {
                    // Stored before the address is built so onActivityResult can read and delete
                    // the same file.
                    photoFile = file;
                    return Maybe.fromCallable(() -> getFileUri(file));
                })
                .filter(uri -> uri != null)
                .subscribe(this::startCamera);
        compositeDisposable.add(task);
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_IMAGE_CODE);
    }

    /**
     * EXTRA_OUTPUT makes the camera write the full image into the given file, and the grant flags
     * let the camera app read and write a FileProvider address.
     */
    private void startCamera(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA_CODE);
    }

    /**
     * Names the file after the current time in milliseconds, e.g. 1700000000000.jpg in the
     * external storage root, so captures do not overwrite each other.
     */
    private File createCaptureFile() {
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/" + System.currentTimeMillis() + ".jpg";
        return new File(path);
    }


    /**
     * Returns null when external storage is not mounted; on Android 7.0 and later a FileProvider
     * address under the package-name + ".FileProvider" authority is returned, since plain file
     * addresses cannot be shared with other apps there.
     */
    @Nullable
    private Uri getFileUri(File file) {
        Uri uri = null;
        String sdState = Environment.getExternalStorageState();
        if (sdState.equals(Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = AppApplication.getAppContext().getPackageName() + ".FileProvider";
                uri = FileProvider.getUriForFile(getContext(), authority, file);
            } else {
                uri = Uri.fromFile(file);
            }
        }
        return uri;
    }

    /**
     * Compresses using the maxBytes set by the latest camera or photo request.
     */
    private String getAvatarBase64(Uri uri) {
        return getImageBase64(uri, maxBytes);
    }

    /**
     * Wraps the data in a data URL as {"avatar": "data:image/png;base64,..."} and sends it to
     * callBackMethod; a failed compression still sends the prefix with empty data.
     */
    private void sendAvatar(String base64) {
        HashMap<String, String> map = Maps.newHashMapWithExpectedSize(1);
        map.put("avatar", "data:image/png;base64," + base64);
        String json = new Gson().toJson(map);
        LogUtil.warn(TAG, "avatar===" + json);
        BridgeHelper.callHandler(webView, callBackMethod, json);
    }

    private void showLocationErrorDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("定位失败")
                .setMessage("请手动在手机设置中开启定位服务开关！")
                .setPositiveButton("确定", (dialog, which) -> sendLocation(0, 0))
                .show();
    }

    /**
     * Coordinates of 0 are sent as empty strings: (30.25, 0) becomes
     * {"latitude":"30.25","longitude":""}, and a denial sends both empty.
     */
    private void sendLocation(double latitude, double longitude) {
        HashMap<String, String> result = Maps.newHashMapWithExpectedSize(2);
        result.put("latitude", latitude == 0 ? "" : String.valueOf(latitude));
        result.put("longitude", longitude == 0 ? "" : String.valueOf(longitude));
        BridgeHelper.callHandler(webView, callBackMethod, new Gson().toJson(result));
    }

    /**
     * The payment result string is passed to the page's callback on the main thread; an error only
     * shows its message as a toast and the page gets no reply.
     */
    private void startPayment(String params) {
        Disposable task = RxWdPayHelper.pay(getContext(), params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> BridgeHelper.callHandler(webView, callBackMethod, result), e -> ToastUtils.showShort(getContext(), e.getMessage()));
        compositeDisposable.add(task);
    }

    /**
     * Limits from the latest camera or photo request; both start at 0 and keep their last values
     * between requests.
     */
    private int maxCount;
    private int maxBytes;

    /**
     * The "list" tag opens the in-app photo library with the given limits and sends its result to
     * callBackMethod; any other tag, or empty params, uses the system picker after the storage
     * permission request.
     */
    private void openPhotoLibrary(String params) {
        String tag = "";
        if (!TextUtils.isEmpty(params)) {
            PhotoLibraryBean photoLibraryBean = new Gson().fromJson(params, PhotoLibraryBean.class);
            maxCount = photoLibraryBean.getMaxCount();
            maxBytes = photoLibraryBean.getMaxBytes();
            tag = photoLibraryBean.getTag();
        }

        if ("list".equals(tag)) {
            PhotoLibraryActivity.start(getActivity(), maxCount, maxBytes, result -> BridgeHelper.callHandler(webView, callBackMethod, result));
        } else {
            requestStoragePermission();
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must choose; confirming
     * starts ACTION_CALL, which dials at once.
     */
    private void showCallDialog(String phone) {
        new AlertDialog.Builder(getContext())
                .setTitle("是否需要呼叫")
                .setCancelable(false)
                .setMessage(phone)
                .setPositiveButton("确定", (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Releases everything this page holds: payment service, WebView, dialog, handler, logout
     * receiver and the EventBus registration from onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RxWdPayHelper.releasePayServer();
        releaseWebView();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (activity != null) {
            activity.unregisterReceiver(logoutReceiver);
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Registers for the logout broadcast action while resumed; onDestroy removes it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.wonder.sendBroadCast");
            activity.registerReceiver(logoutReceiver, intentFilter);
        }
    }

    /**
     * Hook called after the login page has opened the main page.
     */
    protected void onHomeNavigated() {
    }

    /**
     * Removes the WebView from its parent before destroying it, stops loading, turns JavaScript
     * off and loads about:blank. destroy is wrapped because it can throw; setting the field to
     * null makes later calls such as onVisible skip the view.
     */
    private void releaseWebView() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.removeAllViews();

            try {
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            webView = null;
        }
    }

    /**
     * Delivered on the main thread; only "new_msg_receive" events are forwarded, and their raw
     * message text goes to the page's pushMsg handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receive(MessageEvent event) {
        if ("new_msg_receive".equals(event.getType())) {
            webView.callHandler("pushMsg", event.getMessage().getRaw().toString(), null);
            LogUtil.debug(TAG, "receive:" + event.getMessage().getRaw().toString());
        }
    }

    /**
     * Compresses the image to at most maxBytes via CompressUtils and encodes it; an IOException
     * shows a toast and yields an empty string.
     */
    private String getImageBase64(Uri uri, int maxBytes) {
        String base64 = "";
        try {
            byte[] outputBytes = CompressUtils.compress(activity, uri, maxBytes);
            base64 = CompressUtils.toBase64(outputBytes);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showShort(getContext(), "图片压缩失败");
        }
        return base64;
    }

    private void registerRequestDataHandler() {
        webView.registerHandler("requestData", (data, function) -> {
            String type = "";//get post
            String url = "";
            String params = "";
            String callBackMethod = "";
            try {
                JSONObject jsonObject = new JSONObject(data);
                type = jsonObject.getString("type");
                url = jsonObject.getString("url");
                params = jsonObject.getString("params");
                callBackMethod = jsonObject.getString("callBackMethod");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Queues a RefreshPage from the page in the application-wide list; it is applied later by
     * refreshMatchingPages on whichever page's url matches when that page becomes visible.
     */
    private void registerRefreshPageHandler() {
        webView.registerHandler("refreshPage", (data, function) -> {
            LogUtil.warn("refreshPage====", data + "");
            RefreshPage refreshPage = new Gson().fromJson(data, RefreshPage.class);
            if (refreshPage != null) {
                AppApplication.getInstance().getRefreshPages().add(refreshPage);
            }
        });
    }

    public void setPageActionListener(PageActionListener pageActionListener) {
        this.pageActionListener = pageActionListener;
    }

    /**
     * Callback with a page address and a loading flag; setPageActionListener stores it in
     * pageActionListener.
     */
    public interface PageActionListener {
        void onPageAction(String pageUrl, boolean isShowLoading);
    }

    /**
     * With a backUrl, intermediate pages are popped first without removing the target;
     * super.onBackPressed then handles the final step and decides the return value.
     */
    @Override
    public boolean onBackPressed() {
        if (!TextUtils.isEmpty(backUrl)) {
            popToTarget(false);
        }
        return super.onBackPressed();
    }
}

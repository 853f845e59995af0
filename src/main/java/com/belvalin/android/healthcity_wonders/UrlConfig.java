/*
 * Builds full page URLs by joining the server base with fixed page paths.
 */
package com.belvalin.android.healthcity_wonders;

public class UrlConfig {

    public static String BASE_URL = AppBuildConfig.BASE_URL;

    private static final String PORT_SUFFIX = ":9090";

    public static String LOGIN_PAGE = "/html/gzd/login/login.html";
    public static String NAVIGATION_PAGE = "/html/gzd/navigation/index.html";
    public static String TREATMENT_PAGE = "/html/gzd/navigation/treatment.html";
    public static String MEASUREMENT_PAGE = "/html/gzd/measurement.html";
    public static String SELF_TEST_PAGE = "/html/gzd/measurement/selfTest_mobile.html";
    public static String PERSONAL_PAGE = "/html/gzd/navigation/personal.html";

    /**
     * Each URL is concatenated once, when the class is initialized, so changing BASE_URL or a page
     * path afterwards doesn't change these fields; for example LOGIN_URL is BASE_URL followed by
     * /html/gzd/login/login.html.
     */
    public static String LOGIN_URL = BASE_URL + LOGIN_PAGE;
    public static String NAVIGATION_URL = BASE_URL + NAVIGATION_PAGE;
    public static String TREATMENT_URL = BASE_URL + TREATMENT_PAGE;
    public static String MEASUREMENT_URL = BASE_URL + MEASUREMENT_PAGE;
    public static String SELF_TEST_URL = BASE_URL + SELF_TEST_PAGE;
    public static String PERSONAL_URL = BASE_URL + PERSONAL_PAGE;

}

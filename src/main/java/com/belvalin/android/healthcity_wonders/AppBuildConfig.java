/*
 * Build-time constants for this flavor: DEBUG feeds the module config, BUGLY_APP_ID is passed to
 * Bugly.init, and BASE_URL is the server prefix that UrlConfig joins page paths onto.
 */
package com.belvalin.android.healthcity_wonders;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belvalin.android.healthcity_wonders.daxing";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "daxing";
  public static final int VERSION_CODE = 39;
  public static final String VERSION_NAME = "1.2.16";
  public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
  public static final String BASE_URL = "http://203.0.113.10:8780";
  public static final String FLAVOR_DISPLAY_NAME = "大兴";
}

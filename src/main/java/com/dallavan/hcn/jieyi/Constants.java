package com.dallavan.hcn.jieyi;

/**
 * App-wide switches and the last request texts kept for the operation log. The switches that are
 * final are build settings; the others are changed at run time (AppApplication, MainTabActivity).
 */
public class Constants {

    /**
     * Base address of the urlType 1 and 3 requests and of the manageCard / H5 addresses built from
     * URLUtil.getBaseUrl().
     */
    public static final String BASE_URL = "https://api.hospital.example/";

    public static final String USER_AGENT = "jieyi-android";

    /** urlType 0 requests go to base-platform-test instead of base-platform when set. */
    public static final boolean IS_TEST = false;

    /** Debug rows of the settings screen are shown when set. */
    public static final boolean isDebug = false;

    /** Third-party payment may be switched to its sandbox (pay_real) when set. */
    public static final boolean isTestEnv = false;

    /** Requests other than person/login carry the Time-Stamp and SHA256-Sign headers. */
    public static final boolean SIGN_ENABLED = true;

    /** Lets the internet-community entry skip the family-doctor signing check. */
    public static final boolean CLOUD_CONNECT_TEST_DEBUGGING = false;

    /** Lets the department screen skip the medical-record hint check. */
    public static final boolean SKIP_RECORD_CHECK = false;

    /** Lets a patient register with any doctor of a department, not only his own. */
    public static final boolean canAppointAllDoctors = false;

    /** person/login sends the raw password instead of the two-round digest when set. */
    public static final boolean plainPassword = false;

    /** Set for the staging package in AppApplication.initThirdPartySdks. */
    public static boolean FOR_PREP = false;

    /** Set for packages other than the main one in AppApplication.initThirdPartySdks. */
    public static boolean ENABLE_BUGLY = false;

    /** Version tag; AppApplication appends "-" and the version name for other packages. */
    public static String VERSION_TAG = "jieyi";

    /** Set once the IM login succeeded. */
    public static boolean IM_LOGGED_IN = false;

    /**
     * MainTabActivity logs out once on an IM status that won't log in again by itself, and clears
     * this before doing so.
     */
    public static boolean canKickOut = true;

    /** Last request texts, logged next to the answer (LogSingleton.saveLog). */
    public static String requestParams = "";
    public static String requestJson = "";
    public static String lastRequestJson = "";
    public static String logFileName = "";

    /**
     * The server setting: the Java system property jieyi.server (e.g. http://127.0.0.1:43210).
     * When it is set, api.MyInterceptor sends every request to it, keeping path and query. Read on
     * each call, so it may be set after this class is loaded. Null when not set.
     */
    public static String getServer() {
        return System.getProperty("jieyi.server");
    }
}

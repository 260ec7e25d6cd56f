package mobile.infosysta.com.mobileforjiraservicedeskportal;

import android.app.Application;
import android.content.Context;

import java.util.Arrays;

import kotlin.Pair;

/**
 * The application. It holds the signed-in user's session for every screen: the authentication
 * header pair, the base URL, the cloud flag and the credentials. Login (LoginSuccessHandler,
 * SSOLoginWebView) and the launcher (HandleRedirectionActivity) fill it; logout clears it.
 */
public class GlobalVariableClass extends Application {

    // Parts of the error dialog built by RequestDetailsFragment.onNotifyFail, in this order:
    // status message + options + contactSupport + line break + customError.
    public static final String badRequestMessage = "The server could not process the request. ";
    public static final String unauthorizedMessage = "Your session is not authorized. ";
    public static final String forbiddenMessage = "You do not have permission to do this. ";
    public static final String pageNotFoundMessage = "The request could not be found on the server. ";
    public static final String defaultMessage = "Something went wrong. ";
    /**
     * Each status message and options end in a space, because the dialog parts are joined with no
     * separator.
     */
    public static final String options = "Please try again later, or ";
    public static final String contactSupport = "contact support from Settings.";
    public static final String customError = "If the problem persists, send the log file to support.";

    /**
     * The header name and value, applied as they are by NotificationInterceptor. Null until login
     * or restore, and again after logout.
     */
    private Pair<String, String> userAuthentication;
    private String baseUrl;
    /**
     * Reset to false by clearGlobalUser, so a logged-out app counts as non-cloud.
     */
    private boolean isCloud = false;
    private String userName;
    private String userPassword;
    private String customFailVersion;
    /**
     * Starts true, but this alone never makes getValidAddOnAPIVersion true: the stored version
     * must also be compatible.
     */
    private boolean validAddOnAPIVersion = true;

    public Pair<String, String> getUserAuthentication() {
        return userAuthentication;
    }

    public void setUserAuthentication(Pair<String, String> userAuthentication) {
        this.userAuthentication = userAuthentication;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean getIsCloud() {
        return isCloud;
    }

    public void setIsCloud(boolean isCloud) {
        this.isCloud = isCloud;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    /**
     * "9" appends the raw response body to the error dialogs; nothing sets it, so it stays null.
     */
    public String getCustomFailVersion() {
        return customFailVersion;
    }

    /**
     * The add-on's API version, as the licence check last stored it (pref "addOnVersion", taken
     * from the response's "version"). Until a check has run, or when the stored value is not a
     * whole number (the cloud label), the app's own API version is assumed.
     */
    public Integer getAddOnVersion() {
        String version = getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getString("addOnVersion", "");
        try {
            // trim lets " 7 " read as 7. An empty or missing pref throws NumberFormatException,
            // which falls back to the app's version.
            return Integer.valueOf(version.trim());
        } catch (NumberFormatException e) {
            return BuildConfig.apiVersion;
        }
    }

    /**
     * False once UtilsClass.handleAddonErrorMessages has found an incompatible add-on, or while the
     * stored add-on version is not one of BuildConfig.compatibleApiVersions; doPromise then drops
     * non-cloud requests and shows the update dialog.
     */
    public boolean getValidAddOnAPIVersion() {
        // The add-on version is read from preferences on every call, so a new licence check counts
        // without any setter.
        return validAddOnAPIVersion && Arrays.asList(BuildConfig.compatibleApiVersions).contains(getAddOnVersion());
    }

    public void setValidAddOnAPIVersion(boolean validAddOnAPIVersion) {
        this.validAddOnAPIVersion = validAddOnAPIVersion;
    }

    /**
     * Forgets the signed-in user (logout). The next login may be on another server, so the add-on
     * version stored by the last licence check is forgotten too.
     */
    public void clearGlobalUser() {
        userAuthentication = null;
        baseUrl = null;
        isCloud = false;
        userName = null;
        userPassword = null;
        validAddOnAPIVersion = true;
        // apply writes to disk later, but reads through getSharedPreferences in this process see
        // the removal at once.
        getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit().remove("addOnVersion").apply();
    }
}

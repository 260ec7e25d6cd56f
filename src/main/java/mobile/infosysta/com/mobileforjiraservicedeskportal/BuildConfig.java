package mobile.infosysta.com.mobileforjiraservicedeskportal;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.mobile.mfjsdp.branded";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "brandedPortal";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.1.8";
  public static final String addOnCloudContextPath = "https://addons.example/branded-mobile-for-jira-service-desk-portal/branded/mfjsdc/";
  public static final String addOnGetInfo = "plugins/servlet/branded/mfjsdc/AddonInfo";
  public static final String addOnServerContextPath = "/plugins/servlet/branded/mfjsdc/";
  public static final String baseURLString = "https://servicedesk.example";
  public static final String defaultLanguage = "es";
  public static final boolean isLoginAppIconHidden = Boolean.parseBoolean("false");
  public static final boolean isPortalHeaderSupported = Boolean.parseBoolean("true");
  public static final boolean isSendLogFileLabelHiddenByDefault = Boolean.parseBoolean("false");
  public static final boolean isSignUpSupported = Boolean.parseBoolean("true");
  public static final String loginMethod = "basic";
  public static final boolean showLogs = Boolean.parseBoolean("false");
  public static final String supportEmail = "support@servicedesk.example";
  public static final Integer apiVersion = Integer.parseInt("1");
  public static final Integer[] compatibleApiVersions = {apiVersion};
  public static final Integer defaultPortalId = Integer.parseInt("0");
  public static final String defaultSite = "";
  public static final String[] supportedAttachmentActions = {"takePhoto","takeVideo","voiceRecord","attachPhotos","selectVideo","attachFile"};
  public static final String[] supportedLanguage = {"English","Türk","Українська","Русский","français","Nederland","Española","Polskie","Deutsch"};
  public static final String[] supportedLanguageCode = {"en","tr","uk","ru","fr","nl","es","pl","de"};
}

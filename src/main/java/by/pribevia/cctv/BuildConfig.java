package by.pribevia.cctv;

/** Build constants (the one flavour built: "aipix", whose code paths use the chosen server profile). */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "by.pribevia.cctv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "aipix";
  public static final String STORE_FLAVOR = "aipix";
  public static final int VERSION_CODE = 585;
  public static final String VERSION_NAME = "25.06.10";
}

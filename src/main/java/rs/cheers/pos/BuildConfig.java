package rs.cheers.pos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "rs.cheers.pos.kds";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kds";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "2.0";
  public static final String APP_MODE = "kds";
}

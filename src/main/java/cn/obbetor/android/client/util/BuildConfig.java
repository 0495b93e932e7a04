package cn.obbetor.android.client.util;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.obbetor.android.client.util";
  @Deprecated
  public static final String PACKAGE_NAME = "cn.obbetor.android.client.util";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}

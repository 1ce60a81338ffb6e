package uk.brivelin.cyberalexreflectpoc_v0;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uk.brivelin.cyberalexreflectpoc_v0";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "Testing Pre Release";
}

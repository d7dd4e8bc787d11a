package vn.quavanor.camphuongthuy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "vn.quavanor.camphuongthuy";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_URL = "https://api.backend.example";
  // Field from the product flavor: production
  public static final String FLAVOR_environment = "production";
  // Field from the product flavor: cocosmile
  public static final String FLAVOR_app = "cocosmile";
  public static final String FLAVOR = "cocosmileProduction";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
}

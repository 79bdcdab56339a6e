package bralarix.smartcharging.batterysaver.batterydoctor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "bralarix.smartcharging.batterysaver.batterydoctor";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.0.8";
  public static final String BASE64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}

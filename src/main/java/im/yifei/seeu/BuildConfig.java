package im.yifei.seeu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "im.yifei.seeu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "baidu";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.2.2";
  public static final boolean IS_RELEASE = true;
  public static final String PAY_URL = "http://pay.example/pay/";
  public static final String QUPAI_NAMESPACE = "seeudev";
}

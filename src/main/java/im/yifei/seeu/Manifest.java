package im.yifei.seeu;

public final class Manifest {
  // Custom permissions
  public static final class permission {
    public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
  }
}

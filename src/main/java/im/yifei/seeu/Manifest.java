package im.yifei.seeu;

public final class Manifest {
  // Custom permissions
  public static final class permission {
    public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    /** Held by this app alone: the call screens take call broadcasts only from senders holding it. */
    public static final String CALL = "im.yifei.seeu.permission.CALL";
  }
}

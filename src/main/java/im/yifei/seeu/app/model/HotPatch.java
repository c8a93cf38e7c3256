package im.yifei.seeu.app.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("HotPatch")
public class HotPatch extends AVObject {
}

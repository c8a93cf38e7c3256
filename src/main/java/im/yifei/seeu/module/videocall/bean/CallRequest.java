/*
 * Holds one outgoing call's target id, charging flag and dial information, with no behaviour of
 * its own.
 */
package im.yifei.seeu.module.videocall.bean;

import im.yifei.seeu.module.videocall.model.DialInfo;

/**
 * 拨打电话模型
 */

public class CallRequest
{

    public String targetId;

    public boolean chargingEnabled;

    //拨号信息
    public DialInfo dialInfo;
}

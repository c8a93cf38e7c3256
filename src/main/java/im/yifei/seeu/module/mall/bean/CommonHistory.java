/*
 * Holds one generic history entry: either text content with a date, or a cost and get pair with a
 * date and success flag.
 */
package im.yifei.seeu.module.mall.bean;

import java.util.Date;

public class CommonHistory {

    /**
     * When true, the adapter's formatter renders content through Html.fromHtml; otherwise it shows
     * the text as is.
     */
    public boolean fomate;

    public String content;

    public String cost;
    public String get;

    public Date date;

    public String icon;
    public String iconId;
    public boolean isSuccess;

    public CommonHistory(){}

    public CommonHistory(String content,Date date){
        this.content = content;
        this.date  = date;
    }
    public CommonHistory(String cost,String get,Date date,boolean isSuccess){
        this.cost = cost;
        this.get = get;
        this.date = date;
        this.isSuccess = isSuccess;
    }
}

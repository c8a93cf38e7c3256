/*
 * Describes a gift that can be exchanged for points, built from a server map by fromMap and passed
 * between components as a Parcelable. The parcel constructor and writeToParcel share one
 * five-field order (name, points, imageUrl, objectId, description) and must change together.
 */
package im.yifei.seeu.module.mall.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;

import java.util.HashMap;

public class ExchangeGift implements Parcelable {
    public String name;
    public int points;
    public String imageUrl;
    public String objectId;
    public String description;


    public ExchangeGift() {
    }

    private ExchangeGift(Parcel in) {
        name = in.readString();
        points = in.readInt();
        imageUrl = in.readString();
        objectId = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(points);
        dest.writeString(imageUrl);
        dest.writeString(objectId);
        dest.writeString(description);
    }

    public static final Creator<ExchangeGift> CREATOR = new Creator<ExchangeGift>() {
        @Override
        public ExchangeGift createFromParcel(Parcel in) {
            return new ExchangeGift(in);
        }

        @Override
        public ExchangeGift[] newArray(int size) {
            return new ExchangeGift[size];
        }
    };


    /**
     * Fills a blank AVObject from the map to use its typed getters. The map is expected to hold an
     * image file under "image", whose URL is kept rather than the file; the description is read
     * from the key "describe", not "description".
     */
    public static ExchangeGift fromMap(HashMap map) {
        ExchangeGift gift = new ExchangeGift();
        AVObject object = new AVObject();
        AVUtils.copyPropertiesFromMapToAVObject(map, object);
        gift.imageUrl = object.getAVFile("image").getUrl();
        gift.name = object.getString("name");
        gift.points = object.getInt("points");
        // The id comes from the AVObject's objectId rather than a plain getString lookup.
        gift.objectId = object.getObjectId();
        gift.description = object.getString("describe");
        return gift;
    }


}

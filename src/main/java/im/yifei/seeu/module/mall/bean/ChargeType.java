/*
 * Carries one purchasable charge tier (amount, price, popular flag and id) through Android Parcels
 * so it can pass between components.
 */
package im.yifei.seeu.module.mall.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChargeType implements Parcelable {
    public int amount;
    public int price;
    public boolean popular;
    public String objectId;

    public ChargeType() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one order without the
     * other corrupts every field after the change.
     */
    private ChargeType(Parcel in) {
        amount = in.readInt();
        price = in.readInt();
        popular = in.readByte() != 0;
        objectId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amount);
        dest.writeInt(price);
        // The boolean travels as one byte, 1 or 0, matched by the != 0 test in the parcel
        // constructor.
        dest.writeByte((byte) (popular ? 1 : 0));
        dest.writeString(objectId);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild single instances and arrays.
     */
    public static final Creator<ChargeType> CREATOR = new Creator<ChargeType>() {
        @Override
        public ChargeType createFromParcel(Parcel in) {
            return new ChargeType(in);
        }

        @Override
        public ChargeType[] newArray(int size) {
            return new ChargeType[size];
        }
    };
}

/*
 * Holds one invitation record that is stored through the VS base class and can be sent between
 * Android components as a Parcelable. The two static queries read all stored records newest first,
 * optionally only the unhandled ones. The private Parcel constructor reads the fields back in
 * exactly the order writeToParcel writes them.
 */
package im.yifei.seeu.module.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import im.yifei.seeu.db.VS;

import java.util.Date;
import java.util.List;

/**
 * Stored through VS and passed between components as a Parcelable.
 */
public class InviteMessage extends VS implements Parcelable {

    public Date mDate;
    public String name;
    public String oppositeId;
    public String uid;
    public String avatar;
    public String status;
    public String desc;
    public String address;
    public String sex;

    public boolean isHandler;        //标识是否已经处理
    public static final String TAG = "inviteMessage";


    public static List<InviteMessage> getAll() {
        return getSelect(InviteMessage.class).orderBy("mDate DESC").findAll();
    }

    public static List<InviteMessage> getAllNoHandler() {
        // Unhandled records are matched with isHandler = 0, so the query compares the boolean with
        // an integer.
        return getSelect(InviteMessage.class)
                .where("isHandler = 0")
                .orderBy("mDate DESC").findAll();
    }

    public InviteMessage() {
        super();
    }

    /**
     * Reads must stay in the same order and types as writeToParcel, so a new field has to be added
     * at the same position in both methods.
     */
    private InviteMessage(Parcel in) {
        oppositeId = in.readString();
        uid = in.readString();
        long date = in.readLong();
        // -1 is the marker that writeToParcel writes for a null date.
        this.mDate = date == -1 ? null : new Date(date);
        name = in.readString();
        avatar = in.readString();
        desc = in.readString();
        isHandler = in.readByte() != 0;
        status = in.readString();
        address = in.readString();
        sex = in.readString();
        // _id goes through writeValue and readValue so that a null id survives the round trip.
        _id = (Integer) in.readValue(Integer.class.getClassLoader());
    }


    public static final Creator<InviteMessage> CREATOR = new Creator<InviteMessage>() {
        @Override
        public InviteMessage createFromParcel(Parcel in) {
            return new InviteMessage(in);
        }

        @Override
        public InviteMessage[] newArray(int size) {
            return new InviteMessage[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeString(oppositeId);
        dest.writeString(uid);
        dest.writeLong(mDate != null ? mDate.getTime() : -1);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(desc);
        dest.writeByte((byte) (isHandler ? 1 : 0));
        dest.writeString(status);
        dest.writeString(address);
        dest.writeString(sex);
        dest.writeValue(_id);
    }
}

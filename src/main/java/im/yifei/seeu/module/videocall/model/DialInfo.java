/*
 * Call data built from a key-value map returned by the cloud backend and passed between components
 * as a Parcelable. fromAVObject copies the map into a temporary AVObject and reads typed fields
 * from it. writeToParcel and the private Parcel constructor must write and read the fields in the
 * same order, or every field after a mismatch is misread.
 */
package im.yifei.seeu.module.videocall.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;

import java.util.Date;
import java.util.HashMap;

public class DialInfo implements Parcelable{

	public  String objectId;
	public  long maxTime;
	public  int recipientChatPoints;
	public  Date startTime ;
	public   Date endTime;
	public int cost;
	public boolean free;
	
	/**
	 * The map is copied into an AVObject so that its typed getters can read each value; the
	 * backend key isFree is stored in free.
	 */
	public static DialInfo fromAVObject(HashMap params ){
		AVObject result = new AVObject();
		AVUtils.copyPropertiesFromMapToAVObject(params, result);
		DialInfo r = new DialInfo();
		r.maxTime =  result.getLong("maxTime");
		r.objectId =  result.getObjectId();
		r.recipientChatPoints = result.getInt("recipientChatPoints");
		r.startTime =  result.getDate("startTime");
		r.endTime =  result.getDate("endTime");
		r.cost = result.getInt("cost");
		r.free = result.getBoolean("isFree");
		return r;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	private DialInfo(Parcel in ){
		objectId = in.readString();
		maxTime = in.readLong();
		recipientChatPoints = in.readInt();
		// Dates travel as epoch milliseconds, with -1 standing for null, so a null startTime or
		// endTime comes back as null.
		long time = in.readLong();
		startTime = time == -1 ? null : new Date(time);
		time = in.readLong();
		endTime =  time == -1 ? null : new Date(time);
		cost = in.readInt();
		// The boolean travels as a byte: 1 for true, 0 for false.
		free = in.readByte() == 0 ? false : true;
	}
	public DialInfo(){
		
	}
	/**
	 * Android uses this to rebuild instances from a Parcel; it hands each Parcel to the private
	 * constructor.
	 */
	public static final Creator<DialInfo> CREATOR = new Creator<DialInfo>() {
		
		@Override
		public DialInfo[] newArray(int size) {
			return new DialInfo[size];
		}
		
		@Override
		public DialInfo createFromParcel(Parcel source) {
			return new DialInfo(source);
		}
	};


	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(objectId);
		parcel.writeLong(maxTime);
		parcel.writeInt(recipientChatPoints);
		parcel.writeLong(startTime != null ? startTime.getTime() : -1);
		parcel.writeLong(endTime != null ? endTime.getTime() : -1);
		parcel.writeInt(cost);
		parcel.writeByte((byte)(free ? 1 : 0));
	}
}

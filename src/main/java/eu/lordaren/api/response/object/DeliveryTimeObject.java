/*
 * A delivery estimate with an amount, a status and a week, passed either by Java serialization or
 * as an Android Parcelable. The status is parcelled as its code string and rebuilt with
 * fromString. writeToParcel and createFromParcel must keep the same field order: amount, status,
 * week.
 */
package eu.lordaren.api.response.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DeliveryTimeObject implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each status wraps a code string, and toString returns that code.
	 */
	public enum DeliveryTimeStatus {
		AVAILABLE("DS_AVAILABLE_IN_STOCK"),
		ORDERED("DS_DATE_AS_WEEK"),
		WAITING_FOR_CONFIRMATION("DS_WAITING_FOR_CONFIRMATION_FROM_VENDOR"),
		UNCONFIRMED("DS_DELIVERY_NEEDS_CONFIRMATION");

		private String mValue;

		DeliveryTimeStatus(String value) {
			mValue = value;
		}

		public String toString() {
			return mValue;
		}

		/**
		 * Scans the constants in order and returns the first whose code equals the value. A null
		 * value or an unknown code gives null, so callers must handle a missing status.
		 */
		public static DeliveryTimeStatus fromString(String value) {
			if (value != null && DeliveryTimeStatus.values() != null) {
				for (DeliveryTimeStatus status : DeliveryTimeStatus.values()) {
					if (status != null && value.equals(status.toString())) {
						return status;
					}
				}
			}

			return null;
		}
	}

	private int Amount;

	private DeliveryTimeStatus Status;

	private String Week;

	public int getAmount() {
		return Amount;
	}

	public DeliveryTimeStatus getStatus() {
		return Status;
	}

	public String getWeek() {
		return Week;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Amount);
		// A null status is written as a null string. fromString turns it back into null when read.
		dest.writeString(Status != null ? Status.toString() : null);
		dest.writeString(Week);
	}

	public static final Parcelable.Creator<DeliveryTimeObject> CREATOR =
			new Parcelable.Creator<DeliveryTimeObject>() {
				public DeliveryTimeObject createFromParcel(Parcel in) {
					return new DeliveryTimeObject(in);
				}

				public DeliveryTimeObject[] newArray(int size) {
					return new DeliveryTimeObject[size];
				}
			};

	/**
	 * Empty constructor.
	 */
	public DeliveryTimeObject() {
	}

	/**
	 * Constructor for Parcelable mode.
	 * @param in Parcel
	 */
	public DeliveryTimeObject(Parcel in) {
		createFromParcel(in);
	}

	/**
	 * Protected, so subclasses can extend the read. It runs from the Parcel constructor, and the
	 * order of reads must match writeToParcel.
	 */
	protected void createFromParcel(Parcel in) {
		Amount = in.readInt();
		// The code string is mapped back to its constant. For example, "DS_DATE_AS_WEEK" becomes
		// ORDERED.
		Status = DeliveryTimeStatus.fromString(in.readString());
		Week = in.readString();
	}
}

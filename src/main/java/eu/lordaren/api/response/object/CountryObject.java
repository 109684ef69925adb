/*
 * A country entry that can be stored through Java serialization or passed between Android
 * components as a Parcelable. It carries an id, a name, a currency and a list of currencies.
 * writeToParcel and the private createFromParcel must handle the four fields in the same order,
 * because Parcel reads back by position. Equality depends only on the country id.
 */
package eu.lordaren.api.response.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class CountryObject implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	private String CountryId;

	private String Name;

	private ArrayList<String> CurrencyList;

	private String Currency;

	public String getCountryId() {
		return CountryId;
	}

	public String getName() {
		return Name;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof CountryObject) {
			// Only the ids are compared, so this object's id must be non-null.
			return getCountryId().equals(((CountryObject) object).getCountryId());
		} else if (object instanceof String) {
			// A bare String counts as equal when it matches the country id. For example, an object
			// with id "X" equals "X".
			return getCountryId().equals(object);
		} else {
			return super.equals(object);
		}
	}

	public String getCurrency() {
		return Currency;
	}

	public ArrayList<String> getCurrencyList() {
		return CurrencyList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is id, name, currency list, currency. createFromParcel reads in the same
	 * sequence, and changing one side without the other shifts every later field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(CountryId);
		dest.writeString(Name);
		dest.writeStringList(CurrencyList);
		dest.writeString(Currency);
	}

	public static final Parcelable.Creator<CountryObject> CREATOR =
			new Parcelable.Creator<CountryObject>() {
				public CountryObject createFromParcel(Parcel in) {
					return new CountryObject(in);
				}

				public CountryObject[] newArray(int size) {
					return new CountryObject[size];
				}
			};

	/**
	 * Empty constructor.
	 */
	public CountryObject() {
	}

	/**
	 * Constructor for Parcelable mode.
	 * @param in Parcel
	 */
	public CountryObject(Parcel in) {
		createFromParcel(in);
	}

	private void createFromParcel(Parcel in) {
		CountryId = in.readString();
		Name = in.readString();
		// readStringList fills an existing list, so a fresh one is created first. After
		// unparcelling, the list is never null.
		CurrencyList = new ArrayList<String>();
		in.readStringList(CurrencyList);
		Currency = in.readString();
	}

	@Override
	public String toString() {
		return "CategoryObject([" + getCountryId() + "] " + getName() + ")";
	}
}

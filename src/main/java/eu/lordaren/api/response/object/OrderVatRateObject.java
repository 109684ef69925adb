/*
 * Holds one VAT rate of an order, with its currency and with the rate and value as floats. It is
 * parcelled as currency, rate and value in that order, and createFromParcel reads the same three
 * fields in the same sequence. OrderObject writes and reads lists of it through CREATOR.
 */
package eu.lordaren.api.response.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class OrderVatRateObject implements Serializable, Parcelable
{
    public static final Parcelable.Creator<OrderVatRateObject> CREATOR = new Parcelable.Creator<OrderVatRateObject>()
    {
        @Override
        public OrderVatRateObject createFromParcel(Parcel in)
        {
            return new OrderVatRateObject(in);
        }

        @Override
        public OrderVatRateObject[] newArray(int size)
        {
            return new OrderVatRateObject[size];
        }
    };

    private static final long serialVersionUID = 1L;

    public OrderVatRateObject()
    {
    }

    public OrderVatRateObject(Parcel in)
    {
        createFromParcel(in);
    }

    /**
     * Currency in which the VAT rate is calculated.
     */
    private String Currency;
    
    /**
     * VAT rate.
     */
    private float Rate;
    
    /**
     * Value of VAT rate.
     */
    private float Value;
    
    /**
     * Returns the float exactly as parcelled. A float holds values such as 0.1 only approximately,
     * unlike the BigDecimal amounts in OrderObject.
     */
    public float getRate()
    {
        return Rate;
    }
    
    public float getValue()
    {
        return Value;
    }
    
    public String getCurrency()
    {
        return Currency;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Adding a field here needs the matching read at the same position in createFromParcel, or
        // every later read shifts.
        dest.writeString(Currency);
        dest.writeFloat(Rate);
        dest.writeFloat(Value);
    }

    private void createFromParcel(Parcel in)
    {
        Currency = in.readString();
        Rate= in.readFloat();
        Value = in.readFloat();
    }

    @Override
    public String toString()
    {
        // Shows only the rate, for example "OrderVatRateObject(23.0)" for a rate of 23.
        return "OrderVatRateObject(" + getRate() + ")";
    }
}

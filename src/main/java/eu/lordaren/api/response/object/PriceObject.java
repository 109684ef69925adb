/*
 * Holds a price for an amount, the base price it may be reduced from, and a special flag. It
 * carries them through a Parcel with the two BigDecimals written as plain strings.
 */
package eu.lordaren.api.response.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;

public class PriceObject implements Serializable, Parcelable
{
	private static final long serialVersionUID = 2L;
	
	public static final Parcelable.Creator<PriceObject> CREATOR = new Parcelable.Creator<PriceObject>()
    {
        @Override
        public PriceObject createFromParcel( Parcel iParcel )
        {
            return new PriceObject( iParcel );
        }

        @Override
        public PriceObject[] newArray( int iSize )
        {
            return new PriceObject[ iSize ];
        }
    };

	private int Amount;
	private BigDecimal PriceValue;
	private BigDecimal PriceBase;
	private boolean Special;

	public PriceObject() {}
	
	public PriceObject( Parcel iParcel )
    {
        createFromParcel( iParcel );
    }

	public BigDecimal getPriceValue()
	{
		return PriceValue;
	}
	
	public int getAmount()
	{
		return Amount;
	}
	
	public boolean isSpecial()
	{
		return Special;
	}	
	
	public BigDecimal getPriceBaseValue()
	{
		return PriceBase;
	}
	
	public boolean isDiscount()
	{
		// A zero base means none was set. compareTo ignores scale, so base 10.00 against value
		// 10.0 is not a discount, while base 12 against value 10 is.
		return PriceBase.floatValue() != 0f && PriceBase.compareTo( PriceValue ) != 0;
	}

	@Override
	public boolean equals( Object o )
	{
		if( o instanceof PriceObject )
		{
			// Unlike isDiscount, BigDecimal.equals is scale-sensitive: values 10.0 and 10.00 with
			// the same amount are not equal.
			return getPriceValue().equals( ( ( PriceObject ) o ).getPriceValue() ) && getAmount() == ( ( PriceObject ) o ).getAmount();
		}
		else
		{
			return super.equals( o );
		}
	}

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeInt( this.Amount );
        // toPlainString avoids exponent form and new BigDecimal keeps the scale, so "10.50" comes
        // back as 10.50; both prices must be non-null.
        dest.writeString( this.PriceValue.toPlainString() );
        dest.writeString( this.PriceBase.toPlainString() );
        dest.writeInt( this.Special ? 1 : 0 );
    }
    
    private void createFromParcel( Parcel in )
    {
        this.Amount = in.readInt();
        this.PriceValue = new BigDecimal( in.readString() );
        this.PriceBase = new BigDecimal( in.readString() );
        this.Special = in.readInt() == 1 ? true : false;
    }
    
    @Override
    public String toString()
    {
        return "PriceObject( " + getAmount() + ", " + getPriceValue() + "," + getPriceBaseValue() + " )";
    }
}

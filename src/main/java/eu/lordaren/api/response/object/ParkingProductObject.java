/*
 * Extends the base product with an amount, creation and modification dates, a directory id and an
 * item id. Parcelling chains to ProductObject: writeToParcel and createFromParcel both handle the
 * base fields first and then these five, in the same order.
 */
package eu.lordaren.api.response.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ParkingProductObject extends ProductObject
{
    /**
     * Redeclared so that unparcelling through this class's CREATOR yields a ParkingProductObject,
     * not the base type.
     */
    public static final Parcelable.Creator<ParkingProductObject> CREATOR = new Parcelable.Creator<ParkingProductObject>()
    {
        @Override
        public ParkingProductObject createFromParcel( Parcel iParcel )
        {
            return new ParkingProductObject( iParcel );
        }

        @Override
        public ParkingProductObject[] newArray( int iSize )
        {
            return new ParkingProductObject[ iSize ];
        }
    };

	private static final long serialVersionUID = 1L;
	
	private int Amount;
	private Date CreationDate;
	private Date LastModificationDate;
	private String ParkingDirectoryId;
	private String ParkingItemId;
	
	public ParkingProductObject() {}    

    /**
     * The implicit super() is the no-arg constructor; the overridden createFromParcel reads the
     * base part itself, so the parcel is read once.
     */
    public ParkingProductObject( Parcel iParcel )
    {
        createFromParcel( iParcel );
    }
    
	public int getAmount()
	{
		return Amount;
	}
	
	public String getItemId()
	{
		return ParkingItemId;
	}
	
	public Date getCreationDate()
	{
		return CreationDate;
	}
	
	public Date getLastModificationDate()
	{
		return LastModificationDate;
	}
	
	public String getDirectoryId()
	{
		return ParkingDirectoryId;
	}	

    @Override
    public boolean equals( Object o )
    {
        // Two of these are equal by item id; comparing with a plain ProductObject falls through to
        // the base equals, which compares symbols instead.
        if( o instanceof ParkingProductObject )
        {
            return getItemId().equals( ( ( ParkingProductObject )o ).getItemId() );
        }
        else
        {
            return super.equals( o );
        }
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // Base fields must come first, mirroring super.createFromParcel in createFromParcel.
        super.writeToParcel( dest, flags );
        dest.writeInt( this.Amount );
        dest.writeSerializable( this.CreationDate );
        dest.writeSerializable( this.LastModificationDate );
        dest.writeString( this.ParkingDirectoryId );
        dest.writeString( this.ParkingItemId );
    }

    @Override
    protected void createFromParcel( Parcel in )
    {
        super.createFromParcel( in );
        this.Amount = in.readInt();
        this.CreationDate = ( Date )in.readSerializable();
        this.LastModificationDate = (Date) in.readSerializable();
        this.ParkingDirectoryId = in.readString();
        this.ParkingItemId = in.readString();
    }
    
    @Override
    public String toString()
    {
        return "ParkingProductObject( " + getDirectoryId() + ", " + getItemId() + ", " + getSymbol() + " )";
    }
}

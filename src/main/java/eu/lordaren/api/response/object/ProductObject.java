/*
 * Holds a product record: symbols, descriptive text, image and information-page URLs, ordering
 * limits, delivery times, status flags, weight and unit. It is both Serializable and Parcelable.
 * writeToParcel and createFromParcel must keep the same field order, and ParkingProductObject
 * extends both by appending its own fields after these. URL getters turn protocol-relative
 * addresses into full ones with the Api protocol. The status flags drive is() and
 * getResIdForStatus, which picks a drawable resource.
 */
package eu.lordaren.api.response.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.lordaren.android.R;

import eu.lordaren.api.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductObject implements Serializable, Parcelable
{
    /**
     * Product flags, carried inside the parcel as their name strings.
     */
    public enum Status
    {
        NEW("NEW"), SALE("SALE"), PROMOTED("PROMOTED"), DANGEROUS("DANGEROUS"), AVAILABLE_WHILE_STOCKS_LAST("AVAILABLE_WHILE_STOCKS_LAST"), HARDLY_AVAILABLE("HARDLY_AVAILABLE"), ONLY_FOR_SPECIAL_ORDER("ONLY_FOR_SPECIAL_ORDER"), CANNOT_BE_ORDERED("CANNOT_BE_ORDERED"), ACID("ACID"), NOT_IN_OFFER("NOT_IN_OFFER"), INVALID("INVALID");

        private String mValue;

        private Status( String value )
        {
            mValue = value;
        }

        @Override
        public String toString()
        {
            return mValue;
        }

        /**
         * Null or unknown input returns null instead of throwing; matching is exact and
         * case-sensitive.
         */
        public static Status fromString( String val )
        {
            if( val != null && values() != null )
            {
                for( Status s : values() )
                {
                    if( val.equals( s.toString() ) ) { return s; }
                }
            }
            return null;
        }
    }

    protected static final long serialVersionUID = 3L;

    /**
     * Android reads this static field to rebuild a ProductObject; the Parcel constructor fills all
     * fields through createFromParcel.
     */
    public static final Parcelable.Creator<ProductObject> CREATOR = new Parcelable.Creator<ProductObject>()
    {
        @Override
        public ProductObject createFromParcel( Parcel iParcel )
        {
            return new ProductObject( iParcel );
        }

        @Override
        public ProductObject[] newArray( int iSize )
        {
            return new ProductObject[ iSize ];
        }
    };

    private String CategoryId;
    private String Category;
    private String CustomerSymbol;
    private ArrayList<DeliveryTimeObject> DeliveryList;
    private String Description;
    private int MinAmount;
    private int Multiples;
    private String OriginalSymbol;
    private String Photo;
    private String Producer;
    private String ProductInformationPage;
    private List<Status> ProductStatusList;
    private int SuppliedAmount;
    private String Symbol;
    private String Thumbnail;
    private String Unit;
    private float Weight;

    public ProductObject()
    {

    }

    public ProductObject( Parcel iParcel )
    {
        createFromParcel( iParcel );
    }

    public String getSymbol()
    {
        return Symbol;
    }

    public String getOriginalSymbol()
    {
        return OriginalSymbol;
    }

    public String getProducer()
    {
        return Producer;
    }

    public String getDescription()
    {
        return Description;
    }

    public String getCategoryId()
    {
        return CategoryId;
    }

    public String getCategory()
    {
        return Category;
    }

    public String getPhoto()
    {
        // Null or empty gives "". Otherwise a leading "//" is replaced by the Api protocol string,
        // e.g. "//img/p.jpg" becomes that protocol plus "img/p.jpg". getThumbnail and
        // getProductInformationPage work the same way.
        return ( Photo != null && Photo.length() > 0 ) ? Photo.replaceFirst( "^//", Api.getInstance().getApiProtocol() ) : "";
    }

    public String getThumbnail()
    {
        return ( Thumbnail != null && Thumbnail.length() > 0 ) ? Thumbnail.replaceFirst( "^//",
            Api.getInstance().getApiProtocol() ) : "";
    }

    public float getWeight()
    {
        return Weight;
    }

    public int getSuppliedAmount()
    {
        return SuppliedAmount;
    }

    public int getMinAmount()
    {
        return MinAmount;
    }

    public int getMultiples()
    {
        return Multiples;
    }

    public String getProductInformationPage()
    {
        return ( ProductInformationPage != null && ProductInformationPage.length() > 0 ) ? ProductInformationPage.replaceFirst( "^//",
            Api.getInstance().getApiProtocol() ) : "";
    }

    public String getUnit()
    {
        return Unit;
    }

    public String getCustomerSymbol()
    {
        return CustomerSymbol;
    }

    public ArrayList<DeliveryTimeObject> getDeliveryList()
    {
        return DeliveryList;
    }

    public List<Status> getStatusList()
    {
        return ProductStatusList;
    }

    public boolean is( Status status )
    {
        // ProductStatusList must be non-null; an instance built by createFromParcel always has a
        // list, possibly empty.
        return ProductStatusList.contains( status );
    }

    @Override
    public boolean equals( Object o )
    {
        if( o instanceof ProductObject )
        {
            // Products are equal by Symbol, which must be non-null on this side; anything else
            // uses Object identity.
            return getSymbol().equals( ( ( ProductObject )o ).getSymbol() );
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
        dest.writeString( this.CategoryId );
        dest.writeString( this.Category );
        dest.writeString( this.CustomerSymbol );
        // writeTypedList accepts a null list and createTypedArrayList returns null for it, so a
        // missing DeliveryList stays null after a round trip.
        dest.writeTypedList( this.DeliveryList );
        dest.writeString( this.Description );
        dest.writeInt( this.MinAmount );
        dest.writeInt( this.Multiples );
        dest.writeString( this.OriginalSymbol );
        dest.writeString( this.Photo );
        dest.writeString( this.Producer );
        dest.writeString( this.ProductInformationPage );

        // Statuses travel as strings. A null list is written as an empty one, so after
        // unparcelling ProductStatusList is empty rather than null. Each element must be non-null,
        // as toString is called on it.
        List<String> statuslist = new ArrayList<String>();
        if( this.ProductStatusList != null )
        {
            for( Status status : this.ProductStatusList )
            {
                statuslist.add( status.toString() );
            }
        }
        dest.writeStringList( statuslist );
        dest.writeInt( this.SuppliedAmount );
        dest.writeString( this.Symbol );
        dest.writeString( this.Thumbnail );
        dest.writeString( this.Unit );
        dest.writeFloat( this.Weight );
    }

    protected void createFromParcel( Parcel in )
    {
        this.CategoryId = in.readString();
        this.Category = in.readString();
        this.CustomerSymbol = in.readString();
        this.DeliveryList = in.createTypedArrayList( DeliveryTimeObject.CREATOR );
        this.Description = in.readString();
        this.MinAmount = in.readInt();
        this.Multiples = in.readInt();
        this.OriginalSymbol = in.readString();
        this.Photo = in.readString();
        this.Producer = in.readString();
        this.ProductInformationPage = in.readString();

        // Each string goes back through Status.fromString, so a name that matches no constant
        // becomes a null entry in the list.
        ArrayList<String> statuslist = in.createStringArrayList();
        this.ProductStatusList = new ArrayList<ProductObject.Status>( statuslist.size() );
        for( String status : statuslist )
        {
            this.ProductStatusList.add( Status.fromString( status ) );
        }
        this.SuppliedAmount = in.readInt();
        this.Symbol = in.readString();
        this.Thumbnail = in.readString();
        this.Unit = in.readString();
        this.Weight = in.readFloat();
    }

    @Override
    public String toString()
    {
        return "ProductObject(" + getSymbol() + ")";
    }

    /**
     * Returns the drawable for the first flag found in the order NEW, PROMOTED, SALE, or 0 when
     * none is set; e.g. a product that is both SALE and NEW gets the NEW icon. It calls is(), so
     * the status list must be non-null.
     */
    public int getResIdForStatus()
    {
        int result = 0;
        if( is( Status.NEW ) )
        {
            result = R.drawable.ic_product_status_new;
        }
        else if( is( Status.PROMOTED ) )
        {
            result = R.drawable.ic_product_status_promoted;
        }
        else if( is( Status.SALE ) )
        {
            result = R.drawable.ic_product_status_sale;
        }

        return result;
    }

}

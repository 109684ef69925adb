/*
 * Holds one directory record: id, name, description, product count, creation and modification
 * dates, access level, and whether it is public with its token and URL. It can go through Java
 * serialization or an Android Parcel. newInstance builds a fresh record. The Parcel constructor
 * and CREATOR rebuild a record by reading fields in exactly the order writeToParcel writes them.
 * Equality is by directory id, and a bare id string also matches.
 */
package eu.lordaren.api.response.object;

import android.os.Parcel;
import android.os.Parcelable;

import eu.lordaren.api.Api;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class ParkingDirectoryObject implements Serializable, Parcelable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Android uses this static field to rebuild instances from a Parcel; createFromParcel
	 * delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<ParkingDirectoryObject> CREATOR = new Parcelable.Creator<ParkingDirectoryObject>()
    {
        @Override
        public ParkingDirectoryObject createFromParcel( Parcel iParcel )
        {
            return new ParkingDirectoryObject( iParcel );
        }

        @Override
        public ParkingDirectoryObject[] newArray( int iSize )
        {
            return new ParkingDirectoryObject[ iSize ];
        }
    };
	
	public enum DirectoryAccessLevel
	{
		PRIVATE("PRIVATE"), SHARED("SHARED");
		
		private String mValue;
		
        private DirectoryAccessLevel( String value )
        {
        	mValue = value;
        }
        
        @Override
        public String toString()
        {
        	return mValue;
        }
        
        /**
         * Matches the stored string exactly and case-sensitively; anything else, such as "shared",
         * gives null. val must be non-null, since val.equals is called on it.
         */
        public static DirectoryAccessLevel fromString( String val )
        {
        	for( DirectoryAccessLevel dal: DirectoryAccessLevel.values() )
        	{
        		if( val.equals( dal.toString() ) ) return dal;
        	}
        	return null;
        }        
	}

	private DirectoryAccessLevel ParkingDirectoryAccessLevel;
	private String ParkingDirectoryId;
	private String ParkingDirectoryName;
	private String ParkingDirectoryDescription;
	private int TotalProducts;
	private Date CreationDate;
	private Date LastModificationDate;
	private boolean ParkingDirectoryIsPublic;
	private String ParkingPublicToken;
	private String ParkingDirectoryPublicUrl;
	
	/**
	 * The given id, of a directory just created, is stored as the directory id and the name is left
	 * empty. Creation and modification times are the same instant. A new directory is PRIVATE and
	 * not public.
	 */
	public static ParkingDirectoryObject newInstance( String iDirectoryId )
	{
		// Both date fields share this one Date object.
		Date now = Calendar.getInstance().getTime();
		ParkingDirectoryObject po = new ParkingDirectoryObject();		
		
		po.ParkingDirectoryId = iDirectoryId;
		po.ParkingDirectoryName = "";
		po.ParkingDirectoryDescription = "";
		po.TotalProducts = 0;
		po.CreationDate = now;
		po.LastModificationDate = now;
		po.ParkingDirectoryIsPublic = false;
		po.ParkingPublicToken = "";
		po.ParkingDirectoryPublicUrl = "";
		po.ParkingDirectoryAccessLevel = DirectoryAccessLevel.PRIVATE;
		return po;
	}
	
	public ParkingDirectoryObject() {}
    
    public ParkingDirectoryObject( Parcel iParcel )
    {
        createFromParcel( iParcel );
    }
    

	public DirectoryAccessLevel getDirectoryAccessLevel()
	{
		return ParkingDirectoryAccessLevel;
	}

	public String getDirectoryName()
	{
		return ParkingDirectoryName;
	}

	public String getDirectoryId()
	{
		return ParkingDirectoryId;
	}

	public String getDirectoryDescription()
	{
		return ParkingDirectoryDescription;
	}

	public int getTotalProducts()
	{
		return TotalProducts;
	}

	public Date getCreationDate()
	{
		return CreationDate;
	}

	public Date getLastModificationDate()
	{
		return LastModificationDate;
	}

	public boolean isPublic()
	{
		return ParkingDirectoryIsPublic;
	}

	public String getPublicToken()
	{
		return ParkingPublicToken;
	}

	public String getPublicUrl()
	{
		// Null or empty gives "". Otherwise only a leading "//" is replaced by the string from
		// Api.getInstance().getApiProtocol(), e.g. "//host/d/1" becomes that protocol followed by
		// "host/d/1"; any other URL is returned unchanged.
		return ( ParkingDirectoryPublicUrl != null && ParkingDirectoryPublicUrl.length() > 0 ) ? ParkingDirectoryPublicUrl.replaceFirst( "^//", Api.getInstance().getApiProtocol() ) : "";
	}
	
    @Override
    public boolean equals( Object o )
    {
        // Another directory with the same id, or a String equal to the id, counts as equal;
        // getDirectoryId must be non-null. Other types fall back to Object identity.
        if( o instanceof ParkingDirectoryObject )
        {
            return getDirectoryId().equals( ( ( ParkingDirectoryObject )o ).getDirectoryId() );
        }
        else if( o instanceof String )
        {
            return getDirectoryId().equals( o );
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
        // The write order here is the read order in createFromParcel; adding or moving a field
        // means changing both methods together.
        dest.writeSerializable( this.CreationDate );
        // A null modification date is written as the creation date, so after a round trip it is
        // non-null whenever CreationDate was.
        if( this.LastModificationDate == null )
        {
            dest.writeSerializable( this.CreationDate );
        }
        else
        {
            dest.writeSerializable( this.LastModificationDate );
        }
        // The access level must be non-null, as toString is called on it.
        dest.writeString( this.ParkingDirectoryAccessLevel.toString() );
        dest.writeString( this.ParkingDirectoryDescription );
        dest.writeString( this.ParkingDirectoryId );
        // writeValue boxes the boolean to Boolean, which the cast in createFromParcel expects.
        dest.writeValue( this.ParkingDirectoryIsPublic );
        dest.writeString( this.ParkingDirectoryName );
        dest.writeString( this.ParkingPublicToken );
        dest.writeString( this.ParkingDirectoryPublicUrl );
        dest.writeInt( this.TotalProducts );
    }
    
    protected void createFromParcel( Parcel in )
    {
        this.CreationDate = ( Date )in.readSerializable();
        this.LastModificationDate = ( Date )in.readSerializable();
        // A string matching no constant gives a null access level.
        this.ParkingDirectoryAccessLevel = DirectoryAccessLevel.fromString( in.readString() );
        this.ParkingDirectoryDescription = in.readString();
        this.ParkingDirectoryId = in.readString();
        this.ParkingDirectoryIsPublic = (Boolean) in.readValue( Boolean.class.getClassLoader() );
        this.ParkingDirectoryName = in.readString();
        this.ParkingPublicToken = in.readString();
        this.ParkingDirectoryPublicUrl = in.readString();
        this.TotalProducts = in.readInt();
    }
    
    @Override
    public String toString()
    {
        return "ParkingDirectoryObject( " + getDirectoryId() + ", " + getDirectoryName() + " )";
    }
}

/*
 * Holds one named parameter with its id, value and value id. It is parcelled as id, name, value
 * and value id in that order, and createFromParcel reads them back in the same sequence. Equality
 * rests on the parameter id alone.
 */
package eu.lordaren.api.response.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ParameterObject implements Serializable, Parcelable
{
    public static final Parcelable.Creator<ParameterObject> CREATOR = new Parcelable.Creator<ParameterObject>()
    {
        @Override
        public ParameterObject createFromParcel(Parcel in)
        {
            return new ParameterObject(in);
        }

        @Override
        public ParameterObject[] newArray(int size)
        {
            return new ParameterObject[size];
        }
    };

    private static final long serialVersionUID = 1L;

    public ParameterObject()
    {
    }

    public ParameterObject(Parcel in)
    {
        createFromParcel(in);
    }

    /**
     * Parameter unique id.
     */
    private int ParameterId;
    
    /**
     * Parameter name.
     */
    private String ParameterName;
    
    /**
     * Parameter value.
     */
    private String ParameterValue;
    
    /**
     * Parameter value id.
     */
    private int ParameterValueId;
    
    public int getParameterId()
    {
        return ParameterId;
    }
    
    public String getParameterName()
    {
        return ParameterName;
    }
    
    public int getParameterValueId()
    {
        return ParameterValueId;
    }
    
    public String getParameterValue()
    {
        return ParameterValue;
    }

    @Override
    public boolean equals(Object object)
    {
        // Only ParameterId is compared, so two entries with id 5 are equal even when their names,
        // values or value ids differ. Other types fall back to identity.
        if(object instanceof ParameterObject){
            return getParameterId() == ((ParameterObject)object).getParameterId();
        }

        return super.equals(object);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The two ints frame the two strings. Any change to this order needs the same change in
        // createFromParcel, or the ints and strings are read from the wrong positions.
        dest.writeInt(ParameterId);
        dest.writeString(ParameterName);
        dest.writeString(ParameterValue);
        dest.writeInt(ParameterValueId);
    }

    private void createFromParcel(Parcel in)
    {
        ParameterId = in.readInt();
        ParameterName = in.readString();
        ParameterValue = in.readString();
        ParameterValueId = in.readInt();
    }

    @Override
    public String toString()
    {
        // Prints both ids, for example "ParameterObject(5, 12)" for parameter 5 with value id 12.
        return "ParameterObject(" + getParameterId() + ", " + getParameterValueId() + ")";
    }
}

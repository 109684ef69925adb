/*
 * Describes one document attached to a product: a type code from DocType and a URL. The object
 * travels as Java Serializable or as an Android Parcel. writeToParcel stores the type's code
 * string and the raw URL, and the Parcel constructor restores them through createFromParcel and
 * DocType.fromString, so both sides must keep the same field order. getDocumentUrl and equals both
 * see the URL after its leading "//" is replaced by the API protocol.
 */
package eu.lordaren.api.response.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.lordaren.android.R;

import eu.lordaren.api.Api;

import java.io.Serializable;

public class DocumentObject implements Serializable, Parcelable
{
    /**
     * Android uses this to rebuild instances from a Parcel through the Parcel constructor;
     * newArray only allocates, so every slot starts as null.
     */
    public static final Parcelable.Creator<DocumentObject> CREATOR = new Parcelable.Creator<DocumentObject>()
    {
        @Override
        public DocumentObject createFromParcel(Parcel in)
        {
            return new DocumentObject(in);
        }

        @Override
        public DocumentObject[] newArray(int size)
        {
            return new DocumentObject[size];
        }
    };

    private static final long serialVersionUID = 1L;

    public DocumentObject()
    {
    }

    public DocumentObject(Parcel in)
    {
        createFromParcel(in);
    }


    private DocType DocumentType;

    private String DocumentUrl;

    public String getDocumentUrl()
    {
        if (null != DocumentUrl && DocumentUrl.length() > 0) {
            return DocumentUrl.replaceFirst("^//", Api.getInstance().getApiProtocol());
        }
        return "";
    }

    public DocType getDocumentType()
    {
        return DocumentType;
    }

    @Override
    public boolean equals(Object object)
    {
        // Two documents match when their types are equal and their rewritten URLs are equal. A
        // null URL and an empty one both read as "" here, so they compare equal. Anything that is
        // not a DocumentObject falls back to identity.
        if(object instanceof DocumentObject){
            return getDocumentType().equals(((DocumentObject)object).getDocumentType())
                    && getDocumentUrl().equals(((DocumentObject)object).getDocumentUrl());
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
        // The type is stored by its code string, for example "IMAGE" for NOT_DOC_IMAGE, not by its
        // enum name.
        dest.writeString(DocumentType.toString());
        dest.writeString(DocumentUrl);
    }

    private void createFromParcel(Parcel in)
    {
        DocumentType = DocType.fromString(in.readString());
        DocumentUrl = in.readString();
    }

    @Override
    public String toString()
    {
        return "DocumentObject(" + getDocumentType() + ")";
    }

    public enum DocType
    {
        DTE("DTE", R.string.product_attachment_type_dte),
        KCH("KCH", R.string.product_attachment_type_kch),
        INS("INS", R.string.product_attachment_type_ins),
        GWA("GWA", R.string.product_attachment_type_gwa),
        SFT("SFT", R.string.product_attachment_type_sft),
        INB("INB", R.string.product_attachment_type_inb),
        PRE("PRE", R.string.product_attachment_type_pre),
        MOV("MOV", R.string.product_attachment_type_mov),
        YTB("YTB", R.string.product_attachment_type_ytb),
        NOT_DOC_IMAGE("IMAGE", R.string.product_attachment_type_img);

        String mValue;
        int mLabelResourceId;

        DocType(String value, int labelResourceId)
        {
            mValue = value;
            mLabelResourceId = labelResourceId;
        }

        @Override
        public String toString()
        {
            return mValue;
        }

        /**
         * Scans all constants and returns the one whose code equals value, or null when none does.
         * For example, "IMAGE" gives NOT_DOC_IMAGE, but "NOT_DOC_IMAGE" gives null. value is
         * dereferenced, so it must not be null.
         */
        public static DocType fromString(String value)
        {
            DocType returnValue = null;

            for(DocType type : DocType.values()) {
                if(value.equals(type.toString())) {
                    returnValue = type;
                }
            }

            return returnValue;
        }

        public int getLabelResourceId()
        {
            return mLabelResourceId;
        }
    }
}

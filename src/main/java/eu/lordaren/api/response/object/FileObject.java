/*
 * Holds the photo URLs and the document list of a product; photo URLs get the same leading "//"
 * rewrite that DocumentObject applies to its own URL.
 */
package eu.lordaren.api.response.object;

import eu.lordaren.api.Api;

import java.io.Serializable;
import java.util.ArrayList;

public class FileObject implements Serializable
{
    private static final long serialVersionUID = 8548688019682793167L;

    /**
     * List of product's image URLS
     */
    private ArrayList<String> PhotoList;

    /**
     * List of product's documents
     */
    private ArrayList<DocumentObject> DocumentList;

    public ArrayList<String> getPhotoList()
    {
        // Builds a new list on each call, dropping null and empty entries and replacing a leading
        // "//" with the API protocol. PhotoList itself is left as it is and must not be null.
        ArrayList<String> list = new ArrayList<String>(PhotoList.size());

        String protocol = Api.getInstance().getApiProtocol();

        for (String url : PhotoList) {

            if (null != url && url.length() > 0) {
                list.add(url.replaceFirst("^//", protocol));
            }

        }

        return list;
    }

    public ArrayList<DocumentObject> getDocumentList()
    {
        return DocumentList;
    }

    @Override
    public boolean equals(Object object)
    {
        // Photo lists are compared after filtering, so two objects whose lists differ only in null
        // or empty entries count as equal.
        if(object instanceof FileObject){
            return getDocumentList().equals(((FileObject)object).getDocumentList())
                   && getPhotoList().equals(((FileObject)object).getPhotoList());
        }

        return super.equals(object);
    }
}

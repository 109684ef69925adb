package eu.lordaren.api.response.object;

import android.os.Parcel;
import android.os.Parcelable;

import eu.lordaren.api.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CategoryObject implements Serializable, Parcelable {

	/**
	 * Marks a category with no search count.
	 */
	private static final int DONT_USE_FOUND_PRODUCTS_COUNTER = -1;

	private static final long serialVersionUID = 1L;

	private String Id;

	private String ParentId;

	private int Depth;

	private String Name;

	private int TotalProducts;

	private String Thumbnail;

	private ArrayList<CategoryObject> SubTree;

	/* Number of products found for this category if in search mode */
	private int FoundProducts = DONT_USE_FOUND_PRODUCTS_COUNTER;

	/**
	 * Not written to the parcel, so an unparcelled tree has no parent links until buildTree runs
	 * again.
	 */
	private CategoryObject mParentCategory = null;

	/**
	 * Sets the parent of every descendant, depth first; the root keeps its own parent. Every node,
	 * leaves included, must have a non-null SubTree.
	 */
	public static void buildTree(CategoryObject category) {
		for (CategoryObject subTree : category.getSubTree()) {
			subTree.setParentCategory(category);
			buildTree(subTree);
		}
	}

	/**
	 * Map search count to category object (counter based on category id).
	 *
	 * @param results
	 */
	public void mapSearchResults(HashMap<String, Integer> results) {
		// A category missing from the results gets 0, not -1, so it stays in search mode and shows
		// 0 products.
		int found = 0;
		if (results.containsKey(this.getId())) {
			found = results.get(this.getId());
		}

		this.setFoundProducts(found);

		// Recurses so the whole subtree leaves regular mode, not just this node.
		if (this.SubTree != null && this.SubTree.size() > 0) {
			for (CategoryObject subCategory : this.SubTree) {
				subCategory.mapSearchResults(results);
			}
		}
	}

	/**
	 * Return a products count depending on search or regular mode.
	 *
	 * @return the number of products found for this category if there is a search,
	 *		 or total number of products for this category if there is no search.
	 */
	public int getProductCount() {
		// Example: FoundProducts -1 with TotalProducts 120 gives 120; FoundProducts 5 gives 5.
		return DONT_USE_FOUND_PRODUCTS_COUNTER == FoundProducts ? getTotalProducts() : FoundProducts;
	}

	public void setFoundProducts(int value) {
		FoundProducts = value;
	}

	/**
	 * @return the number of products found for this category if in search mode, 0 otherwise.
	 */
	public int getFoundProducts() {
		return DONT_USE_FOUND_PRODUCTS_COUNTER == FoundProducts ? 0 : FoundProducts;
	}

	public String getId() {
		return Id;
	}

	public String getParentId() {
		return ParentId;
	}

	public int getDepth() {
		return Depth;
	}

	public String getName() {
		return Name;
	}

	public int getTotalProducts() {
		return TotalProducts;
	}

	public ArrayList<CategoryObject> getSubTree() {
		return SubTree;
	}

	/**
	 * Return an absolute URL
	 * @return String
	 */
	public String getThumbnail() {
		// Only a leading "//" is replaced and the slashes go with it, so the protocol value must
		// supply them. A null thumbnail gives "", never null.
		return Thumbnail != null ? Thumbnail.replaceFirst("^//", Api.getInstance().getApiProtocol()) : "";
	}

	@Override
	public boolean equals(Object object) {
		// Equal by id only, so the id must be non-null; other types fall back to identity.
		return (object instanceof CategoryObject) ? getId().equals(((CategoryObject) object).getId()) : super.equals(object);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads these fields back in exactly this order.
		dest.writeString(Id);
		dest.writeString(ParentId);
		dest.writeInt(Depth);
		dest.writeString(Name);
		dest.writeInt(TotalProducts);
		dest.writeString(Thumbnail);
		dest.writeInt(FoundProducts);
		// Subcategories are written recursively through CREATOR; parent links are not.
		dest.writeTypedList(SubTree);
	}

	public static final Parcelable.Creator<CategoryObject> CREATOR =
			new Parcelable.Creator<CategoryObject>() {
				public CategoryObject createFromParcel(Parcel in) {
					return new CategoryObject(in);
				}

				public CategoryObject[] newArray(int size) {
					return new CategoryObject[size];
				}
			};

	/**
	 * Empty constructor.
	 */
	public CategoryObject() {
	}

	/**
	 * Constructor for Parcelable mode.
	 * @param in Parcel
	 */
	public CategoryObject(Parcel in) {
		createFromParcel(in);
	}

	private void createFromParcel(Parcel in) {
		Id = in.readString();
		ParentId = in.readString();
		Depth = in.readInt();
		Name = in.readString();
		TotalProducts = in.readInt();
		Thumbnail = in.readString();
		FoundProducts = in.readInt();

		// A list is always created, so an unparcelled category never has a null SubTree.
		SubTree = new ArrayList<CategoryObject>();
		in.readTypedList(SubTree, CategoryObject.CREATOR);
	}


	@Override
	public String toString() {
		return "CategoryObject(" + getId() + ")";
	}

	public void setParentCategory(CategoryObject parent) {
		this.mParentCategory = parent;
	}

	public CategoryObject getParentCategory() {
		return this.mParentCategory;
	}

}

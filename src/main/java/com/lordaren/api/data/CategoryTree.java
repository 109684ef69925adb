/*
 * Wraps a root Category. toString() gives, for example, "CategoryTree[Category(1, "Root") : 3]".
 */
package com.lordaren.api.data;

public class CategoryTree {

    private Category mRootCategory;

    public CategoryTree(Category rootCategory) {
        mRootCategory = rootCategory;
    }

    @Override
    public String toString() {
        return String.format("CategoryTree[%s]", mRootCategory.toString());
    }

}

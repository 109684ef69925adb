/*
 * Wraps an integer category id and compares and hashes it through its decimal text. So it equals
 * another CategoryId with the same number, and also a String with exactly that text. It is the key
 * type for Category children maps.
 */
package com.lordaren.api.data;

import com.fasterxml.jackson.annotation.JsonCreator;

public final class CategoryId {

    private Integer mCategoryId;

    public CategoryId(int id) {
        mCategoryId = Integer.valueOf(id);
    }

    /**
     * This constructor is provided for Jackson to initialize object with known string
     */
    @JsonCreator
    public CategoryId(String id) {
        // Accepts only decimal text, otherwise NumberFormatException. "042" is stored as 42 and
        // prints as "42".
        mCategoryId = Integer.valueOf(id, 10);
    }

    @Override
    public String toString() {
        return String.valueOf(mCategoryId);
    }

    @Override
    public boolean equals(Object o) {
        // new CategoryId(7).equals("7") is true, while equals("07") is false because the text
        // differs.
        return (o instanceof CategoryId) ? toString().equals(((CategoryId) o).toString()) : (o instanceof String) ? toString()
                .equals(o) : false;
    }

    @Override
    public int hashCode() {
        // Hashing the same text that equals compares keeps the two consistent for map keys.
        return toString().hashCode();
    }
}

/*
 * Builds an in-memory category tree from JSON with a custom streaming Jackson deserializer. Each
 * JSON object becomes a Category, and the Id, Name and Thumbnail scalars fill its fields. Every
 * nested object, whatever field name it sits under, becomes a child keyed by its CategoryId and
 * linked back to its parent. The deserializer counts the objects created and tracks nesting depth.
 * It logs timing and embedded values to stderr.
 */
package com.lordaren.api.data;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import eu.lordaren.api.Api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@JsonDeserialize(using = Category.Deserializer.class)
public class Category {

    private CategoryId mCategoryId;
    private String mCategoryName;
    private String mCategoryThumbnailUrl;
    private Category mParent;
    /**
     * Keyed by each child's CategoryId. A later child with the same id replaces the earlier one,
     * and a child with no Id field goes under the null key.
     */
    private Map<CategoryId, Category> mChildren = new HashMap<CategoryId, Category>();

    @Override
    public String toString() {
        return String.format("Category(%s, \"%s\") : %d", mCategoryId, mCategoryName, mChildren != null ? mChildren
                .size() : 0);
    }

    public CategoryId getCategoryId() {
        return mCategoryId;
    }

    public boolean hasParentCategory() {
        return mParent != null;
    }

    public Category getParentCategory() {
        return mParent;
    }

    public String getName() {
        return mCategoryName;
    }

    public boolean hasThumbnail() {
        // No Thumbnail field in the JSON, or an empty one, gives false.
        return mCategoryThumbnailUrl != null && mCategoryThumbnailUrl.length() > 0;
    }

    public String getThumbnailUrl() {
        return mCategoryThumbnailUrl;
    }

    public boolean hasSubCategories() {
        return mChildren.size() > 0;
    }

    public Map<CategoryId, Category> getSubCategories() {
        return mChildren;
    }

    public static class Deserializer extends JsonDeserializer<Category> {

        /**
         * Counters live in the deserializer instance; deserialize() resets mObjects but not
         * mLevel.
         */
        private int mLevel = 0;
        private int mObjects = 0;

        private String indent() {
            String str = "..";
            String pre = "";
            // Gives mLevel + 1 copies of "..", so level 2 yields "......".
            for (int i = mLevel; i >= 0; i--) {
                pre += str;
            }
            return pre;
        }

        /**
         * Expects the parser just after this object's START_OBJECT and reads until the matching
         * END_OBJECT or the end of input. Array tokens have no case, so objects inside arrays also
         * become children of the current category.
         */
        private Category parseCategoryObject(JsonParser jp, Category parent) throws IOException, JsonProcessingException {
            Category category = new Category();
            Category child;
            category.mParent = parent;
            mObjects += 1;

            JsonToken token;
            // The most recent field name decides what the next scalar value fills.
            String currentName = "";
            while ((token = jp.nextToken()) != null) {
                switch (token) {
                case FIELD_NAME:
                    currentName = jp.getCurrentName();
                    break;
                case START_OBJECT:
                    // mLevel rises here and falls at END_OBJECT, following the depth of nested
                    // objects.
                    mLevel += 1;
                    child = parseCategoryObject(jp, category);
                    category.mChildren.put(child.getCategoryId(), child);
                    break;
                case END_OBJECT:
                    mLevel -= 1;
                    return category;
                case VALUE_EMBEDDED_OBJECT:
                    // not implemented
                    System.err.println(indent() + "> " + currentName + " = {EMBEDDED}");
                    break;
                case VALUE_FALSE:
                case VALUE_TRUE:
                case VALUE_NULL:
                case VALUE_NUMBER_FLOAT:
                case VALUE_NUMBER_INT:
                case VALUE_STRING:
                    // Fields other than Id, Name and Thumbnail are ignored. Id uses getValueAsInt,
                    // so the string "12" yields 12, and null or non-numeric values yield 0.
                    if ("Id".equals(currentName)) {
                        category.mCategoryId = new CategoryId(jp.getValueAsInt());
                    } else if ("Name".equals(currentName)) {
                        String name = jp.getValueAsString();

                        // A null or empty Name is stored as "", so the name is non-null once the
                        // field appears.
                        if (name != null && name.length() > 0) {
                            category.mCategoryName = name;
                        } else {
                            category.mCategoryName = "";
                        }
                    } else if ("Thumbnail".equals(currentName)) {
                        String picture = jp.getValueAsString();
                        if (picture != null && picture.length() > 0) {
                            // The first two characters are dropped and the result of
                            // getApiProtocol() is prepended, so "//host/a.png" becomes that
                            // protocol followed by "host/a.png".
                            picture = Api.getInstance().getApiProtocol() + picture.substring(2);
                        } else {
                            picture = "";
                        }

                        category.mCategoryThumbnailUrl = picture;
                    }
                    break;
                }
            }
            return category;
        }

        @Override
        public Category deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException,
                JsonProcessingException {
            mObjects = 0;

            final long startTime = System.currentTimeMillis();
            // Passing null as parent makes the top-level object the root, which has no parent.
            final Category category = parseCategoryObject(jp, null);
            final long endTime = System.currentTimeMillis();
            System.err.println("########## created " + mObjects + " in " + (endTime - startTime) + "ms");

            return category;
        }
    }
}

package com.quadarix.core;

/**
 * The category list type that CategoryLoader.parse hands to MPJsonParser.
 */
class CategoryListStreamType extends com.google.gson.reflect.TypeToken<java.util.ArrayList<MPCategory>> {
    CategoryListStreamType(CategoryLoader loader) {
    }
}

package com.quadarix.core;

/**
 * The category list type that CategoryLoader.parseString hands to MPJsonParser.
 */
class CategoryListStringType extends com.google.gson.reflect.TypeToken<java.util.ArrayList<MPCategory>> {
    CategoryListStringType(CategoryLoader loader) {
    }
}

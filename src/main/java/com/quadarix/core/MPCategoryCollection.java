/*
 * Keeps the category list it is given, and the getter returns that same list object.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The solution's location categories.
 */
public class MPCategoryCollection {
    private final List<MPCategory> categories;

    MPCategoryCollection(ArrayList<MPCategory> categories) {
        this.categories = categories;
    }

    public List<MPCategory> getCategoryList() {
        return categories;
    }
}

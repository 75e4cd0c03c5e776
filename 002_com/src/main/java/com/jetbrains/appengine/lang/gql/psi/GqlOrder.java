/*
 * Adds the ordered list of property and SortOrder pairs, plus the first property's name.
 */
package com.jetbrains.appengine.lang.gql.psi;

import com.intellij.openapi.util.Pair;

import java.util.List;

public interface GqlOrder extends GqlElement {
    List<Pair<String, SortOrder>> getProperties();

    String getFirstProperty();
}

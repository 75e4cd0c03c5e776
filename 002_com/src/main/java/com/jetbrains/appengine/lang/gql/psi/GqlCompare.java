/*
 * Adds a property-name getter and an isEqual flag to GqlElement.
 */
package com.jetbrains.appengine.lang.gql.psi;

public interface GqlCompare extends GqlElement {
    String getProperty();

    boolean isEqual();
}

/*
 * Refines GqlCompare with isOneValue, so it also carries the property name and isEqual.
 */
package com.jetbrains.appengine.lang.gql.psi;

public interface GqlIn extends GqlCompare {
    boolean isOneValue();
}

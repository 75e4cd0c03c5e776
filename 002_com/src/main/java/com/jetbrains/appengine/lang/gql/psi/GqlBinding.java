/*
 * Adds one accessor, getParameterName, to the GqlElement PSI contract.
 */
package com.jetbrains.appengine.lang.gql.psi;

public interface GqlBinding extends GqlElement {
    String getParameterName();
}

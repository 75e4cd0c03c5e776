/*
 * An empty GqlElement subtype with no members, distinguished only by its type.
 */
package com.jetbrains.appengine.lang.gql.psi;

public interface GqlFrom extends GqlElement {
}

/*
 * An empty supertype extended by each literal interface here, under GqlElement.
 */
package com.jetbrains.appengine.lang.gql.psi;

public interface GqlLiteral extends GqlElement {
}

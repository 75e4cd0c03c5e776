/*
 * An empty subtype of GqlLiteral, and so also a GqlElement.
 */
package com.jetbrains.appengine.lang.gql.psi;

public interface GqlBooleanLiteral extends GqlLiteral {
}

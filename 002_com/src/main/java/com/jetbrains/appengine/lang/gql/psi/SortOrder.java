/*
 * The two sort directions, ASC and DESC, paired with property names in GqlOrder.
 */
package com.jetbrains.appengine.lang.gql.psi;

public enum SortOrder {
    ASC,
    DESC
}

/*
 * The PSI contract for a whole query: its kind, ancestor flag, comparisons, orders, ORDER element
 * and parameter names. getKind and getOrderBy may return null.
 */
package com.jetbrains.appengine.lang.gql.psi;

import com.intellij.openapi.util.Pair;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GqlQuery extends GqlElement {
    @Nullable
    String getKind();

    boolean hasAncestor();

    List<GqlCompare> getConditions();

    @NotNull
    List<Pair<String, SortOrder>> getOrders();

    @Nullable
    GqlOrder getOrderBy();

    Set<String> getParameterNames();
}

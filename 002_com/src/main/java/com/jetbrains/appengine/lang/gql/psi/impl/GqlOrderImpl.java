/*
 * Reads an ORDER BY clause from its direct property children, giving either the ordered list of
 * names with directions or the first name alone.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Pair;
import com.jetbrains.appengine.lang.gql.psi.GqlElementTypes;
import com.jetbrains.appengine.lang.gql.psi.GqlOrder;
import com.jetbrains.appengine.lang.gql.psi.GqlProperty;
import com.jetbrains.appengine.lang.gql.psi.SortOrder;

import java.util.ArrayList;
import java.util.List;

public class GqlOrderImpl extends GqlElementImpl implements GqlOrder {
  public GqlOrderImpl(ASTNode node) {
    super(node);
  }

  /**
   * The ORDER BY properties in order; a property without DESC sorts ascending.
   */
  @Override
  public List<Pair<String, SortOrder>> getProperties() {
    List<Pair<String, SortOrder>> result = new ArrayList<>();
    for (GqlProperty property : findChildren(GqlProperty.class)) {
      // The direction is looked up among the property node's own children, so DESC must sit inside
      // the property node; ASC or no keyword gives ascending. For example, ORDER BY a, b DESC
      // gives [(a, ASC), (b, DESC)].
      boolean desc = property.getNode().findChildByType(GqlElementTypes.DESC) != null;
      result.add(Pair.create(property.getPropertyName(), desc ? SortOrder.DESC : SortOrder.ASC));
    }
    return result;
  }

  @Override
  public String getFirstProperty() {
    GqlProperty property = findChild(GqlProperty.class);
    // This is null when the clause holds no property, as in an unfinished ORDER BY.
    return property == null ? null : property.getPropertyName();
  }
}

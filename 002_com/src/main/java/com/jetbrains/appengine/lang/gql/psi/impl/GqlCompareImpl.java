package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlCompare;
import com.jetbrains.appengine.lang.gql.psi.GqlElementTypes;
import com.jetbrains.appengine.lang.gql.psi.GqlProperty;

/**
 * Also the base of GqlInImpl, so IN conditions count as comparisons.
 */
public class GqlCompareImpl extends GqlElementImpl implements GqlCompare {
  public GqlCompareImpl(ASTNode node) {
    super(node);
  }

  @Override
  public String getProperty() {
    // Null when the comparison has no property child.
    GqlProperty property = findChild(GqlProperty.class);
    return property == null ? null : property.getPropertyName();
  }

  /**
   * The parser marks "=" and IN with an eq node, every other operator with neq.
   */
  @Override
  public boolean isEqual() {
    // Only whether an eq child is present counts; the operator token itself is not checked.
    return findChildByType(GqlElementTypes.EQ) != null;
  }
}

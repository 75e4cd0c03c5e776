package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlBinding;
import com.jetbrains.appengine.lang.gql.psi.GqlIn;
import com.jetbrains.appengine.lang.gql.psi.GqlLiteral;

/**
 * PSI element of IN conditions.
 */
public class GqlInImpl extends GqlCompareImpl implements GqlIn {
  public GqlInImpl(ASTNode node) {
    super(node);
  }

  /**
   * True when the IN list holds a single value (one literal or one binding).
   */
  @Override
  public boolean isOneValue() {
    // Only direct children are counted: IN (:x) gives 1 and true, IN (1, :x) gives 2 and false, an
    // empty list 0 and false.
    return findChildren(GqlLiteral.class).size() + findChildren(GqlBinding.class).size() == 1;
  }
}

/*
 * Wraps AND nodes; GqlQueryImpl descends into them when it flattens the WHERE conditions.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlAnd;

public class GqlAndImpl extends GqlElementImpl implements GqlAnd {
  public GqlAndImpl(ASTNode node) {
    super(node);
  }
}

/*
 * Wraps the WHERE clause; GqlQueryImpl searches it for conditions and ANCESTOR nodes.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlWhere;

public class GqlWhereImpl extends GqlElementImpl implements GqlWhere {
  public GqlWhereImpl(ASTNode node) {
    super(node);
  }
}

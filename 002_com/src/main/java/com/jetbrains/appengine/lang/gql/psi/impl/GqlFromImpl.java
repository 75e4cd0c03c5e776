/*
 * Wraps the FROM clause; GqlQueryImpl.getKind reads the class name inside it.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlFrom;

public class GqlFromImpl extends GqlElementImpl implements GqlFrom {
  public GqlFromImpl(ASTNode node) {
    super(node);
  }
}

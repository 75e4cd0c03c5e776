/*
 * Wraps ANCESTOR nodes in their own PSI type, so hasAncestor can find them by class.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlAncestor;

public class GqlAncestorImpl extends GqlElementImpl implements GqlAncestor {
  public GqlAncestorImpl(ASTNode node) {
    super(node);
  }
}

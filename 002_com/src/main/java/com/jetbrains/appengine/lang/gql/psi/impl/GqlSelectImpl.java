/*
 * Wraps the SELECT clause node in its own PSI type, with no behaviour.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlSelect;

public class GqlSelectImpl extends GqlElementImpl implements GqlSelect {
  public GqlSelectImpl(ASTNode node) {
    super(node);
  }
}

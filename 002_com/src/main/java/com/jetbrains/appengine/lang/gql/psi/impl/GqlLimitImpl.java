/*
 * Wraps the LIMIT clause node in its own PSI type, with no behaviour.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlLimit;

public class GqlLimitImpl extends GqlElementImpl implements GqlLimit {
  public GqlLimitImpl(ASTNode node) {
    super(node);
  }
}

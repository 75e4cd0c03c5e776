/*
 * Wraps NULL_LITERAL nodes in their own PSI type, with no added behaviour.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlNullLiteral;

public class GqlNullLiteralImpl extends GqlElementImpl implements GqlNullLiteral {
  public GqlNullLiteralImpl(ASTNode node) {
    super(node);
  }
}

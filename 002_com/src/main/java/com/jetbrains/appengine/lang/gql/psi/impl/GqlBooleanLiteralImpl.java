/*
 * Wraps BOOLEAN_LITERAL nodes in a PSI type of their own and adds no behaviour.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlBooleanLiteral;

public class GqlBooleanLiteralImpl extends GqlElementImpl implements GqlBooleanLiteral {
  public GqlBooleanLiteralImpl(ASTNode node) {
    super(node);
  }
}

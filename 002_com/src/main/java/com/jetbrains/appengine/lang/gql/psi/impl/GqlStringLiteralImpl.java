/*
 * Wraps STRING_LITERAL nodes in a PSI type of their own and adds no behaviour.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlStringLiteral;

public class GqlStringLiteralImpl extends GqlElementImpl implements GqlStringLiteral {
  public GqlStringLiteralImpl(ASTNode node) {
    super(node);
  }
}

/*
 * Wraps INT_LITERAL nodes in a PSI type of their own and adds no behaviour.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlIntegerLiteral;

public class GqlIntegerLiteralImpl extends GqlElementImpl implements GqlIntegerLiteral {
  public GqlIntegerLiteralImpl(ASTNode node) {
    super(node);
  }
}

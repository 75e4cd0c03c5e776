/*
 * Wraps FLOAT_LITERAL nodes in a PSI type of their own and adds no behaviour.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlFloatLiteral;

public class GqlFloatLiteralImpl extends GqlElementImpl implements GqlFloatLiteral {
  public GqlFloatLiteralImpl(ASTNode node) {
    super(node);
  }
}

/*
 * Wraps OBJECT_LITERAL nodes in a PSI type of their own and adds no behaviour.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlObjectLiteral;

public class GqlObjectLiteralImpl extends GqlElementImpl implements GqlObjectLiteral {
  public GqlObjectLiteralImpl(ASTNode node) {
    super(node);
  }
}

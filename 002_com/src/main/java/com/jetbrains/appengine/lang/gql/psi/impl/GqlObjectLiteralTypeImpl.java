/*
 * Wraps OBJECT_LITERAL_TYPE nodes in a PSI type of their own and adds no behaviour.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlObjectLiteralType;

public class GqlObjectLiteralTypeImpl extends GqlElementImpl implements GqlObjectLiteralType {
  public GqlObjectLiteralTypeImpl(ASTNode node) {
    super(node);
  }
}

/*
 * Wraps PARAM_NAME nodes, the name after a binding's colon, with no added behaviour.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlParamName;

public class GqlParamNameImpl extends GqlElementImpl implements GqlParamName {
  public GqlParamNameImpl(ASTNode node) {
    super(node);
  }
}

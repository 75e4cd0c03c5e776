package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlEntityClassName;

public class GqlEntityClassNameImpl extends GqlElementImpl implements GqlEntityClassName {
  public GqlEntityClassNameImpl(ASTNode node) {
    super(node);
  }
}

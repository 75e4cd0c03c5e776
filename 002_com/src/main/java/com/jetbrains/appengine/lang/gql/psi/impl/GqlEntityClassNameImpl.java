package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.jetbrains.appengine.lang.gql.psi.GqlEntityClassName;
import com.jetbrains.appengine.lang.gql.ref.GqlEntityReference;

/**
 * PSI element of the class name after FROM.
 */
public class GqlEntityClassNameImpl extends GqlElementImpl implements GqlEntityClassName {
  public GqlEntityClassNameImpl(ASTNode node) {
    super(node);
  }

  /** The kind named after FROM refers to the model class of that name. */
  @Override
  public PsiReference getReference() {
    // A new reference object is made on every call.
    return new GqlEntityReference(this);
  }
}

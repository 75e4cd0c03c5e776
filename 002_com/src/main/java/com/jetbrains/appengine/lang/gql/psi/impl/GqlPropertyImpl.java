package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.appengine.lang.gql.psi.GqlProperty;
import com.jetbrains.appengine.lang.gql.psi.GqlWhere;
import com.jetbrains.appengine.lang.gql.ref.GqlPropertyReference;

/**
 * PSI element of a property name in WHERE or ORDER BY.
 */
public class GqlPropertyImpl extends GqlElementImpl implements GqlProperty {
  public GqlPropertyImpl(ASTNode node) {
    super(node);
  }

  @Override
  public boolean inWhere() {
    // True for a WHERE at any depth above, so properties in ORDER BY give false.
    return PsiTreeUtil.getParentOfType(this, GqlWhere.class) != null;
  }

  /**
   * The identifier the property starts with; in ORDER BY the direction keyword after it is not part of the name.
   */
  @Override
  public String getPropertyName() {
    PsiElement first = getFirstChild();
    // Falls back to the whole text when the node has no children.
    return first == null ? getText() : first.getText();
  }

  /** The property refers to the field of that name in the model class of the query's kind. */
  @Override
  public PsiReference getReference() {
    return new GqlPropertyReference(this);
  }
}

package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.appengine.lang.gql.psi.GqlBinding;
import com.jetbrains.appengine.lang.gql.psi.GqlElementTypes;

public class GqlBindingImpl extends GqlElementImpl implements GqlBinding {
  public GqlBindingImpl(ASTNode node) {
    super(node);
  }

  /**
   * The number or name after the colon ("1" for :1, "name" for :name); null when the colon stands alone.
   */
  @Override
  public String getParameterName() {
    // A named parameter is looked for before a numbered one.
    PsiElement name = findChildByType(GqlElementTypes.PARAM_NAME);
    // A numbered parameter such as :1 appears as an integer literal child.
    if (name == null) name = findChildByType(GqlElementTypes.INT_LITERAL);
    return name == null ? null : name.getText();
  }
}

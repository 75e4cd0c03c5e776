/*
 * Sends each visited PSI element to one of two hooks: properties inside a WHERE clause go to
 * visitWhereProperty and queries go to visitQuery. Both hooks do nothing until a subclass
 * overrides them, and the base visitor still runs afterwards.
 */
package com.jetbrains.appengine.inspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.appengine.lang.gql.psi.GqlProperty;
import com.jetbrains.appengine.lang.gql.psi.GqlQuery;

public class GqlQueryVisitor extends PsiElementVisitor {
  @Override
  public void visitElement(final PsiElement element) {
    if (element instanceof GqlProperty) {
      final GqlProperty prop = (GqlProperty)element;
      if (prop.inWhere()) {
        visitWhereProperty(prop);
      }
    }

    if (element instanceof GqlQuery) {
      visitQuery((GqlQuery)element);
    }

    super.visitElement(element);
  }

  public void visitWhereProperty(GqlProperty prop) {
  }

  public void visitQuery(GqlQuery query) {
  }
}

/*
 * Base wrapper for GQL tree nodes, adding two child lookups by class that the subclasses use to
 * read clauses and parts.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.appengine.lang.gql.psi.GqlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the GQL PSI classes; also the class of the nodes no interface names (ASC, DESC, eq, neq).
 */
public class GqlElementImpl extends ASTWrapperPsiElement implements GqlElement {
  public GqlElementImpl(ASTNode node) {
    super(node);
  }

  /**
   * Scans direct children only, in text order, and returns the first instance of the class, or
   * null; nested elements are not searched.
   */
  protected <T> T findChild(Class<T> aClass) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  /**
   * Like findChild, but collects every matching direct child in text order; it returns an empty
   * list, never null, when none match.
   */
  protected <T> List<T> findChildren(Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }
}

/*
 * Answers questions about one parsed query by walking its clause children: the kind after FROM,
 * whether WHERE holds an ancestor condition, the WHERE comparisons, the ORDER BY pairs and the
 * names of the bindings. Each call reads the tree afresh and caches nothing, so the results follow
 * edits. A missing clause gives null, false or an empty result rather than an error.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.appengine.lang.gql.psi.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GqlQueryImpl extends GqlElementImpl implements GqlQuery {
  public GqlQueryImpl(ASTNode node) {
    super(node);
  }

  /**
   * The class name after FROM; null without one.
   */
  @Override
  public String getKind() {
    GqlFrom from = findChild(GqlFrom.class);
    if (from == null) return null;
    // The name is read from the FROM node's direct children, so a FROM without a class name gives
    // null.
    ASTNode name = from.getNode().findChildByType(GqlElementTypes.CLASS_NAME);
    return name == null ? null : name.getText();
  }

  @Override
  public boolean hasAncestor() {
    GqlWhere where = findChild(GqlWhere.class);
    // Searches the whole WHERE subtree, not only its direct children, so an ancestor nested under
    // AND nodes still counts.
    return where != null && !PsiTreeUtil.findChildrenOfType(where, GqlAncestor.class).isEmpty();
  }

  /**
   * The comparisons of the WHERE clause, the AND nesting flattened, in text order.
   */
  @Override
  public List<GqlCompare> getConditions() {
    List<GqlCompare> result = new ArrayList<>();
    GqlWhere where = findChild(GqlWhere.class);
    if (where != null) collectConditions(where, result);
    return result;
  }

  /**
   * Walks the children depth-first: comparisons are collected, AND nodes are descended into and
   * anything else is skipped. So a AND b AND c gives [a, b, c] in text order however the ANDs
   * nest, and IN nodes are collected because they are comparisons too.
   */
  private static void collectConditions(PsiElement element, List<GqlCompare> result) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof GqlCompare) result.add((GqlCompare)child);
      else if (child instanceof GqlAnd) collectConditions(child, result);
    }
  }

  @Override
  public List<Pair<String, SortOrder>> getOrders() {
    GqlOrder order = getOrderBy();
    // A missing ORDER BY gives an immutable empty list, so callers must not add to the result.
    return order == null ? Collections.emptyList() : order.getProperties();
  }

  @Override
  public GqlOrder getOrderBy() {
    return findChild(GqlOrder.class);
  }

  @Override
  public Set<String> getParameterNames() {
    // The LinkedHashSet drops repeats and keeps the order in which names are first seen, so :1, :2
    // and :1 again give [1, 2]; a binding with no name after its colon is skipped.
    Set<String> result = new LinkedHashSet<>();
    for (GqlBinding binding : PsiTreeUtil.findChildrenOfType(this, GqlBinding.class)) {
      String name = binding.getParameterName();
      if (name != null) result.add(name);
    }
    return result;
  }
}

/*
 * Turns each inner GQL tree node into its PSI wrapper. It compares the node's element type with
 * the GqlElementTypes constants one by one and returns the first match. Node types with no entry
 * get the plain GqlElementImpl, so the method never returns null.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import static com.jetbrains.appengine.lang.gql.psi.GqlElementTypes.*;

/**
 * Makes the PSI element of a GQL node by its element type.
 */
public final class GqlElementFactory {
  /**
   * The class has only the static createElement, so this constructor is private and the class is
   * never instantiated.
   */
  private GqlElementFactory() {
  }

  public static PsiElement createElement(ASTNode node) {
    // Element types are single instances compared by identity, so each check is an == test against
    // one constant.
    IElementType type = node.getElementType();
    if (type == QUERY) return new GqlQueryImpl(node);
    if (type == SELECT) return new GqlSelectImpl(node);
    if (type == SELECT_FIELDS) return new GqlSelectFieldsImpl(node);
    if (type == FROM) return new GqlFromImpl(node);
    if (type == WHERE) return new GqlWhereImpl(node);
    if (type == ORDER) return new GqlOrderImpl(node);
    if (type == LIMIT) return new GqlLimitImpl(node);
    if (type == OFFSET) return new GqlOffsetImpl(node);
    if (type == CLASS_NAME) return new GqlEntityClassNameImpl(node);
    if (type == PROPERTY) return new GqlPropertyImpl(node);
    if (type == AND) return new GqlAndImpl(node);
    // COMPARE and IN get different classes, but GqlInImpl extends GqlCompareImpl, so IN nodes
    // still count as comparisons in GqlQueryImpl.getConditions.
    if (type == COMPARE) return new GqlCompareImpl(node);
    if (type == IN) return new GqlInImpl(node);
    if (type == ANCESTOR) return new GqlAncestorImpl(node);
    if (type == BINDING) return new GqlBindingImpl(node);
    if (type == PARAM_NAME) return new GqlParamNameImpl(node);
    if (type == INT_LITERAL) return new GqlIntegerLiteralImpl(node);
    if (type == FLOAT_LITERAL) return new GqlFloatLiteralImpl(node);
    if (type == STRING_LITERAL) return new GqlStringLiteralImpl(node);
    if (type == BOOLEAN_LITERAL) return new GqlBooleanLiteralImpl(node);
    if (type == NULL_LITERAL) return new GqlNullLiteralImpl(node);
    if (type == OBJECT_LITERAL) return new GqlObjectLiteralImpl(node);
    if (type == OBJECT_LITERAL_TYPE) return new GqlObjectLiteralTypeImpl(node);
    // This is the fallback for every other type. A new node type needs its own line above to get
    // its own class.
    return new GqlElementImpl(node);
  }
}

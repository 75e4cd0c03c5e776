// Stand-in for the host Python plug-in's PythonDialectsTokenSetContributorBase: contributes nothing unless told.
package com.jetbrains.python;

import com.intellij.psi.tree.TokenSet;

public abstract class PythonDialectsTokenSetContributorBase implements PythonDialectsTokenSetContributor {
  @Override public TokenSet getStatementTokens() { return TokenSet.EMPTY; }

  @Override public TokenSet getExpressionTokens() { return TokenSet.EMPTY; }

  @Override public TokenSet getKeywordTokens() { return TokenSet.EMPTY; }

  @Override public TokenSet getParameterTokens() { return TokenSet.EMPTY; }

  @Override public TokenSet getFunctionDeclarationTokens() { return TokenSet.EMPTY; }

  @Override public TokenSet getClassDeclarationTokens() { return TokenSet.EMPTY; }

  @Override public TokenSet getReferenceExpressionTokens() { return TokenSet.EMPTY; }
}

// Stand-in for the host Python plug-in's PythonDialectsTokenSetContributor: what a dialect tells the Python
// plug-in about its tokens and nodes (extension point Pythonid.dialectsTokenSetContributor).
package com.jetbrains.python;

import com.intellij.psi.tree.TokenSet;

public interface PythonDialectsTokenSetContributor {
  TokenSet getStatementTokens();

  TokenSet getExpressionTokens();

  TokenSet getKeywordTokens();

  TokenSet getParameterTokens();

  TokenSet getFunctionDeclarationTokens();

  TokenSet getClassDeclarationTokens();

  TokenSet getReferenceExpressionTokens();
}

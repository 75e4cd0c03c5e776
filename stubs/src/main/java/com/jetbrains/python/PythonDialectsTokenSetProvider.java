// Stand-in for the host Python plug-in's PythonDialectsTokenSetProvider: Python's own token sets united with what
// the registered dialect contributors add.
package com.jetbrains.python;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.tree.TokenSet;

import java.util.function.Function;

/**
 * Offers only three sets; its built-in expression set has just reference and call expressions,
 * where the Python plug-in's covers every expression node type.
 */
public final class PythonDialectsTokenSetProvider {
  public static final PythonDialectsTokenSetProvider INSTANCE = new PythonDialectsTokenSetProvider();
  public static final ExtensionPointName<PythonDialectsTokenSetContributor> EP_NAME =
    ExtensionPointName.create("Pythonid.dialectsTokenSetContributor");

  private PythonDialectsTokenSetProvider() {
  }

  private static TokenSet unite(TokenSet own, Function<PythonDialectsTokenSetContributor, TokenSet> part) {
    TokenSet result = own;
    for (PythonDialectsTokenSetContributor contributor : EP_NAME.getExtensionList()) result = TokenSet.orSet(result, part.apply(contributor));
    return result;
  }

  public TokenSet getKeywordTokens() {
    return unite(PyTokenTypes.KEYWORD_TOKENS, PythonDialectsTokenSetContributor::getKeywordTokens);
  }

  public TokenSet getExpressionTokens() {
    return unite(TokenSet.create(PyElementTypes.REFERENCE_EXPRESSION, PyElementTypes.CALL_EXPRESSION), PythonDialectsTokenSetContributor::getExpressionTokens);
  }

  public TokenSet getReferenceExpressionTokens() {
    return unite(TokenSet.create(PyElementTypes.REFERENCE_EXPRESSION), PythonDialectsTokenSetContributor::getReferenceExpressionTokens);
  }
}

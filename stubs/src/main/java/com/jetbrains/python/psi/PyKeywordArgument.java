// Stand-in for the host Python plug-in's PyKeywordArgument: "name=value" in an argument list.
package com.jetbrains.python.psi;

public interface PyKeywordArgument extends PyExpression {
  String getKeyword();

  PyExpression getValueExpression();

  /** The keyword's name token, or null. */
  default com.intellij.lang.ASTNode getKeywordNode() {
    return getNode().findChildByType(com.jetbrains.python.PyTokenTypes.IDENTIFIER);
  }
}

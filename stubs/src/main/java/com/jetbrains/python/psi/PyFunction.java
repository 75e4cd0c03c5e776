// Stand-in for the host Python plug-in's PyFunction.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNamedElement;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;

public interface PyFunction extends PyStatement, PsiNamedElement, PyTypedElement, PyCallable, Navigatable, PyDecoratable, PyPossibleClassMember, PyDocStringOwner {
  PyFunction[] EMPTY_ARRAY = new PyFunction[0];

  default com.intellij.psi.PsiElement getNameIdentifier() {
    com.intellij.lang.ASTNode name = getNode().findChildByType(com.jetbrains.python.PyTokenTypes.IDENTIFIER);
    return name == null ? null : name.getPsi();
  }

  PyParameterList getParameterList();

  PyStatementList getStatementList();

  PyClass getContainingClass();

  /** The docstring's declared types: the docstring is the string that starts the body. */
  default StructuredDocString getStructuredDocString() {
    PyStatementList body = getStatementList();
    PyStatement[] statements = body == null ? new PyStatement[0] : body.getStatements();
    if (statements.length == 0) return null;
    // Any string literal directly under the first statement counts here, even one inside an
    // assignment such as x = 'a', whereas Python and the host take only a bare string statement as
    // the docstring.
    for (com.intellij.psi.PsiElement child : statements[0].getChildren()) {
      if (child instanceof PyStringLiteralExpression literal) return StructuredDocString.parse(literal.getStringValue());
    }
    return null;
  }

  PyDecoratorList getDecoratorList();

  enum ProtectionLevel { PUBLIC, PROTECTED, PRIVATE }

  default ProtectionLevel getProtectionLevel() {
    String name = getName();
    if (name == null || !name.startsWith("_") || name.endsWith("__")) return ProtectionLevel.PUBLIC;
    return name.startsWith("__") ? ProtectionLevel.PRIVATE : ProtectionLevel.PROTECTED;
  }

  /** The assignments to attributes of the function object; the stand-in finds none. */
  default java.util.List<PyAssignmentStatement> findAttributes() {
    return java.util.Collections.emptyList();
  }

  default com.jetbrains.python.psi.types.PyType getReturnStatementType(com.jetbrains.python.psi.types.TypeEvalContext context) {
    return context.getReturnType(this);
  }
}

// Stand-in for the host Python plug-in's PyMissingOrEmptyDocstringInspection: public classes and functions without a
// docstring (or with a blank one), unless a registered Pythonid.inspectionExtension ignores them.
package com.jetbrains.python.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDocStringOwner;
import com.jetbrains.python.psi.PyExpressionStatement;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.PyStringLiteralExpression;

public class PyMissingOrEmptyDocstringInspection extends PyInspection {
  @Override
  public String getDisplayName() {
    return "Missing or empty docstring";
  }

  @Override
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly, LocalInspectionToolSession session) {
    // Only classes and functions are visited in this stub; the real inspection also reports a
    // module that has no docstring.
    return new PyInspectionVisitor(holder, session) {
      @Override
      public void visitPyClass(PyClass node) {
        check(node, node.getStatementList(), node.getNameIdentifier());
      }

      @Override
      public void visitPyFunction(PyFunction node) {
        check(node, node.getStatementList(), node.getNameIdentifier());
      }

      /** A name starting with "_" is not public; the docstring is a string written as the body's first statement. */
      private void check(PyDocStringOwner owner, PyStatementList body, PsiElement name) {
        String ownerName = ((PsiNamedElement)owner).getName();
        if (body == null || name == null || ownerName == null || ownerName.startsWith("_")) return;
        PyStatement[] statements = body.getStatements();
        PyStringLiteralExpression docstring = null;
        if (statements.length > 0 && statements[0] instanceof PyExpressionStatement) {
          for (PsiElement child : statements[0].getChildren()) {
            if (child instanceof PyStringLiteralExpression literal) docstring = literal;
          }
        }
        if (docstring != null && !docstring.getStringValue().isBlank()) return;
        for (PyInspectionExtension extension : PyInspectionExtension.EP_NAME.getExtensionList()) {
          if (extension.ignoreMissingDocstring(owner)) return;
        }
        registerProblem(name, docstring == null ? "Missing docstring" : "Empty docstring");
      }
    };
  }
}

// Stand-in for the host Python plug-in's PyProtectedMemberInspection: "q._name" read from outside q's own class,
// unless a registered Pythonid.inspectionExtension ignores the reference.
package com.jetbrains.python.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyImportStatementBase;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyReferenceExpression;

public class PyProtectedMemberInspection extends PyInspection {
  @Override
  public String getDisplayName() {
    return "Access to a protected member";
  }

  @Override
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly, LocalInspectionToolSession session) {
    return new PyInspectionVisitor(holder, session) {
      /**
       * A name starting with one "_" (not a "__dunder__") after a qualifier, in no import, unless the qualifier is the
       * enclosing method's first parameter, a {@code super()} call or a class the reference is written in.
       */
      @Override
      public void visitPyReferenceExpression(PyReferenceExpression node) {
        PyExpression qualifier = node.getQualifier();
        String name = node.getReferencedName();
        if (qualifier == null || name == null || !name.startsWith("_") || (name.startsWith("__") && name.endsWith("__"))) return;
        if (PsiTreeUtil.getParentOfType(node, PyImportStatementBase.class) != null) return;
        if (qualifier instanceof PyCallExpression call && call.getCallee() != null && "super".equals(call.getCallee().getText())) return;
        PyFunction method = PsiTreeUtil.getParentOfType(node, PyFunction.class);
        if (method != null && method.getContainingClass() != null && qualifier instanceof PyReferenceExpression reference
            && reference.getQualifier() == null) {
          PyParameter[] parameters = method.getParameterList().getParameters();
          if (parameters.length > 0 && reference.getReferencedName().equals(parameters[0].getName())) return;
        }
        PsiReference qualifierReference = qualifier.getReference();
        PsiElement target = qualifierReference == null ? null : qualifierReference.resolve();
        if (target instanceof PyClass && PsiTreeUtil.isAncestor(target, node, true)) return;
        for (PyInspectionExtension extension : PyInspectionExtension.EP_NAME.getExtensionList()) {
          if (extension.ignoreProtectedSymbol(node, myTypeEvalContext)) return;
        }
        registerProblem(node, "Access to a protected member " + name);
      }
    };
  }
}

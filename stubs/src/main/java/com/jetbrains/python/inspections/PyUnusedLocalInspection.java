// Stand-in for the host Python plug-in's PyUnusedLocalInspection: a function's parameters that its body never reads
// (the stand-in checks no local variables), unless a registered Pythonid.inspectionExtension ignores them.
package com.jetbrains.python.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyReferenceExpression;

import java.util.HashSet;
import java.util.Set;

public class PyUnusedLocalInspection extends PyInspection {
  @Override
  public String getDisplayName() {
    return "Unused parameters";
  }

  @Override
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly, LocalInspectionToolSession session) {
    return new PyInspectionVisitor(holder, session) {
      @Override
      public void visitPyFunction(PyFunction node) {
        if (node.getStatementList() == null) return;
        // The names the body reads (unqualified references, also in nested functions).
        Set<String> read = new HashSet<>();
        for (PyReferenceExpression reference : PsiTreeUtil.findChildrenOfType(node.getStatementList(), PyReferenceExpression.class)) {
          if (reference.getQualifier() == null) read.add(reference.getReferencedName());
        }
        for (PyParameter parameter : node.getParameterList().getParameters()) {
          if (!(parameter instanceof PyNamedParameter named) || named.isSelf() || named.getName() == null) continue;
          if (read.contains(named.getName()) || ignored(named)) continue;
          registerProblem(named, "Parameter '" + named.getName() + "' is not used");
        }
      }
    };
  }

  /** Whether a registered extension lets the element go unused. */
  private static boolean ignored(PyNamedParameter parameter) {
    for (PyInspectionExtension extension : PyInspectionExtension.EP_NAME.getExtensionList()) {
      if (extension.ignoreUnused(parameter)) return true;
    }
    return false;
  }
}

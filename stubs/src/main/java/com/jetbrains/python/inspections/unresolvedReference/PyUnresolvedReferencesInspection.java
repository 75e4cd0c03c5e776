// Stand-in for the host Python plug-in's PyUnresolvedReferencesInspection: of its checks only the unused imports of a
// file, which the registered Pythonid.inspectionExtension and Pythonid.unresolvedReferenceSkipper extensions may keep.
package com.jetbrains.python.inspections.unresolvedReference;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.inspections.PyInspection;
import com.jetbrains.python.inspections.PyInspectionExtension;
import com.jetbrains.python.inspections.PyInspectionVisitor;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyImportStatementBase;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;

import java.util.HashSet;
import java.util.Set;

public class PyUnresolvedReferencesInspection extends PyInspection {
  private static final ExtensionPointName<PyUnresolvedReferenceSkipperExtPoint> SKIPPERS =
    ExtensionPointName.create("Pythonid.unresolvedReferenceSkipper");

  @Override
  public String getDisplayName() {
    return "Unresolved references";
  }

  @Override
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly, LocalInspectionToolSession session) {
    return new PyInspectionVisitor(holder, session) {
      /**
       * An import is unused when no unqualified name outside the imports (nor a string of {@code __all__}) reads the
       * name it binds. A package's {@code __init__.py} re-exports what it imports; star and {@code __future__} imports
       * are not checked.
       */
      @Override
      public void visitPyFile(PyFile node) {
        if ("__init__.py".equals(node.getName())) return;
        Set<String> read = new HashSet<>();
        for (PyReferenceExpression reference : PsiTreeUtil.findChildrenOfType(node, PyReferenceExpression.class)) {
          if (reference.getQualifier() == null && PsiTreeUtil.getParentOfType(reference, PyImportStatementBase.class) == null) {
            read.add(reference.getReferencedName());
          }
        }
        for (PyTargetExpression target : PsiTreeUtil.findChildrenOfType(node, PyTargetExpression.class)) {
          if ("__all__".equals(target.getName()) && target.getParent() instanceof PyAssignmentStatement assignment) {
            for (PyStringLiteralExpression name : PsiTreeUtil.findChildrenOfType(assignment, PyStringLiteralExpression.class)) {
              read.add(name.getStringValue());
            }
          }
        }
        for (PyImportElement element : PsiTreeUtil.findChildrenOfType(node, PyImportElement.class)) {
          PyImportStatementBase statement = element.getContainingImportStatement();
          String bound = boundName(element, statement);
          if (bound == null || read.contains(bound) || ignored(element, statement)) continue;
          registerProblem(element, "Unused import statement");
        }
      }
    };
  }

  /** The name the import binds: its "as" name, a from-import's name, else the first part of the imported module. */
  private static String boundName(PyImportElement element, PyImportStatementBase statement) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyTargetExpression asName) return asName.getName();
    }
    if (element.getImportedQName() == null) return null;
    if (statement instanceof PyFromImportStatement fromImport) {
      return "__future__".equals(String.valueOf(fromImport.getImportSourceQName())) ? null : element.getImportedQName().getLastComponent();
    }
    return element.getImportedQName().getFirstComponent();
  }

  /** Whether a registered extension keeps the import: asked about the from-import statement, then about the name. */
  private static boolean ignored(PyImportElement element, PyImportStatementBase statement) {
    for (PyInspectionExtension extension : PyInspectionExtension.EP_NAME.getExtensionList()) {
      if (statement instanceof PyFromImportStatement && extension.ignoreUnused(statement)) return true;
      if (extension.ignoreUnusedImports(element)) return true;
    }
    for (PyUnresolvedReferenceSkipperExtPoint skipper : SKIPPERS.getExtensionList()) {
      if (skipper.unusedImportShouldBeSkipped(element)) return true;
    }
    return false;
  }
}

/*
 * Checks call argument lists in Mako templates with the Python argument-list checker, adjusting
 * for calls made through a Mako namespace. buildVisitor creates a visitor that, for each argument
 * list, walks from the list to its call, then to the callee's qualifier, then to what that
 * qualifier resolves to. When the qualifier resolves to a MakoNamespace with a module, the check
 * runs with an extra count of 1; every other shape takes the ordinary check. Argument lists
 * outside Mako files are skipped entirely.
 */
package com.jetbrains.mako.inspection;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.jetbrains.mako.psi.impl.MakoFile;
import com.jetbrains.mako.psi.impl.MakoNamespace;
import com.jetbrains.python.PyBundle;
import com.jetbrains.python.inspections.PyArgumentListInspection;
import com.jetbrains.python.inspections.PyInspection;
import com.jetbrains.python.inspections.PyInspectionVisitor;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyQualifiedExpression;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class MakoArgumentListInspection extends PyInspection {
  @Nls
  @NotNull
  public String getDisplayName() {
    return PyBundle.message("INSP.NAME.incorrect.call.arguments");
  }

  @Nls
  @NotNull
  @Override
  public String getGroupDisplayName() {
    // Groups the inspection under Mako in the settings list, while the display name is borrowed
    // from the Python bundle.
    return "Mako";
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly, @NotNull LocalInspectionToolSession session) {
    return new Visitor(holder, session);
  }

  private static class Visitor extends PyInspectionVisitor {
    public Visitor(@NotNull final ProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
      super(holder, session);
    }

    @NotNull
    @Override
    protected ProblemsHolder getHolder() {
      return super.getHolder();
    }

    @Override
    public void visitPyArgumentList(final PyArgumentList node) {
      // Argument lists in any file other than a MakoFile get no check from this visitor at all.
      if (!(node.getContainingFile() instanceof MakoFile)) return;
      final PsiElement parent = node.getParent();
      if (parent instanceof PyCallExpression) {
        final PyExpression callee = ((PyCallExpression) parent).getCallee();
        if (callee instanceof PyQualifiedExpression) {
          final PyExpression pyExpression = ((PyQualifiedExpression) callee).getQualifier();
          if (pyExpression != null) {
            final PsiReference ref = pyExpression.getReference();
            if (ref != null) {
              final PsiElement element = ref.resolve();
              // A null qualifier, a null reference, a failed resolve or a target that is not a
              // namespace each drop out of the nested ifs to the ordinary check at the end; for
              // `ns.f(a)` with `ns` resolving to a namespace whose module is set, the branch below
              // runs.
              if (element instanceof MakoNamespace) {
                final String module = ((MakoNamespace) element).getModule();
                if (module != null) {
                  // calls through a module namespace are checked with one implicit argument
                  PyArgumentListInspection.inspectPyArgumentList(node, getHolder(), myTypeEvalContext, 1);
                  return;
                }
              }
            }
          }
        }
      }
      // Reached for every argument list in a Mako file that did not return above, for example
      // `ns.f(a)` when the namespace has no module.
      PyArgumentListInspection.inspectPyArgumentList(node, getHolder(), myTypeEvalContext);
    }
  }
}

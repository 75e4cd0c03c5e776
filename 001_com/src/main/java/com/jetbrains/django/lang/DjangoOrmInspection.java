/*
 * Reports Django ORM related-manager calls that cannot work on the qualifier's model type. The
 * inspection builds a visitor only for Python files that DjangoModelApi accepts as Django modules.
 * For each call of the form qualifier.name(...), the visitor filters by method name and resolves
 * the qualifier's type. It then asks DjangoClassMembersProvider for that type's relation method
 * info and registers at most one problem on the callee. The visitor keeps a set of call nodes it
 * has already handled, so each call is checked once per visitor.
 */
package com.jetbrains.django.lang;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.django.codeInsight.DjangoClassMembersProvider;
import com.jetbrains.django.codeInsight.RelationMethodInfo;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.python.inspections.PyInspection;
import com.jetbrains.python.inspections.PyInspectionVisitor;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DjangoOrmInspection extends PyInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder,
                                        boolean isOnTheFly,
                                        @NotNull LocalInspectionToolSession session) {
    // Non-Python files and non-Django modules get the empty visitor, so no calls in them are
    // checked.
    final PyFile pyFile = PyUtil.as(holder.getFile(), PyFile.class);
    if (pyFile == null) {
      return PsiElementVisitor.EMPTY_VISITOR;
    }
    if (DjangoModelApi.notDjangoModule(pyFile)) return PsiElementVisitor.EMPTY_VISITOR;

    return new DjangoOrmInspectionVisitor(holder, PyInspectionVisitor.getContext(session));
  }

  private static final class DjangoOrmInspectionVisitor extends PyInspectionVisitor {
    @NotNull private final ProblemsHolder myHolder;

    private DjangoOrmInspectionVisitor(@NotNull ProblemsHolder holder, @NotNull TypeEvalContext context) {
      super(holder, context);
      myHolder = holder;
    }

    @Override
    public void visitPyCallExpression(@NotNull PyCallExpression node) {
      // The first visit of a node records it and continues; any later visit of the same node
      // returns here.
      if (isAlreadyChecked(node)) return;

      final PyQualifiedExpression function = PyUtil.as(node.getCallee(), PyQualifiedExpression.class);
      if (function == null) return;

      final String name = function.getName();
      if (name == null) return;
      // This is a cheap name-based filter that runs before any type evaluation.
      if (!DjangoClassMembersProvider.isMethodMayBeRelated(name)) return;

      final PyExpression qualifier = function.getQualifier();
      if (qualifier == null) return;

      // The qualifier's type is computed with a deep code insight context for its project; an
      // unknown type ends the check.
      final PyType type = TypeEvalContext.deepCodeInsight(qualifier.getProject()).getType(qualifier);
      if (type == null) return;

      RelationMethodInfo relationMethodInfo = DjangoClassMembersProvider.getRelatedMethodsInfo(type);
      if (relationMethodInfo == null) return;

      // If a name is in both sets, the foreign-key message assigned second replaces the
      // many-to-many one.
      String errorText = null;
      // A call that passes through_defaults as a keyword is not reported as a disabled
      // many-to-many method.
      if (relationMethodInfo.getDisabledDueToM2MMethods().contains(name) &&
          node.getKeywordArgument("through_defaults") == null) {
        errorText = DjangoBundle.message("inspection.django-orm-inspection.disabled-m2m-interm", name);
      }
      if (relationMethodInfo.getNonExistenceDueToFKNotNullMethods().contains(name)) {
        errorText = DjangoBundle.message("inspection.django-orm-inspection.non-existence-due-to-foreign-key-not-null-method", name);
      }

      // After a problem is reported the method returns, so the base visitor handling runs only for
      // calls with no problem.
      if (errorText != null) {
        myHolder.registerProblem(function, errorText);
        return;
      }

      super.visitPyCallExpression(node);
    }

    /**
     * Lives as long as this visitor, which buildVisitor creates anew on each call.
     */
    @NotNull private final Set<PsiElement> myAlreadyChecked = new HashSet<>();

    private boolean isAlreadyChecked(@NotNull PyCallExpression node) {
      Set<PsiElement> data = myAlreadyChecked;
      assert data != null : "Data is null, set it first";
      boolean res = data.contains(node);
      if (!res) {
        data.add(node);
      }
      return res;
    }
  }

  /**
   * Holds a key named after checked functions, typed as a set of call expressions.
   */
  private static final Key<Set<PyCallExpression>> ALREADY_CHECKED_KEY = Key.create("DjangoOrmInspection.checkedFunctions");
}

/*
 * Reports calls in Django-related Python files where a method, looked up by name on a value whose
 * type has relation info, is listed as unavailable. The inspection creates a per-session set and
 * hands back a visitor only for Python files that pass the Django module check. For each call, the
 * visitor runs cheap name checks first and only then infers the qualifier's type. It fetches that
 * type's relation info and registers one problem on the callee when the method name is in either
 * of its two restriction sets. The shared set keeps each call node from being examined twice in a
 * session.
 */
package com.jetbrains.django.lang;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Key;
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

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class DjangoOrmInspection extends PyInspection {
  /**
   * Session key for the set of call nodes the visitor has already examined, so repeated visits
   * within one session are skipped.
   */
  private static final Key<Set<PyCallExpression>> ALREADY_CHECKED_KEY = Key.create("DjangoOrmInspection.checkedFunctions");

  @Nls
  @NotNull
  public String getDisplayName() {
    return DjangoBundle.message("inspection.django-orm-inspection.display-name");
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder,
                                        boolean isOnTheFly,
                                        @NotNull LocalInspectionToolSession session) {
    // The set is stored before the file checks, so isAlreadyChecked's assertion holds for every
    // visitor built here; a new session starts with an empty set.
    session.putUserData(ALREADY_CHECKED_KEY, new HashSet<>());
    final PyFile file = PyUtil.as(holder.getFile(), PyFile.class);
    if (file == null) {
      return PsiElementVisitor.EMPTY_VISITOR;
    }
    if (DjangoModelApi.notDjangoModule(file)) {
      return PsiElementVisitor.EMPTY_VISITOR;
    }

    return new DjangoOrmInspectionVisitor(holder, session);
  }

  private static final class DjangoOrmInspectionVisitor extends PyInspectionVisitor {

    @NotNull
    private final ProblemsHolder myHolder;

    private DjangoOrmInspectionVisitor(@NotNull ProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
      super(holder, session);
      myHolder = holder;
    }

    @Override
    public void visitPyCallExpression(PyCallExpression node) {
      // Marks the node as seen on the first visit; a call visited a second time in the same
      // session returns here and is not reported again.
      if (isAlreadyChecked(node)) {
        return;
      }
      final PyQualifiedExpression function = PyUtil.as(node.getCallee(), PyQualifiedExpression.class);
      if (function == null) {
        return;
      }
      final String functionName = function.getName();
      if (functionName == null) {
        return;
      }
      // The name filter is cheap, so it runs before the deep type evaluation below, which can
      // inspect other files.
      if (!DjangoClassMembersProvider.isMethodMayBeRelated(functionName)) {
        return;
      }
      final PyExpression functionQualifier = function.getQualifier();
      if (functionQualifier == null) {
        return;
      }
      // Only qualified calls reach this point; the type of the qualifier (for `a.b.add(x)`, the
      // type of `a.b`) decides which relation info applies.
      final PyType classType = TypeEvalContext.deepCodeInsight(functionQualifier.getProject()).getType(functionQualifier);
      if (classType == null) {
        return;
      }
      RelationMethodInfo methodInfo = DjangoClassMembersProvider.getRelatedMethodsInfo(classType);
      if (methodInfo == null) {
        return;
      }
      String error = null;
      if (methodInfo.getDisabledDueToM2MMethods().contains(functionName)) {
        error = DjangoBundle.message("inspection.django-orm-inspection.disabled-m2m-interm", functionName);
      }
      // If a name is in both sets, this assignment replaces the M2M message, so only the
      // foreign-key message is shown.
      if (methodInfo.getNonExistenceDueToFKNotNullMethods().contains(functionName)) {
        error = DjangoBundle.message("inspection.django-orm-inspection.non-existence-due-to-foreign-key-not-null-method", functionName);
      }
      if (error != null) {
        myHolder.registerProblem(function, error);
        // A reported call does not reach the superclass visit below; only calls without a problem
        // are passed on.
        return;
      }
      super.visitPyCallExpression(node);
    }

    private boolean isAlreadyChecked(@NotNull PyCallExpression node) {
      Set<PyCallExpression> data = getSession().getUserData(ALREADY_CHECKED_KEY);
      // The set is installed by buildVisitor before the visitor exists, so a null here means the
      // visitor was built another way.
      assert data != null: "Data is null, set it first";

      // Returns true only for a repeat visit; on the first visit the node is added and false is
      // returned.
      boolean result = data.contains(node);
      if (!result) {
        data.add(node);
      }
      return result;
    }
  }
}

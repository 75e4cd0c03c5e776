/*
 * Decides which members of a QuerySet class are copied onto a manager built from it. When an
 * always-copy class is configured, any member defined directly in that class is accepted without
 * further checks. Otherwise only functions can pass: public ones by default, with a queryset_only
 * attribute assignment able to override that in either direction. Every other element, and null,
 * is rejected.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.util.Processor;
import com.jetbrains.python.nameResolver.FQNamesProvider;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyPossibleClassMember;
import com.jetbrains.python.psi.impl.PyEvaluator;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * @description filter deciding which members of a QuerySet class are copied to a manager built from it
 */
final class DjangoFromQuerySetAsManagerFilter implements Processor<PyElement> {
  /**
   * When null, the always-copy shortcut is skipped and every element goes through the function
   * rules.
   */
  @Nullable
  private final FQNamesProvider myAlwaysCopyMembersOfClass;

  DjangoFromQuerySetAsManagerFilter(@Nullable FQNamesProvider alwaysCopyMembersOfClass) {
    this.myAlwaysCopyMembersOfClass = alwaysCopyMembersOfClass;
  }

  DjangoFromQuerySetAsManagerFilter() {
    this(null);
  }

  @Override
  public boolean process(@Nullable PyElement t) {
    if (myAlwaysCopyMembersOfClass != null && t instanceof PyPossibleClassMember) {
      PyClass containingClass = ((PyPossibleClassMember)t).getContainingClass();
      // Matching is on the member's direct containing class, not on inherited members viewed
      // through a subclass.
      if (containingClass != null && NameResolverTools.isName(containingClass, myAlwaysCopyMembersOfClass)) {
        return true;
      }
    }

    if (t instanceof PyFunction) {
      final PyFunction function = (PyFunction)t;
      // method should be copied by default only if it's public
      boolean methodShouldBeCopied = function.getProtectionLevel() == PyFunction.ProtectionLevel.PUBLIC;

      // check queryset_only attribute
      final List<PyAssignmentStatement> statements = function.findAttributes();

      // The first queryset_only assignment whose value evaluates to a boolean decides; values that
      // cannot be evaluated are skipped. For example, a private _helper with queryset_only = False
      // is copied, and a public count with queryset_only = True is not.
      for (PyAssignmentStatement st : statements) {
        final PyExpression lhs = st.getLeftHandSideExpression();
        if (lhs == null || !"queryset_only".equals(lhs.getName())) continue;
        final PyExpression assignedValue = st.getAssignedValue();
        final Boolean queryset_only = PyEvaluator.evaluateAsBoolean(assignedValue);
        if (queryset_only != null) {
          //methods should not be copied if queryset_only == true for this manager
          methodShouldBeCopied = !queryset_only;
          break;
        }
      }

      return methodShouldBeCopied;
    }

    // Non-function members such as class attributes are copied only through the always-copy class
    // rule above.
    return false;

  }

}

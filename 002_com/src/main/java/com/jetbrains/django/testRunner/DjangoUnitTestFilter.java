/*
 * Treats a file as runnable Django tests when its module has the Django facet and it is a Python
 * file declaring at least one test case class.
 */
package com.jetbrains.django.testRunner;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.testing.RunnableUnitTestFilter;

import org.jetbrains.annotations.NotNull;

public class DjangoUnitTestFilter implements RunnableUnitTestFilter {
  @Override
  public boolean isRunnableUnitTest(PsiFile script, @NotNull Module module) {
    // The instanceof test must come before the cast, or a non-Python file would throw
    // ClassCastException.
    return DjangoFacet.getInstance(module) != null && script instanceof PyFile && DjangoTestUtil.getTestCaseClassesFromFile((PyFile)script).size() > 0;
  }
}

package com.jetbrains.django.lang.template.inspection;

import com.intellij.codeInspection.ProblemDescriptor;

import java.util.List;

/**
 * The visitor of a Django template inspection: it collects problems while walking the template, finishes them in
 * {@link #postprocess()}, and hands them back.
 */
public interface DjangoInspectionVisitor {
  /**
   * Called once after the walk and before getProblems.
   */
  void postprocess();

  List<ProblemDescriptor> getProblems();
}

package com.jetbrains.django.lang.template.inspection;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.jetbrains.jinja2.template.DjangoTemplateRecursiveVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * A recursive template visitor that collects the problem descriptors its visit methods make with the inspection
 * manager; nothing is left to finish afterwards.
 */
public class DjangoInspectionVisitorAdapter extends DjangoTemplateRecursiveVisitor implements DjangoInspectionVisitor {
  /**
   * The visit methods add to this list, and getProblems returns the list itself rather than a
   * copy.
   */
  protected final List<ProblemDescriptor> myProblems = new ArrayList<>();
  protected final InspectionManager myManager;

  public DjangoInspectionVisitorAdapter(InspectionManager manager) {
    myManager = manager;
  }

  /**
   * Nothing to finish, because each problem is complete when it is made.
   */
  @Override
  public void postprocess() {
  }

  @Override
  public List<ProblemDescriptor> getProblems() {
    return myProblems;
  }
}

/*
 * Reports Django template tag names that the tag library cannot resolve. createInspectionVisitor
 * builds a fresh DjangoTagVisitor for the given InspectionManager, which walks the PSI tree
 * recursively and asks TagLibrary.isUnresolvedTag about every DjangoTagName it meets. Each
 * unresolved name becomes a problem descriptor spanning the whole name, added to a list that the
 * caller reads through getProblems once the walk is done.
 */
package com.jetbrains.django.lang.template.inspection;

import com.google.common.collect.Lists;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.jetbrains.jinja2.template.psi.DjangoTagName;
import com.jetbrains.jinja2.model.TagLibrary;
import com.jetbrains.django.ui.DjangoBundle;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class UnresolvedTagInspection extends DjangoLocalInspectionTool {
  @Nls
  @NotNull
  @Override
  public String getGroupDisplayName() {
    return DjangoBundle.message("django");
  }

  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return DjangoBundle.message("inspection.unresolved-tag.display-name");
  }

  @NotNull
  @Override
  public String getShortName() {
    // Fixed identifier of the inspection, distinct from the localized display name, so it must
    // stay stable.
    return "DjangoUnresolvedTagInspection";
  }

  @Override
  public boolean isEnabledByDefault() {
    return true;
  }

  @Override
  protected PsiElementVisitor createInspectionVisitor(InspectionManager manager) {
    return new DjangoTagVisitor(manager);
  }

  private static class DjangoTagVisitor extends PsiRecursiveElementVisitor implements DjangoInspectionVisitor{

    /**
     * Descriptors are appended in traversal order; getProblems hands out this same list rather
     * than a copy.
     */
    private final List<ProblemDescriptor> myProblems = Lists.newArrayList();
    private final InspectionManager myManager;

    private DjangoTagVisitor(InspectionManager manager) {
      myManager = manager;
    }

    @Override
    public void visitElement(PsiElement element) {
      if (element instanceof DjangoTagName) {
        DjangoTagName tag = (DjangoTagName) element;
        if (TagLibrary.isUnresolvedTag(tag))
          reportProblem(element, DjangoBundle.message("inspection.unresolved-tag.error-msg", tag.getTagName()));
      }
      // Required so the recursive visitor descends into children; without it only the element the
      // walk starts at would be examined.
      super.visitElement(element);
    }

    private void reportProblem(PsiElement elem, String msg) {
      // The range is relative to the element, so 0 to its text length underlines the entire tag
      // name; no quick fixes are offered.
      final ProblemDescriptor d = myManager.createProblemDescriptor(elem, new TextRange(0, elem.getTextLength()), msg,
                                                              ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                                              false,
                                                              new LocalQuickFix[0]);
      myProblems.add(d);
    }

    /**
     * Nothing to do here because every problem is recorded during the traversal itself.
     */
    @Override
    public void postprocess() {
    }

    @Override
    public List<ProblemDescriptor> getProblems() {
      return myProblems;
    }
  }

}

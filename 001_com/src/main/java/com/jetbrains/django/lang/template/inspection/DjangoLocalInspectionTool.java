package com.jetbrains.django.lang.template.inspection;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;

/**
 * An inspection of the Django template tree of a file: the visitor it creates walks that tree once, then its
 * problems, finished by {@link DjangoInspectionVisitor#postprocess()}, are the file's.
 */
public abstract class DjangoLocalInspectionTool extends LocalInspectionTool {
  /** The visitor must be a {@link DjangoInspectionVisitor}. */
  protected abstract PsiElementVisitor createInspectionVisitor(InspectionManager manager);

  @Override
  public ProblemDescriptor[] checkFile(PsiFile file, InspectionManager manager, boolean isOnTheFly) {
    // Only the file's Django template tree is walked, not its data language tree.
    PsiFile template = file.getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE);
    // A file with no Django template tree gives null, meaning no problems.
    if (template == null) return null;
    PsiElementVisitor visitor = createInspectionVisitor(manager);
    template.accept(visitor);
    // Throws ClassCastException if the visitor is not a DjangoInspectionVisitor.
    DjangoInspectionVisitor inspectionVisitor = (DjangoInspectionVisitor)visitor;
    // Must run after the walk and before the problems are read.
    inspectionVisitor.postprocess();
    return inspectionVisitor.getProblems().toArray(ProblemDescriptor.EMPTY_ARRAY);
  }
}

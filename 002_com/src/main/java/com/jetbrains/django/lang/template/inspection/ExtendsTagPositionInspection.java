/*
 * Reports an extends tag that is not the first template element in its file. Include tags, and
 * files that are not Django template files, are skipped. The whole file is then walked in document
 * order until the first template element is found. If that element is not this extends tag, the
 * problem is registered on the extends tag.
 */
package com.jetbrains.django.lang.template.inspection;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.template.psi.impl.DjangoTemplateFileImpl;
import com.jetbrains.jinja2.template.tags.Jinja2IncludeExtendsTag;
import com.jetbrains.django.ui.DjangoBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ExtendsTagPositionInspection extends LocalInspectionTool {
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
    return DjangoBundle.message("INSP.NAME.extends.tag.position");
  }

  @NotNull
  @Override
  public String getShortName() {
    return "ExtendsTagPositionInspection";
  }

  @Override
  public boolean isEnabledByDefault() {
    return true;
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new Visitor(holder);
  }



  private static class Visitor extends DjangoProblemHolderVisitor {


    public Visitor(ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitIncludeExtendsTag(final Jinja2IncludeExtendsTag extendsTag) {
      // The same tag class also represents include tags, which may appear anywhere, so they are
      // skipped.
      if (!extendsTag.isExtendsTag()) {
        return;
      }
      final PsiFile psiFile = extendsTag.getContainingFile();
      if (!(psiFile instanceof DjangoTemplateFileImpl)) {
        return;
      }
      // The walk starts from the file's children, so the file element itself is never compared
      // with the tag.
      psiFile.acceptChildren(new PsiRecursiveElementVisitor() {
        // The flag is needed because the recursive visitor would still visit later siblings after
        // the first template element is found. Returning early turns every later visit into a
        // no-op.
        private boolean myStopped;

        @Override
        public void visitElement(final PsiElement element) {
          if (myStopped) {
            return;
          }
          // Only the first template element matters. It is not descended into, and once it is seen
          // the walk stops, whether or not a problem was reported.
          if (element instanceof Jinja2ElementImpl) {
            if (extendsTag != element) {
              registerProblem(extendsTag, "Extends tag must be the first tag in a template");
            }
            myStopped = true;
          }
          else {
            // Any element that is not a template element is descended into, so a template element
            // nested inside other content can still count as first.
            super.visitElement(element);
          }
        }
      });
    }
  }
}

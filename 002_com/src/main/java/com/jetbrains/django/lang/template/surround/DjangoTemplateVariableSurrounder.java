/*
 * Wraps the selection in a {{ }} variable by parsing a small sample variable and borrowing its
 * delimiters and the whitespace beside them. Each getter parses its own copy of the sample, so the
 * start and end nodes come from separate trees.
 */
package com.jetbrains.django.lang.template.surround;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateVariableSurrounder extends AbstractDjangoTemplateSurrounder {

  @Override
  public boolean isApplicable(@NotNull PsiElement[] elements) {
    return true;
  }

  public String getTemplateDescription() {
    return "{{ }}";
  }

  private PsiFile createFile(@NotNull final Project project) {
    return PsiFileFactory.getInstance(project)
      .createFileFromText("temp.html", DjangoTemplateLanguage.INSTANCE, "{{ x }}");
  }

  @Override
  protected PsiElement[] getEndElements(Project project) {
    PsiFile file = createFile(project);
    PsiElement endElem = file.getChildren()[0].getChildren()[0].getLastChild();
    // Listed with the delimiter first; the base class inserts end nodes in reverse, which puts the
    // space ahead of the closing delimiter.
    return new PsiElement[]{endElem, endElem.getPrevSibling()}; //includes whitespace as well
  }

  @Override
  protected PsiElement[] getStartElements(Project project) {
    PsiFile file = createFile(project);
    PsiElement startElem = file.getChildren()[0].getChildren()[0].getFirstChild();
    // The opening delimiter and the space after it are inserted in this order, ahead of the
    // selection.
    return new PsiElement[]{startElem, startElem.getNextSibling()}; //includes whitespace as well
  }


}

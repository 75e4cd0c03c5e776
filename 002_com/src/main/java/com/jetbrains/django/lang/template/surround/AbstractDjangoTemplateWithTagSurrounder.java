/*
 * Builds the surrounding nodes for tag surrounders by parsing the subclass's opening or closing
 * tag text as a throwaway Django template file. A new file is parsed on every call, so each
 * surround inserts fresh nodes.
 */
package com.jetbrains.django.lang.template.surround;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;

public abstract class AbstractDjangoTemplateWithTagSurrounder extends AbstractDjangoTemplateSurrounder {

  @Override
  protected PsiElement[] getEndElements(Project project) {
    final PsiFile tagEndFile = PsiFileFactory.getInstance(project)
      .createFileFromText("temp.html", DjangoTemplateLanguage.INSTANCE, getTemplateTagEnd());
    // Returns the children of the parsed file's first top-level element; the text must parse to at
    // least one top-level element, or indexing 0 throws.
    return tagEndFile.getChildren()[0].getChildren();
  }

  @Override
  protected PsiElement[] getStartElements(Project project) {
    final PsiFile tagStartFile = PsiFileFactory.getInstance(project)
      .createFileFromText("temp.html", DjangoTemplateLanguage.INSTANCE, getTemplateTagStart());
    return tagStartFile.getChildren()[0].getChildren();
  }

  protected abstract String getTemplateTagStart();

  protected abstract String getTemplateTagEnd();

}

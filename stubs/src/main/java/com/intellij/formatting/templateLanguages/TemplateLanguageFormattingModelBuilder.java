// Stand-in for the IDE host's TemplateLanguageFormattingModelBuilder: the formatting model of a template file, rooted
// at the template language's block of the file node.
package com.intellij.formatting.templateLanguages;

import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public abstract class TemplateLanguageFormattingModelBuilder implements FormattingModelBuilder, TemplateLanguageBlockFactory {
  @Override
  public FormattingModel createModel(PsiElement element, CodeStyleSettings settings) {
    Block root = createTemplateLanguageBlock(element.getContainingFile().getNode(), null, null, null, settings);
    return () -> root;
  }
}

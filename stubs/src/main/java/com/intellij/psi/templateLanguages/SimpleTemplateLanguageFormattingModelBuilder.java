// Stand-in for the IDE host's SimpleTemplateLanguageFormattingModelBuilder: a model whose one block is the element's.
package com.intellij.psi.templateLanguages;

import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.FormattingModelProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.common.AbstractBlock;

import java.util.List;

public class SimpleTemplateLanguageFormattingModelBuilder implements FormattingModelBuilder {
  @Override
  public FormattingModel createModel(PsiElement element, CodeStyleSettings settings) {
    Block block = new AbstractBlock(element.getNode(), null, null) {
      @Override
      protected List<Block> buildChildren() { return EMPTY; }
    };
    return FormattingModelProvider.createFormattingModelForPsiFile(element.getContainingFile(), block, settings);
  }
}

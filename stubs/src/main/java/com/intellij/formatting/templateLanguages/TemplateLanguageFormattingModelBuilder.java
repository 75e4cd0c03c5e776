// Stand-in for the IDE host's TemplateLanguageFormattingModelBuilder (extension point lang.formatter): builds the
// block tree of a template file; the root block is the file's.
package com.intellij.formatting.templateLanguages;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import java.util.List;

public abstract class TemplateLanguageFormattingModelBuilder implements TemplateLanguageBlockFactory {
  /** The root block of the element's file. */
  public TemplateLanguageBlock createModel(PsiElement element, CodeStyleSettings settings) {
    // Gives the root block itself; the IDE wraps it in a formatting model.
    return createTemplateLanguageBlock(element.getContainingFile().getNode(), null, null, null, settings);
  }

  @Override
  public abstract TemplateLanguageBlock createTemplateLanguageBlock(ASTNode node, Wrap wrap, Alignment alignment,
                                                                    List<DataLanguageBlockWrapper> foreignChildren,
                                                                    CodeStyleSettings settings);
}

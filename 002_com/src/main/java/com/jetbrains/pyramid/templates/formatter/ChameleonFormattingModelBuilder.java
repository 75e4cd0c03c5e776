/*
 * Builds formatter blocks for Chameleon templates and passes itself as the factory that each
 * ChameleonBlock uses to create further blocks.
 */
package com.jetbrains.pyramid.templates.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.templateLanguages.DataLanguageBlockWrapper;
import com.intellij.formatting.templateLanguages.TemplateLanguageBlock;
import com.intellij.formatting.templateLanguages.TemplateLanguageFormattingModelBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChameleonFormattingModelBuilder extends TemplateLanguageFormattingModelBuilder {
  @Override
  public TemplateLanguageBlock createTemplateLanguageBlock(@NotNull ASTNode node,
                                                           @Nullable Wrap wrap,
                                                           @Nullable Alignment alignment,
                                                           final @Nullable List<DataLanguageBlockWrapper> foreignChildren,
                                                           @NotNull CodeStyleSettings codeStyleSettings) {
    // The caller's wrap and alignment are not passed on; null goes in their place, so blocks made
    // here carry no wrap or alignment. The foreign markup children and the code style settings are
    // passed through unchanged.
    return new ChameleonBlock(node, null, null, codeStyleSettings, this, foreignChildren);
  }
}

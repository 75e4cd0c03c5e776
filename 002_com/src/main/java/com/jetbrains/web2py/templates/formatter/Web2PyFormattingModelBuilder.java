/*
 * Entry point for formatting web2py templates: the inherited template-language builder calls
 * createTemplateLanguageBlock to get the block for a template node together with the data-language
 * blocks nested under it.
 */
package com.jetbrains.web2py.templates.formatter;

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

public class Web2PyFormattingModelBuilder extends TemplateLanguageFormattingModelBuilder {
  @Override
  public TemplateLanguageBlock createTemplateLanguageBlock(@NotNull ASTNode node, @Nullable Wrap outerWrap,
                                                           @Nullable Alignment alignment,
                                                           @Nullable List<DataLanguageBlockWrapper> foreignChildren,
                                                           @NotNull CodeStyleSettings settings) {
    // The outer wrap and alignment are dropped, so template blocks get none of their own, and the
    // builder itself becomes the factory for child blocks.
    return new Web2PyBlock(node, null, null, settings, this, foreignChildren);
  }
}

/*
 * Formatting block for Chameleon template nodes. The shared template-language logic in the
 * superclass does the work, merging these blocks with the markup language's blocks, which arrive
 * as foreign children.
 */
package com.jetbrains.pyramid.templates.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.templateLanguages.DataLanguageBlockWrapper;
import com.intellij.formatting.templateLanguages.TemplateLanguageBlock;
import com.intellij.formatting.templateLanguages.TemplateLanguageBlockFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.pyramid.templates.lexer.ChameleonTokenTypes;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChameleonBlock extends TemplateLanguageBlock {
  /**
   * The superclass takes the same values in a different order: the block factory comes before the
   * settings.
   */
  protected ChameleonBlock(ASTNode node,
                           @Nullable Wrap wrap,
                           @Nullable Alignment alignment,
                           CodeStyleSettings mySettings,
                           @NotNull TemplateLanguageBlockFactory blockFactory,
                           @Nullable List<DataLanguageBlockWrapper> foreignChildren) {
    super(node, wrap, alignment, blockFactory, mySettings, foreignChildren);
  }

  /**
   * Tells the superclass which token type holds plain template text, here
   * ChameleonTokenTypes.TEMPLATE_CHARACTERS.
   */
  @Override
  protected IElementType getTemplateTextElementType() {
    return ChameleonTokenTypes.TEMPLATE_CHARACTERS;
  }
}

/*
 * Formatting block for web2py template nodes, created by Web2PyFormattingModelBuilder. It hands
 * the node, block factory, settings and the wrappers of nested data-language blocks to
 * TemplateLanguageBlock, which combines the two languages' blocks.
 */
package com.jetbrains.web2py.templates.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.templateLanguages.DataLanguageBlockWrapper;
import com.intellij.formatting.templateLanguages.TemplateLanguageBlock;
import com.intellij.formatting.templateLanguages.TemplateLanguageBlockFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;
import com.jetbrains.web2py.templates.psi.Web2PyPsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyBlock  extends TemplateLanguageBlock {

  /**
   * Wrap and alignment pass straight to the base block; the builder supplies null for both.
   */
  protected Web2PyBlock(ASTNode node,
                        Wrap wrap,
                        Alignment alignment,
                        CodeStyleSettings settings,
                        @NotNull final TemplateLanguageBlockFactory blockFactory,
                        @Nullable List<DataLanguageBlockWrapper> wrappers) {
    super(node, wrap, alignment, blockFactory, settings, wrappers);
  }

  /**
   * Tells the base block which token type is the template's plain text.
   */
  protected IElementType getTemplateTextElementType() {
    return Web2PyTokenTypes.TEMPLATE_CHARACTERS;
  }

  @Override
  protected boolean shouldBuildBlockFor(ASTNode child) {
    boolean superBlock = super.shouldBuildBlockFor(child);
    if (superBlock) {
      if (child.getPsi() instanceof Web2PyPsiElement) {
        return true;
      }
    }
    return superBlock;
  }

  /**
   * Every web2py block is placed at its parent's indentation, however deeply it is nested.
   */
  public Indent getIndent() {
    return Indent.getNoneIndent();
  }
}

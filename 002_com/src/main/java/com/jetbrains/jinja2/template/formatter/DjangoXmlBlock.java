/*
 * XML block that keeps every block it creates a DjangoXmlBlock, so the whole data-language tree
 * reports the template data language. New children get no indent and take the alignment chosen by
 * DjangoTemplateFormatterUtil. The default child indent is never null.
 */
package com.jetbrains.jinja2.template.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.BlockEx;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.formatter.xml.XmlBlock;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.jetbrains.jinja2.template.DjangoTemplateFileViewProvider;
import com.jetbrains.python.templateLanguages.PyTemplatesUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoXmlBlock extends XmlBlock implements BlockEx {
  /**
   * The PSI is stored at construction and only used to look up the template data language.
   */
  private final PsiElement myPsiElement;

  public DjangoXmlBlock(ASTNode node,
                        Wrap wrap,
                        Alignment alignment,
                        XmlFormattingPolicy policy,
                        Indent indent,
                        TextRange textRange) {
    super(node, wrap, alignment, policy, indent, textRange);
    myPsiElement = node.getPsi();
  }

  protected XmlBlock createSimpleChild(final ASTNode child, final Indent indent, final Wrap wrap, final Alignment alignment) {
    // Each simple child shares this block's policy and spans exactly its own node's text range.
    return new DjangoXmlBlock(child, wrap, alignment, myXmlFormattingPolicy, indent, child.getTextRange());
  }

  @NotNull
  @Override
  public ChildAttributes getChildAttributes(final int newChildIndex) {
    // Any new child index gets the same attributes: no indent, plus the alignment that
    // DjangoTemplateFormatterUtil derives from this block.
    final ChildAttributes childAttributes =
      new ChildAttributes(Indent.getNoneIndent(), DjangoTemplateFormatterUtil.getFirstChildAlignment(this));
    return childAttributes;
  }

  @Override
  protected Indent getChildDefaultIndent() {
    final Indent indent = super.getChildDefaultIndent();
    // When the XML block gives no default indent, "none" is used instead, so callers never receive
    // null.
    return indent != null ? indent : Indent.getNoneIndent();
  }

  @Nullable
  @Override
  public Language getLanguage() {
    return PyTemplatesUtil.getTemplateDataLanguage(myPsiElement, DjangoTemplateFileViewProvider.class);
  }
}

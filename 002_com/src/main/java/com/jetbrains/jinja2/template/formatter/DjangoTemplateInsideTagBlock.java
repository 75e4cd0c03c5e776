/*
 * Leaf formatting block for a single template node that sits inside a markup tag. It has no
 * children, uses a NONE wrap and the caller's alignment, and reports the file's template data
 * language as its language. Its spacing allows any number of spaces, no required line break, and
 * blank lines up to the policy's keep limit.
 */
package com.jetbrains.jinja2.template.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.BlockEx;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.jetbrains.jinja2.template.DjangoTemplateFileViewProvider;
import com.jetbrains.python.templateLanguages.PyTemplatesUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateInsideTagBlock extends AbstractBlock implements BlockEx {

  private static final Logger LOG = Logger.getInstance("#com.jetbrains.django.lang.template.formatter.DjangoTemplateBlock");
  private final XmlFormattingPolicy myPolicy;

  protected DjangoTemplateInsideTagBlock(ASTNode node, Alignment alignment, final XmlFormattingPolicy policy) {
    super(node, Wrap.createWrap(WrapType.NONE, false), alignment);
    myPolicy = policy;
  }

  @Override
  protected List<Block> buildChildren() {
    return EMPTY;
  }


  public Spacing getSpacing(final Block child1, @NotNull final Block child2) {
    // Arguments in order: min 0 and max Integer.MAX_VALUE spaces, 0 line feeds, no kept line
    // breaks, and the policy's keep-blank-lines count.
    return Spacing.createSpacing(0, Integer.MAX_VALUE, 0, false, myPolicy.getKeepBlankLines());

  }

  public boolean isLeaf() {
    return true;
  }

  @Nullable
  @Override
  public Language getLanguage() {
    return PyTemplatesUtil.getTemplateDataLanguage(getNode().getPsi(), DjangoTemplateFileViewProvider.class);
  }
}

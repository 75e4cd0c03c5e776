/*
 * Formatter block wrapped around a template AST node. It builds its children lazily from the
 * node's direct children, skipping whitespace-only, empty and template-character nodes. It turns
 * complex children into nested blocks of this type and the rest into DjangoTemplateInsideTagBlock,
 * passing the same policy down. Spacing between children allows zero or one space, except next to
 * tag or expression delimiters, which require exactly one. The block's language is the template
 * data language of the file.
 */
package com.jetbrains.jinja2.template.formatter;

import com.google.common.collect.ImmutableList;
import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.BlockEx;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.jetbrains.jinja2.template.DjangoTemplateFileViewProvider;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.psi.DjangoTemplatePsiUtil;
import com.jetbrains.python.templateLanguages.PyTemplatesCoreUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateBlock extends AbstractBlock implements BlockEx
{
  private static final Logger LOG = Logger.getInstance(DjangoTemplateBlock.class);
  /**
   * The policy is passed to every child block and supplies the number of blank lines to keep.
   */
  private final XmlFormattingPolicy myPolicy;

  protected DjangoTemplateBlock(@NotNull final ASTNode node, @Nullable final Wrap wrap,
                                @Nullable final Alignment alignment, @NotNull final XmlFormattingPolicy policy)
  {
    super(node, wrap, alignment);
    myPolicy = policy;
  }

  protected List<Block> buildChildren()
  {
    if (myNode.getFirstChildNode() != null)
    {
      final List<Block> result = new ArrayList<>();
      for (ASTNode child = myNode.getFirstChildNode(); child != null; child = child.getTreeNext())
      {
        // Whitespace is not given blocks of its own; the spacing rules below decide what goes
        // between children.
        if (!FormatterUtil.containsWhiteSpacesOnly(child) && child.getTextLength() > 0)
          processDjangoChild(result, child);
        // This logs an error if a sibling reached through getTreeNext belongs to a different
        // parent than this node.
        LOG.assertTrue(child.getTreeParent() == myNode);
      }
      // An immutable copy is returned, so callers cannot add or remove children.
      return ImmutableList.copyOf(result);
    }
    else
      return EMPTY;
  }

  /**
   * Builds {@link DjangoTemplateBlock} or {@link DjangoTemplateInsideTagBlock} depending on
   * element complexity
   *
   * @param result list of child to add new entry
   * @param child  node to process
   */
  private void processDjangoChild(final List<Block> result, final ASTNode child)
  {
    // Nodes holding template characters get no block here at all.
    if (!DjangoTemplatePsiUtil.isTemplateCharacters(child))
    {
      if (DjangoTemplateFormatterUtil.isComplexElement(child))
      {
        // complex elements get a nested DjangoTemplateBlock of their own
        result.add(new DjangoTemplateBlock(child, null, null, myPolicy));
      }
      else
      {
        result.add(new DjangoTemplateInsideTagBlock(child, null, myPolicy));
      }
    }
  }

  public Spacing getSpacing(final Block child1, @NotNull final Block child2)
  {
    // These casts throw ClassCastException if either child is not an ASTBlock.
    final ASTBlock astChild1 = (ASTBlock)child1;
    final ASTBlock astChild2 = (ASTBlock)child2;

    // Next to a delimiter such as the tag start, the arguments mean at least 1 and at most 1
    // space, no forced line feed and no kept line breaks; elsewhere the minimum drops to 0. For
    // example, a space is inserted between the tag start and the tag name.
    if (isInjectionsStartOrEnd(astChild1) || isInjectionsStartOrEnd(astChild2))
    {
      return Spacing.createSpacing(1, 1, 0, false, myPolicy.getKeepBlankLines());
    }
    else
    {
      return Spacing.createSpacing(0, 1, 0, false, myPolicy.getKeepBlankLines());
    }
  }

  private static boolean isInjectionsStartOrEnd(final ASTBlock ast)
  {
    // A null block counts as no delimiter.
    if (ast == null) return false;
    return ((ast.getNode().getElementType() == DjangoTemplateTokenTypes.DJANGO_EXPRESSION_START) ||
            (ast.getNode().getElementType() == DjangoTemplateTokenTypes.DJANGO_EXPRESSION_END) ||
            (ast.getNode().getElementType() == DjangoTemplateTokenTypes.DJANGO_TAG_START) ||
            (ast.getNode().getElementType() == DjangoTemplateTokenTypes.DJANGO_TAG_END));
  }

  public boolean isLeaf()
  {
    // A node with no children is a leaf, matching the EMPTY list that buildChildren returns for
    // it.
    return myNode.getFirstChildNode() == null;
  }

  //ide Language API
  @Override
  @Nullable
  public Language getLanguage()
  {
    // The language comes from the template data language recorded for the file's
    // DjangoTemplateFileViewProvider, not from this node's own type.
    return PyTemplatesCoreUtil.getTemplateDataLanguage(getNode().getPsi(), DjangoTemplateFileViewProvider.class);
  }
}

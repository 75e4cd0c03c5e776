/*
 * Gives Mako template nodes their formatter indents and decides which nodes become separate
 * formatting blocks. The blocks are nested with wrappers for the surrounding data-language markup.
 * getIndent checks the node's context in a fixed order, and the first rule that matches wins.
 * Python inside code blocks is indented relative to its parent. Tags, substitutions and close tags
 * stay flush. The indent of nested data-language blocks depends on whether a sub-block already
 * carries one.
 */
package com.jetbrains.mako.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.templateLanguages.BlockWithParent;
import com.intellij.formatting.templateLanguages.DataLanguageBlockWrapper;
import com.intellij.formatting.templateLanguages.TemplateLanguageBlock;
import com.intellij.formatting.templateLanguages.TemplateLanguageBlockFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.xml.SyntheticBlock;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;
import com.jetbrains.mako.psi.impl.MakoSubstitution;
import com.jetbrains.mako.psi.impl.MakoTag;
import com.jetbrains.mako.psi.impl.MakoTagBlockImpl;
import com.jetbrains.python.psi.PyElementType;
import com.jetbrains.python.psi.PyElsePart;
import com.jetbrains.python.psi.PyIfPart;
import com.jetbrains.python.psi.PyParameterList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoBlock extends TemplateLanguageBlock {
  protected MakoBlock(ASTNode node,
                      final Wrap wrap,
                      final Alignment alignment,
                      final CodeStyleSettings codeStyleSettings,
                      @NotNull final TemplateLanguageBlockFactory blockFactory,
                      @Nullable List<DataLanguageBlockWrapper> foreignChildren) {
    super(node, wrap, alignment, blockFactory, codeStyleSettings, foreignChildren);
  }

  protected IElementType getTemplateTextElementType() {
    return MakoTokenTypes.TEMPLATE_CHARACTERS;
  }

  @Nullable
  public Indent getIndent() {
    BlockWithParent parentBlock = getParent();
    final IElementType type = myNode.getElementType();
    PsiElement psi = myNode.getPsi();
    ASTNode treeParent = myNode.getTreeParent();
    // Parameter lists of a tag block, such as a def signature split over lines, are indented
    // normally.
    if(PsiTreeUtil.getParentOfType(psi, MakoTagBlockImpl.class) != null && psi != null && PsiTreeUtil.getParentOfType(psi, PyParameterList.class) != null) return Indent.getNormalIndent();
    // Within a code block the start/end delimiters and if/else parts stay at the parent's column;
    // everything else is indented relative to its direct parent.
    if (PsiTreeUtil.getParentOfType(psi, MakoCodeBlock.class) != null) {
      if (type == MakoTokenTypes.MAKO_TAG_END || type == MakoTokenTypes.MAKO_TAG_START) return Indent.getNoneIndent();
      if (psi instanceof PyIfPart || psi instanceof PyElsePart) return Indent.getNoneIndent();
      return Indent.getNormalIndent(true);
    }
    if (PsiTreeUtil.getParentOfType(psi, MakoSubstitution.class) != null) return Indent.getNoneIndent();
    // Anything inside a tag or within a close tag keeps its position, so attributes are not
    // re-indented.
    if (PsiTreeUtil.getParentOfType(psi, MakoTag.class, false) != null || inCloseTag(myNode)) return Indent.getNoneIndent();
    // A control block directly inside template text, wrapped by a data-language block, is indented
    // like the markup it sits in.
    if (type == MakoElementTypes.CONTROL_BLOCK && treeParent != null &&
        treeParent.getElementType() == MakoElementTypes.TEXT &&
        parentBlock instanceof DataLanguageBlockWrapper) {
      return Indent.getNormalIndent();
    }
    // Other children of template text stay flush.
    if (treeParent != null && treeParent.getElementType() == MakoElementTypes.TEXT) return Indent.getNoneIndent();
    if (parentBlock instanceof DataLanguageBlockWrapper) {
      if (type == MakoTokenTypes.CONTROL_STRUCTURE || type == MakoTokenTypes.CONTROL_STRUCTURE_END) return Indent.getNoneIndent();

      DataLanguageBlockWrapper dataBlock = (DataLanguageBlockWrapper)parentBlock;
      Block original = dataBlock.getOriginal();
      // A synthetic data-language block holds no indent of its own, so the child indent of the
      // grandparent's synthetic original is used instead.
      if (original instanceof SyntheticBlock && parentBlock.getParent() instanceof DataLanguageBlockWrapper) {
        original = ((DataLanguageBlockWrapper)parentBlock.getParent()).getOriginal();
        if (original instanceof SyntheticBlock) return ((SyntheticBlock)original).getChildIndent();
      }
      // If any sub-block already has a normal indent, this block gets none, so the content is
      // indented once rather than twice.
      List<Block> blocks = getSubBlocks();
      for (Block block : blocks) {
        if (block.getIndent() == Indent.getNormalIndent()) {
          return Indent.getNoneIndent();
        }
      }
      return Indent.getNormalIndent();
    }
    // Statement lists and Python elements follow the same single-indent rule, but the indent is
    // relative to the direct parent.
    if (type == MakoElementTypes.MAKO_STATEMENT_LIST || type instanceof PyElementType) {
      List<Block> blocks = getSubBlocks();
      for (Block block : blocks) {
        if (block.getIndent() == Indent.getNormalIndent()) {
          return Indent.getNoneIndent();
        }
      }
      return Indent.getNormalIndent(true);
    }
    return Indent.getNoneIndent();
  }

  /**
   * Walks up through every ancestor, so a node at any depth under CLOSE_TAG counts.
   */
  private static boolean inCloseTag(ASTNode node) {
    while (node != null) {
      if (node.getElementType() == MakoElementTypes.CLOSE_TAG) return true;
      node = node.getTreeParent();
    }
    return false;
  }


  @Override
  protected boolean shouldBuildBlockFor(ASTNode node) {
    boolean shoud = super.shouldBuildBlockFor(node);
    // Inside a code block only if/else parts and direct children of a PYTHON_TAG get their own
    // blocks; other Python nodes merge into their parent's block.
    if (shoud && PsiTreeUtil.getParentOfType(node.getPsi(), MakoCodeBlock.class) != null) {
      if (node.getPsi() instanceof PyIfPart || node.getPsi() instanceof PyElsePart) return true;
      if (node.getTreeParent().getElementType() == MakoElementTypes.PYTHON_TAG) return true;
      return false;
    }
    return shoud;
  }


  /**
   * Children of any node except the file root are indented relative to their parent; top-level
   * content stays at column zero.
   */
  @Nullable
  protected Indent getChildIndent() {
    PsiElement psi = myNode.getPsi();
    if (psi != null && !(psi instanceof PsiFile))
      return Indent.getNormalIndent(true);
    return Indent.getNoneIndent();
  }
}

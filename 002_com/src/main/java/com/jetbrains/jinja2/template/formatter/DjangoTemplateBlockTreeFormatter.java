package com.jetbrains.jinja2.template.formatter;

import com.google.common.collect.Sets;
import com.intellij.formatting.Block;
import com.intellij.psi.PsiElement;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Merges the Django tag structure into the block tree of the template's data language: the blocks between an
 * opening and a closing Django tag (and between the middle tags such as else) are indented, when both tags stand
 * under the same parent block.
 */
public class DjangoTemplateBlockTreeFormatter {
  @NotNull
  public Block reformat(@NotNull XmlFormattingPolicy policy, @NotNull Block xmlRoot, @NotNull PsiElement djangoRoot) {
    BlockIndex index = new BlockIndex();
    // Indexed once from the original tree; every modification below is applied to this same index.
    index.doBuild(xmlRoot);

    DjangoTagPairsRetrieveVisitor visitor = new DjangoTagPairsRetrieveVisitor();
    djangoRoot.acceptChildren(visitor);

    // Pairs come in the order their closing tags stand; they are indented in the order their opening tags stand, so
    // an outer pair goes first and the pairs inside it then stand among the blocks of its indenting block, level by level.
    List<PsiElement[]> pairs = new ArrayList<>(visitor.getTagPairs());
    pairs.sort(Comparator.comparingInt(pair -> pair[0].getTextRange().getStartOffset()));
    Block root = xmlRoot;
    for (PsiElement[] pair : pairs) {
      Block open = index.getBlockForPsi(pair[0]);
      // The last element is the closing tag; the elements in between are middle tags.
      Block close = index.getBlockForPsi(pair[pair.length - 1]);
      if (open == null || close == null) continue;
      Block parent = index.getParent(open);
      // An opening block with no parent (the root) is skipped, as is a pair whose closing block
      // sits under a different parent.
      if (parent == null || !index.equalBlocks(parent, index.getParent(close))) continue;

      Set<Block> middle = Sets.newHashSet();
      for (int i = 1; i < pair.length - 1; i++) {
        Block block = index.getBlockForPsi(pair[i]);
        // Middle tags that have no block are left out.
        if (block != null) middle.add(block);
      }
      // The root may change with each modification, so the last result is returned; when no pair
      // is applied it stays xmlRoot.
      root = BlockModification.indentInnerBlocksBetween(policy, open, close, middle, parent).apply(index);
    }
    return root;
  }
}

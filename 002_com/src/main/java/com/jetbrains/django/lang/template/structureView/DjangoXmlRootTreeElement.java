package com.jetbrains.django.lang.template.structureView;

import com.google.common.collect.Lists;
import com.intellij.formatting.Block;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.jinja2.template.formatter.BlockModification;
import com.jetbrains.jinja2.template.formatter.DjangoTagPairsRetrieveVisitor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Root node over the data-language tree of a Django template. Its own children are the XML tags and named Django
 * tags of the tree, side by side; getStructure regroups them so that what stands between a Django tag and its
 * closing tag becomes the children of the opening tag.
 */
public class DjangoXmlRootTreeElement extends PsiTreeElementBase<PsiElement> {
  public DjangoXmlRootTreeElement(@NotNull PsiElement xmlRoot) {
    super(xmlRoot);
  }

  @NotNull
  @Override
  public Collection<StructureViewTreeElement> getChildrenBase() {
    return DjangoXmlTagTreeElement.getInnerChildren(getElement());
  }

  /**
   * The children regrouped by the Django tag pairs of djangoRoot. A pair is grouped only when its opening and
   * closing tags stand under the same parent node; the closing tag then leaves the view.
   */
  @NotNull
  public Collection<StructureViewTreeElement> getStructure(@NotNull PsiElement djangoRoot) {
    // The view is turned into blocks so it can be reshaped. The index maps PSI to blocks and
    // blocks to their parents.
    Block root = DjangoStructureViewUtil.convertFromTreeViewToBlocks(this);
    StructureViewBlockIndex index = new StructureViewBlockIndex();
    // The index must be built before any lookup below.
    index.doBuild(root);

    DjangoTagPairsRetrieveVisitor visitor = new DjangoTagPairsRetrieveVisitor();
    djangoRoot.acceptChildren(visitor);

    // Pairs come in the order their closing tags stand, so inner pairs are grouped before the pairs around them.
    for (PsiElement[] pair : visitor.getTagPairs()) {
      Block open = index.getBlockForPsi(pair[0]);
      // The first element opens the pair and the last one closes it.
      Block close = index.getBlockForPsi(pair[pair.length - 1]);
      // A tag with no block in the view cannot be grouped and is skipped.
      if (open == null || close == null) continue;
      Block parent = index.getParent(open);
      if (parent == null || !index.equalBlocks(parent, index.getParent(close))) continue;
      // root is replaced by each result, so the next pair is grouped in the already regrouped
      // tree.
      root = BlockModification.uniteTagBlock(open, close, parent).apply(index);
    }
    StructureViewTreeElement tree = DjangoStructureViewUtil.convertFromBlockTreeToTreeView(this, root);
    return Lists.newArrayList((StructureViewTreeElement[])tree.getChildren());
  }

  @Override
  public String getPresentableText() {
    PsiElement element = getElement();
    // A named element shows its name; any other element shows its text.
    return element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : element.getText();
  }
}

/*
 * Supplies the text range, resolution and completion for the name inside a Django block tag by
 * walking the containing file with DjangoTemplateHierarchyVisitor subclasses. resolve() runs
 * BlockResolveVisitor, which picks a block with the same name. Completion runs
 * BlockCompletionVisitor, which offers block names found in other files that the current file does
 * not already use. Both visitors keep their findings in fields that are read after accept()
 * returns, so each call builds a fresh visitor.
 */
package com.jetbrains.django.lang.template.ref;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.django.lang.template.psi.impl.DjangoTemplateHierarchyVisitor;
import com.jetbrains.django.lang.template.tags.DjangoBlockTag;
import com.jetbrains.python.BaseReference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoBlockReference extends BaseReference {
  private final DjangoBlockTag myBlockTag;

  public DjangoBlockReference(DjangoBlockTag element) {
    super(element);
    myBlockTag = element;
  }

  @Override
  public TextRange getRangeInElement() {
    // The range covers only the BLOCK_NAME child, starting at that child's offset within its
    // parent; a name of length 7 at offset 9 gives 9..16, and a tag without a name yields
    // TextRange.EMPTY_RANGE.
    final ASTNode idNode = myBlockTag.getNode().findChildByType(DjangoTemplateElementTypes.BLOCK_NAME);
    if (idNode != null) {
      final int start = idNode.getPsi().getStartOffsetInParent();
      return TextRange.create(start, start + idNode.getTextLength());
    }
    return TextRange.EMPTY_RANGE;
  }

  @Override
  public PsiElement resolve() {
    final BlockResolveVisitor resolveVisitor = new BlockResolveVisitor();
    myBlockTag.getContainingFile().accept(resolveVisitor);
    return resolveVisitor.result;
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    final List<LookupElement> elementList = getBlockCompletionVariants(myBlockTag.getContainingFile(), myBlockTag);
    return elementList.toArray();
  }

  public static List<LookupElement> getBlockCompletionVariants(PsiFile containingFile, @Nullable DjangoBlockTag ignoreTag) {
    final BlockCompletionVisitor completionVisitor = new BlockCompletionVisitor(containingFile, ignoreTag);
    containingFile.accept(completionVisitor);
    return completionVisitor.getResults();
  }

  private class BlockResolveVisitor extends DjangoTemplateHierarchyVisitor {
    /**
     * Stays null when no visited block has the same name, and then resolve() returns null.
     */
    private DjangoBlockTag result = null;

    @Override
    public void visitBlockTag(DjangoBlockTag blockTag) {
      super.visitBlockTag(blockTag);
      // Comparing.equal treats two null names as equal. A match replaces an earlier one only while
      // that earlier one is null or lies in the reference's own file, so a block taken from
      // another file is kept.
      if (Comparing.equal(blockTag.getBlockName(), myBlockTag.getBlockName()) &&
          (result == null || result.getContainingFile().equals(myBlockTag.getContainingFile()))) {
        result = blockTag;
      }
    }

    // stop once a matching block was found in a file other than the reference's own
    @Override
    protected boolean done() {
      return result != null && result.getContainingFile() != myBlockTag.getContainingFile();
    }
  }

  private static class BlockCompletionVisitor extends DjangoTemplateHierarchyVisitor {
    private final PsiFile myFile;
    private final @Nullable DjangoBlockTag myIgnoreTag;
    /**
     * Names of blocks declared in files other than myFile; these are the candidates to offer.
     */
    private final Set<String> blockNames = new HashSet<String>();
    /**
     * Names already used by blocks in myFile, except myIgnoreTag, so the tag being completed does
     * not hide its own candidates.
     */
    private final Set<String> usedBlockNames = new HashSet<String>();

    private BlockCompletionVisitor(PsiFile file, @Nullable DjangoBlockTag ignoreTag) {
      myFile = file;
      myIgnoreTag = ignoreTag;
    }

    @Override
    public void visitBlockTag(DjangoBlockTag blockTag) {
      super.visitBlockTag(blockTag);
      final String blockName = blockTag.getBlockName();
      if (blockName != null) {
        // Identity comparison: only the same PsiFile instance counts as the current file.
        if (blockTag.getContainingFile() != myFile) {
          blockNames.add(blockName);
        }
        else if (blockTag != myIgnoreTag) {
          usedBlockNames.add(blockName);
        }
      }
    }

    /**
     * Removes the used names from the candidates. If other files declare content and sidebar and
     * this file already has sidebar, only content is offered; HashSet iteration gives the list no
     * fixed order.
     */
    public List<LookupElement> getResults() {
      for (String name : usedBlockNames) {
        blockNames.remove(name);
      }
      final List<LookupElement> result = new ArrayList<LookupElement>();
      for (String blockName : blockNames) {
        result.add(LookupElementBuilder.create(blockName));
      }
      return result;
    }
  }
}

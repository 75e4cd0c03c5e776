/*
 * Links the name in a template block tag to a block with the same name found across the template
 * hierarchy, and offers inherited block names for completion. Both resolving and completion run a
 * DjangoTemplateHierarchyVisitor subclass over the tag's containing file and then read the state
 * it gathered once accept returns. Resolving prefers a match from a file other than the tag's own.
 * Completion proposes names defined in other files that the current file does not already define.
 */
package com.jetbrains.jinja2.template.ref;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.jinja2.ref.Jinja2Reference;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.jinja2.template.psi.impl.DjangoTemplateHierarchyVisitor;
import com.jetbrains.jinja2.template.tags.Jinja2BlockTag;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoBlockReference extends Jinja2Reference {
  private final Jinja2BlockTag myBlockTag;

  public DjangoBlockReference(Jinja2BlockTag element) {
    super(element);
    myBlockTag = element;
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    // The name is a direct BLOCK_NAME child, so its range in its parent is its range within the
    // tag; a tag with no name gets an empty range.
    final ASTNode idNode = myBlockTag.getNode().findChildByType(Jinja2TemplateElementTypes.BLOCK_NAME);
    if (idNode != null) {
      return idNode.getPsi().getTextRangeInParent();
    }
    return TextRange.EMPTY_RANGE;
  }

  @Override
  public PsiElement resolve() {
    final BlockResolveVisitor resolveVisitor = new BlockResolveVisitor();
    myBlockTag.getContainingFile().accept(resolveVisitor);
    return resolveVisitor.result;
  }

  @Override
  public Object @NotNull [] getVariants() {
    final List<LookupElement> elementList = getBlockCompletionVariants(myBlockTag.getContainingFile(), myBlockTag);
    return elementList.toArray();
  }

  /**
   * ignoreTag keeps the tag being completed from counting its own name as already used; with null,
   * every block in the file counts as used.
   */
  public static List<LookupElement> getBlockCompletionVariants(PsiFile containingFile, @Nullable Jinja2BlockTag ignoreTag) {
    final BlockCompletionVisitor completionVisitor = new BlockCompletionVisitor(containingFile, ignoreTag);
    containingFile.accept(completionVisitor);
    return completionVisitor.getResults();
  }

  private class BlockResolveVisitor extends DjangoTemplateHierarchyVisitor {
    private Jinja2BlockTag result = null;

    @Override
    public void visitBlockTag(Jinja2BlockTag blockTag) {
      super.visitBlockTag(blockTag);
      if (Objects.equals(blockTag.getBlockName(), myBlockTag.getBlockName())) {
        // A match replaces the result only while that result sits in the reference's own file. So
        // the first match from another file wins, and same-file matches, the tag itself included,
        // are only a fallback. For example, if the child file's own content block is seen and then
        // a parent's content block, the result ends on the parent's.
        if (result == null || result.getContainingFile().equals(myBlockTag.getContainingFile())) {
          result = blockTag;
        }
      }
    }

    @Override
    protected boolean done() {
      return result != null && result.getContainingFile() != myBlockTag.getContainingFile();
    }
  }

  private static final class BlockCompletionVisitor extends DjangoTemplateHierarchyVisitor {
    private final PsiFile myFile;
    @Nullable private final Jinja2BlockTag myIgnoreTag;

    private final Set<String> blockNames = new HashSet<>();
    private final Set<String> usedBlockNames = new HashSet<>();

    private BlockCompletionVisitor(PsiFile file, @Nullable Jinja2BlockTag ignoreTag) {
      myFile = file;
      myIgnoreTag = ignoreTag;
    }

    @Override
    public void visitBlockTag(Jinja2BlockTag blockTag) {
      super.visitBlockTag(blockTag);
      final String blockName = blockTag.getBlockName();
      if (blockName != null) {
        if (blockTag.getContainingFile() != myFile) {
          blockNames.add(blockName);
        }
        else if (blockTag != myIgnoreTag) {
          usedBlockNames.add(blockName);
        }
      }
    }

    /**
     * Example: other files define title and content, and this file defines content in a second
     * tag, so the result is just title. The order follows the hash set and is not fixed.
     */
    public List<LookupElement> getResults() {
      for (String name : usedBlockNames) {
        blockNames.remove(name);
      }

      final List<LookupElement> result = new ArrayList<>();
      for (String blockName : blockNames) {
        result.add(LookupElementBuilder.create(blockName));
      }

      return result;
    }
  }
}

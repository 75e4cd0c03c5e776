/*
 * Gives a block name its reference behavior by walking backward over the tags that precede the
 * enclosing tag at the same tree level. processPrecedingBlockTags drives the walk and hands each
 * block and endblock tag to a BlockProcessor, which returns false to stop it. Resolution stops at
 * the nearest earlier block with the same name. Completion and the open-block candidate pair each
 * endblock with an earlier block through a stack, so only blocks left unclosed count.
 */
package com.jetbrains.jinja2.ref;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.psi.impl.Jinja2BlockNameImpl;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.python.BaseReference;

import java.util.List;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Jinja2BlockNameReference extends BaseReference {
  public Jinja2BlockNameReference(@NotNull PsiElement element) {
    super(element);
  }

  @Override
  public PsiElement resolve() {
    // The reference text is the name sought, and the nearest earlier block tag with that name
    // wins.
    FindOpenBlockProcessor processor = new FindOpenBlockProcessor(getElement().getText());
    processPrecedingBlockTags(getElement(), processor);

    if (processor.getOpenBlock() != null) {
      // Resolves to the name element inside the matched tag rather than to the tag itself; with no
      // match, null is returned below.
      return PsiTreeUtil.findChildOfType(processor.getOpenBlock(), Jinja2BlockNameImpl.class);
    }

    return processor.getOpenBlock();
  }

  @NotNull
  public Object[] getVariants() {
    FindPrecedingBlocksProcessor processor = new FindPrecedingBlocksProcessor();
    processPrecedingBlockTags(getElement(), processor);
    List<LookupElement> result = Lists.newArrayList();
    // Names come nearest first, since the walk runs backward.
    for (Jinja2BlockNameImpl tag : processor.getOpenBlocks()) {
      result.add(LookupElementBuilder.create(tag.getName()));
    }
    return result.toArray();
  }

  /**
   * Only previous siblings of the enclosing tag are visited. Other tag names are passed over, a
   * block or endblock continues the walk only while the processor returns true, and the loop ends
   * when no sibling is left.
   */
  public static void processPrecedingBlockTags(PsiElement element, BlockProcessor blockProcessor) {
    DjangoTagElementImpl parent = PsiTreeUtil.getParentOfType(element, DjangoTagElementImpl.class);
    do {
      parent = (DjangoTagElementImpl)PsiTreeUtil.getPrevSiblingOfType(parent, DjangoTagElementImpl.class);
    } while ((parent == null || ("block".equals(parent.getName()) ? blockProcessor.block(parent) :
                                 !"endblock".equals(parent.getName()) || blockProcessor.endBlock(parent))) && parent != null);
  }

  @Nullable
  public String getOpenBlockCandidateName() {
    // Example: for block a, block b, endblock, block c, then this tag, the walk meets c with an
    // empty stack and stops, giving c. getVariants would go on, let b pop the endblock, and yield
    // c then a.
    FindMatchingOpenBlock processor = new FindMatchingOpenBlock();
    processPrecedingBlockTags(getElement(), processor);
    if (processor.getMatchingOpenBlock() != null) {
            Jinja2BlockNameImpl blockName = (Jinja2BlockNameImpl)PsiTreeUtil.findChildOfType(processor.getMatchingOpenBlock(),
                                                                                             Jinja2BlockNameImpl.class);
      if (blockName != null) {
        return blockName.getName();
      }
    }
    return null;
  }

  private static class FindOpenBlockProcessor implements BlockProcessor {
    @NotNull
    private final String name;
    private DjangoTagElementImpl openBlock = null;

    private FindOpenBlockProcessor(@NotNull String name) {
      this.name = name;
    }

    @Nullable
    public DjangoTagElementImpl getOpenBlock() {
      return openBlock;
    }

    public boolean block(DjangoTagElementImpl block) {
        Jinja2BlockNameImpl blockName = (Jinja2BlockNameImpl)PsiTreeUtil.findChildOfType(block, Jinja2BlockNameImpl.class);
      if (blockName != null && name.equals(blockName.getName())) {
        openBlock = block;
        return false;
      }
      return true;
    }

    public boolean endBlock(DjangoTagElementImpl endBlock) {
      return true;
    }
  }

  private interface BlockProcessor {
    boolean block(DjangoTagElementImpl tag);

    boolean endBlock(DjangoTagElementImpl tag);
  }

  private static class FindPrecedingBlocksProcessor implements BlockProcessor {
    /**
     * Holds endblock tags not yet matched; each block met later in the backward walk pops the
     * nearest one.
     */
    private final Stack<DjangoTagElementImpl> closeTags = new Stack<DjangoTagElementImpl>();
    private final List<Jinja2BlockNameImpl> openBlocks = Lists.newArrayList();

    public boolean block(DjangoTagElementImpl block) {
      if (closeTags.empty()) {
        return foundNotMatchingBlock(block);
      }

      closeTags.pop();
      return true;
    }

    /**
     * Reached only for a block with no pending endblock, so one still open at the start of the
     * walk; a block without a name element is skipped.
     */
    protected boolean foundNotMatchingBlock(DjangoTagElementImpl block) {
      Jinja2BlockNameImpl blockName = (Jinja2BlockNameImpl)PsiTreeUtil.findChildOfType(block, Jinja2BlockNameImpl.class);
      if (blockName != null) {
        openBlocks.add(blockName);
      }
      return true;
    }

    public boolean endBlock(DjangoTagElementImpl endBlock) {
      closeTags.push(endBlock);
      return true;
    }

    public List<Jinja2BlockNameImpl> getOpenBlocks() {
      return openBlocks;
    }
  }

  private static class FindMatchingOpenBlock extends FindPrecedingBlocksProcessor {
    private DjangoTagElementImpl myOpenBlock = null;

    @Override
    protected boolean foundNotMatchingBlock(DjangoTagElementImpl block) {
      // Keeps the nearest unclosed block and stops the walk.
      myOpenBlock = block;
      return false;
    }

    public DjangoTagElementImpl getMatchingOpenBlock() {
      return myOpenBlock;
    }
  }
}

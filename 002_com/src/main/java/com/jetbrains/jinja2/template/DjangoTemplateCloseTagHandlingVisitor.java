/*
 * Matches opening, middle and closing Django tags during a recursive walk, using a stack of opened
 * tags. Tags that require a close tag are pushed as mandatory, and non-default tags that do not
 * are pushed as optional. Each match or mismatch is reported through no-op hooks that subclasses
 * override. stopVisitor halts further visiting, and getOpenedTags drains whatever is left on the
 * stack.
 */
package com.jetbrains.jinja2.template;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoCustomTagsLoadingRecursiveVisitor;
import com.jetbrains.jinja2.template.psi.DjangoTagName;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2TagNameImpl;
import com.jetbrains.jinja2.model.JinjaClosingTagTools;
import com.jetbrains.jinja2.model.TagLibrary;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateCloseTagHandlingVisitor extends DjangoCustomTagsLoadingRecursiveVisitor {

  /**
   * Returns the nearest enclosing DjangoTagElementImpl of the given tag name.
   */
  @NotNull
  protected static DjangoTagElementImpl getTagElement(@NotNull DjangoTagName openTag) {
    DjangoTagElementImpl parentOfType = PsiTreeUtil.getParentOfType(openTag, DjangoTagElementImpl.class);
    return parentOfType;
  }

  /**
   * Pairs an opened tag with whether its closing tag is required.
   */
  private static class Expectation<T> {
    private final T value;
    private final boolean myOptional;

    private Expectation(T value, boolean optional) {
      myOptional = optional;
      this.value = value;
    }

    public static <T> Expectation<T> optional(T expected) {
      return new Expectation<>(expected, true);
    }

    public static <T> Expectation<T> mandatory(T expected) {
      return new Expectation<>(expected, false);
    }

    public boolean isOptional() {
      return myOptional;
    }

    public boolean isMandatory() {
      return !isOptional();
    }

    public T getValue() {
      return value;
    }
  }

  /**
   * Stack of expectations whose last list element is the top.
   */
  private static class OpenedTags<T> {

    private List<Expectation<T>> myOpenedTags = Lists.newArrayList();

    public boolean add(@NotNull Expectation<T> expectation) {
      return myOpenedTags.add(expectation);
    }

    @Nullable
    public Expectation<T> remove(int index) {
      return myOpenedTags.remove(index);
    }

    /**
     * Scans from the top for the nearest entry whose value passes the predicate; its mandatory
     * flag is not checked. On a hit, that entry and everything above it are cut off and the entry
     * is returned: with [if, for, with] and a predicate matching for, the loop breaks at i=1, the
     * stack becomes [if] and for is returned. With no hit the stack is unchanged and the bottom
     * entry is returned, or null when the stack is empty, so callers must test the predicate
     * again.
     */
    @Nullable
    public Expectation<T> findLastMandatoryWhichFits(@NotNull Predicate<T> predicate) {
      Expectation<T> last = null;
      int i = myOpenedTags.size() - 1;
      for (; i >= 0 ; i--) {
        last = myOpenedTags.get(i);
        if (predicate.apply(last.getValue())) {
          break;
        }
      }
      if (last != null && i >= 0) {
        myOpenedTags = myOpenedTags.subList(0, i);
      }
      return last;
    }

    /**
     * Discards optional entries from the top until a mandatory one is popped and returned, or the
     * stack runs out and null is returned.
     */
    @Nullable
    public Expectation<T> popLastMandatory() {
      do {
        Expectation<T> last = popLast();
        if (last == null || last.isMandatory()) {
          return last;
        }
      } while (true);
    }

    @Nullable
    public Expectation<T> popLast() {
      if (isEmpty()) {
        return null;
      }
      return myOpenedTags.remove(getLastIndex());
    }

    private boolean isEmpty() {
      return myOpenedTags.isEmpty();
    }

    public int getLastIndex() {
      return myOpenedTags.size() - 1;
    }

    /**
     * Keeps only the entries below index, dropping the entry at index and everything above it.
     */
    public void skipTo(int index) {
      myOpenedTags = myOpenedTags.subList(0, index);
    }

    public Expectation<T> get(int index) {
      return myOpenedTags.get(index);
    }
  }

  /**
   * Tags still waiting for their close, innermost last.
   */
  private final OpenedTags<Jinja2TagNameImpl> myOpenedTags = new OpenedTags<>();
  /**
   * Once set, both the tag-name and element visits return at once.
   */
  private boolean myStopped = false;

  @Override
  public void visitDjangoTagName(Jinja2TagNameImpl curTag) {
    if (myStopped) {
      return;
    }

    String name = curTag.getTagName();
    TagLibrary lib = TagLibrary.getInstance(curTag.getProject());

    // A tag that is neither end-prefixed nor a middle tag opens a scope. Default tags that need no
    // close are not tracked at all.
    if (!TagLibrary.startsWithEndPrefix(name) && !TagLibrary.isMiddle(name)) {
      // opened
      if (lib.requiresCloseTag(curTag)) {
        myOpenedTags.add(Expectation.mandatory(curTag));
      }
      else if (!TagLibrary.isDefaultTag(curTag)) {
        myOpenedTags.add(Expectation.optional(curTag));
      }
      return;
    }

    // With nothing opened, a middle or closing tag is reported as unmatched.
    if (myOpenedTags.isEmpty()) {
      if (TagLibrary.isMiddle(name)) {
        handleMiddleWithoutOpened(curTag);
      }
      else {
        handleCloseTagWithoutOpened(curTag);
      }
      return;
    }


    // elif pops optional entries and the nearest mandatory one. If that entry is an if, the pair
    // is reported and the if goes back on top so a later else or close can still match it;
    // otherwise the middle tag is reported as unmatched and the popped entry stays removed.
    if (TagLibrary.isElif(name)) {
      Expectation<Jinja2TagNameImpl> lastOpened = myOpenedTags.popLastMandatory();
      if (lastOpened != null && TagLibrary.isIf(lastOpened.getValue().getTagName())) {
        handleElseWithIf(lastOpened.getValue(), curTag);
        myOpenedTags.add(lastOpened);
      }
      else {
        handleMiddleWithoutOpened(curTag);
      }
      return;
    }

    // Other middle tags look for the nearest opened tag that can contain them. A match is reported
    // and pushed back after the entries above it are discarded. The container check is repeated on
    // the result because the search returns the bottom entry when nothing fits.
    if (TagLibrary.isMiddle(name)) {
      final String tagName = name;
      Expectation<Jinja2TagNameImpl> lastOpened = myOpenedTags.findLastMandatoryWhichFits(
        (candidate) -> lib.isContainerFor(tagName, candidate)
      );
      // try to match container for
      if (lastOpened == null || !lib.isContainerFor(tagName, lastOpened.getValue())) {
        handleMiddleWithoutOpened(curTag);
      }
      else {
        handleElseWithIf(lastOpened.getValue(), curTag);
        myOpenedTags.add(lastOpened);
      }
      return;
    }

    // closed
    name = JinjaClosingTagTools.getOpeningByClosingIfPossible(name);

    // The closing name has been mapped to its opening name. Each pass finds the topmost entry that
    // is mandatory, or optional with that name. A name match is reported as closed and it and
    // everything above are removed; a mandatory mismatch is reported as unclosed, cut off, and the
    // search repeats. For [block, if] and endblock mapped to block, if is reported unclosed, then
    // block is closed and the stack ends empty. If the stack empties through mismatches alone, the
    // closing tag gets no report.
    while (!myOpenedTags.isEmpty()) {
      int i;
      for (i = myOpenedTags.getLastIndex(); i >= 0; i--) {
        final Expectation<Jinja2TagNameImpl> expectation = myOpenedTags.get(i);
        if (expectation.isMandatory() || (name != null && name.equals(expectation.getValue().getTagName()))) {
          break;
        }
      }

      // not found such opened
      if (i < 0) {
        handleCloseTagWithoutOpened(curTag);
        return;
      }

      Expectation<Jinja2TagNameImpl> lastOpened = myOpenedTags.get(i);

      if (lastOpened.getValue().getTagName().equals(name)) {
        handleTagClosed(lastOpened.getValue(), curTag);
        myOpenedTags.skipTo(i);
        return;
      }

      handleOpenedTagWithoutClosed(lastOpened.getValue());
      myOpenedTags.skipTo(i);
    }
  }

  /**
   * Stopping here prevents any further descent into child elements.
   */
  @Override
  public void visitElement(PsiElement element) {
    if (myStopped) {
      return;
    }
    super.visitElement(element);
  }

  protected void stopVisitor() {
    myStopped = true;
  }

  /**
   * Each hook does nothing by default and only receives the tags involved; it cannot change the
   * stack.
   */
  protected void handleTagClosed(@NotNull DjangoTagName openTag, @NotNull DjangoTagName closeTag) {}

  protected void handleOpenedTagWithoutClosed(@NotNull DjangoTagName openedTag) {}

  protected void handleCloseTagWithoutOpened(@NotNull DjangoTagName closeTag) {}

  protected void handleMiddleWithoutOpened(@NotNull DjangoTagName middleTag) {}

  protected void handleElseWithIf(@NotNull DjangoTagName ifTag, @NotNull DjangoTagName elseTag) {}

  /**
   * Drains the stack: optional entries are dropped and mandatory ones are returned bottom-first,
   * so [block, cycle(optional), if] yields [block, if], and a second call yields an empty list.
   */
  protected List<DjangoTagName> getOpenedTags() {
    List<DjangoTagName> res = Lists.newArrayList();
    while (!myOpenedTags.isEmpty()) {
      Expectation<Jinja2TagNameImpl> expectation = myOpenedTags.popLast();
      assert expectation != null;
      if (expectation.isMandatory()) {
        res.add(0, expectation.getValue());
      }
    }
    return res;
  }

}

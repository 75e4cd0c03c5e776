/*
 * Extends HTML word selection in files that have a Django template tree, adding the range of the
 * enclosing Django tag and the spans between matching open and close tags. select starts from the
 * HTML ranges and picks a tag: the enclosing one, or else the nearest opening tag before the
 * caret. It then builds the list of tags still open there, with that tag first, and pairs each
 * one, in order, with the first later end tag that closes it.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.codeInsight.editorActions.HtmlSelectioner;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.model.TagLibrary;
import com.jetbrains.django.util.DjangoTemplateUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateTagSelectionHandler extends HtmlSelectioner {
  public boolean canSelect(@NotNull PsiElement e) {
    // Accepts any element in such a file, not only tag elements, so plain HTML selection still
    // applies inside Django templates.
    return e.getContainingFile().getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE) != null;
  }

  @Override
  public List<TextRange> select(@NotNull PsiElement e, @NotNull CharSequence editorText, int cursorOffset, @NotNull Editor editor) {
    List<TextRange> result = super.select(e, editorText, cursorOffset, editor);
    DjangoTagElementImpl tag = PsiTreeUtil.getParentOfType(e, DjangoTagElementImpl.class);

    if (tag == null) {
      // With no enclosing tag, the nearest non-end tag before the caret is used instead, and its
      // own range is not added to the result.
      tag = findClosestOpenDjangoTagBeforeCursor(e, cursorOffset, null);
    }
    else {
      result.add(tag.getTextRange());
    }
    if (tag != null) {
      DjangoTagName name = DjangoTemplateUtil.getTagNameElement(tag);
      List<DjangoTagName> open = DjangoTemplateUtil.getOpenedTags(tag);

      if (!DjangoTemplateUtil.isEndTag(name)) {
        DjangoTagName tagName = DjangoTemplateUtil.getTagNameElement(tag);

        if (tagName != null) {
          open.add(0, tagName);
        }
        // For an opening tag, end tags are then collected starting from its next sibling tag
        // rather than from the opener itself.
        tag = PsiTreeUtil.getNextSiblingOfType(tag, DjangoTagElementImpl.class);
      }
      List<DjangoTagElementImpl> endTags = DjangoTemplateUtil.getEndTags(tag);

      // i only moves forward, so each end tag is paired at most once; e.g. with open [A, B] and
      // end tags [endA, endB], A pairs with endA and sets i to 1, so B is searched for only from
      // index 1 on.
      int i = 0;

      for (DjangoTagName openTag : open) {
        for (int j = i; j < endTags.size(); j++) {
          DjangoTagElementImpl closeTag = endTags.get(j);

          if (TagLibrary.isCloseTagFor(DjangoTemplateUtil.getTagName(closeTag), openTag.getTagName())) {
            pair(result, PsiTreeUtil.getParentOfType(openTag, DjangoTagElementImpl.class), closeTag);
            i = j + 1;
            break;
          }
        }
      }
    }

    return result;
  }

  private static DjangoTagElementImpl findClosestOpenDjangoTagBeforeCursor(PsiElement e, int cursorOffset, DjangoTagElementImpl tag) {
    PsiElement[] tags =
      DjangoTemplateUtil.findElementsBeforeOfType(
        e.getContainingFile().getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE), cursorOffset, DjangoTagElementImpl.class);

    if (tags == null) {
      return tag;
    }
    // The smallest caret-to-tag-start distance wins; because the comparison is strict, a tie keeps
    // the tag listed first.
    int min = Integer.MAX_VALUE;

    for (PsiElement el : tags) {
      if (!DjangoTemplateUtil.isEndTag(DjangoTemplateUtil.getTagNameElement((DjangoTagElementImpl)el))) {
        if (cursorOffset - el.getTextOffset() < min) {
          min = cursorOffset - el.getTextOffset();
          tag = (DjangoTagElementImpl)el;
        }
      }
    }
    return tag;
  }

  private static void pair(List<TextRange> result, DjangoTagElementImpl openTag, DjangoTagElementImpl closeTag) {
    result.add(DjangoTemplateUtil.betweenTags(openTag, closeTag));
  }
}

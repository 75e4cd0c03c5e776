/*
 * Extends HTML selection in files that carry Django template PSI, adding ranges for Django tags.
 * It starts from the HTML ranges and adds the enclosing Django tag. It then pairs opened tags with
 * later end tags and adds the range between each matched pair. When the caret is not inside a tag,
 * an open tag found before the caret is used instead.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.codeInsight.editorActions.HtmlSelectioner;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.util.DjangoTemplateUtil;
import com.jetbrains.jinja2.Jinja2TemplateUtil;
import com.jetbrains.jinja2.model.TagLibrary;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.template.psi.DjangoTagName;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateTagSelectionHandler extends HtmlSelectioner {

  @Override
  public boolean canSelect(@NotNull PsiElement e) {
    // Accepts any element whose file's view provider has a Django template PSI tree, including
    // elements in the HTML parts of mixed files.
    return e.getContainingFile().getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE) != null;
  }

  @Override
  public List<TextRange> select(@NotNull PsiElement e, @NotNull CharSequence editorText, int cursorOffset, @NotNull Editor editor) {
    List<TextRange> result = super.select(e, editorText, cursorOffset, editor);

    DjangoTagElementImpl tag = PsiTreeUtil.getParentOfType(e, DjangoTagElementImpl.class);
    if (tag == null) {
      // With no enclosing tag there is no tag range to add; only the paired ranges found below are
      // added.
      tag = findClosestOpenDjangoTagBeforeCursor(e, cursorOffset);
    }
    else {
      result.add(tag.getTextRange());
    }
    if (tag != null) {
      DjangoTagName name = Jinja2TemplateUtil.getTagNameElement(tag);
      List<DjangoTagName> open = DjangoTemplateUtil.getOpenedTags(tag);
      // For an opening tag, its own name is put first in the open list. The search for end tags
      // then starts from the next sibling tag, so the tag itself is not among them.
      if (!DjangoTemplateUtil.isEndTag(name)) {
        DjangoTagName tagName = Jinja2TemplateUtil.getTagNameElement(tag);
        if (tagName != null) open.add(0, tagName);
        tag = PsiTreeUtil.getNextSiblingOfType(tag, DjangoTagElementImpl.class);
      }
      List<DjangoTagElementImpl> endTags = DjangoTemplateUtil.getEndTags(tag);
      int i = 0;
      // Greedy pairing: each open tag takes the first end tag from index i that closes it, and i
      // moves past it so an end tag is used at most once. For example, open [if, block] with end
      // tags [endif, endblock] pairs if with endif (i becomes 1), then block with endblock (i
      // becomes 2).
      for (DjangoTagName openTag : open) {
        for (int j = i; j < endTags.size(); j++) {
          DjangoTagElementImpl closeTag = endTags.get(j);
          if (TagLibrary.isCloseTagFor(Jinja2TemplateUtil.getTagName(closeTag), openTag.getTagName())) {
            // The pair is formed from the tag element that holds the open name, not the name
            // element itself.
            pair(result, PsiTreeUtil.getParentOfType(openTag, DjangoTagElementImpl.class), closeTag);
            i = j + 1;
            break;
          }
        }
      }
    }
    return result;
  }

  @Nullable
  private static DjangoTagElementImpl findClosestOpenDjangoTagBeforeCursor(PsiElement e, int cursorOffset) {
    // Collects Django tag elements located before the caret in the Django PSI tree of the file.
    PsiElement[] tags =
      DjangoTemplateUtil.findElementsBeforeOfType(e.getContainingFile().getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE),
                                                  cursorOffset, DjangoTagElementImpl.class);
    int min = Integer.MAX_VALUE;
    DjangoTagElementImpl tag = null;
    for (PsiElement el : tags) {
      if (!DjangoTemplateUtil.isEndTag(Jinja2TemplateUtil.getTagNameElement((DjangoTagElementImpl)el)) && cursorOffset - el.getTextOffset() < min) {
        tag = (DjangoTagElementImpl)el;
      }
    }
    return tag;
  }

  private static void pair(List<TextRange> result, DjangoTagElementImpl openTag, DjangoTagElementImpl closeTag) {
    result.add(DjangoTemplateUtil.betweenTags(openTag, closeTag));
  }
}

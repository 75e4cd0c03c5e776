/*
 * Supplies one extend-selection step for Django template tag elements: it accepts only an element
 * that is itself a tag element, and then offers a single range, the whole text of that tag.
 */
package com.jetbrains.django.lang.template.editor;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.editorActions.wordSelection.AbstractWordSelectioner;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateTagNameSelectionHandler extends AbstractWordSelectioner {
  public boolean canSelect(@NotNull PsiElement e) {
    return e instanceof DjangoTagElementImpl;
  }

  @Override
  public List<TextRange> select(@NotNull PsiElement e, @NotNull CharSequence editorText, int cursorOffset, @NotNull Editor editor) {
    List<TextRange> result = Lists.newArrayList();
    DjangoTagElementImpl startTag = (DjangoTagElementImpl)e;

    // The cast above relies on canSelect having accepted only tag elements, and no wider range is
    // produced here.
    result.add(startTag.getTextRange());
    return result;
  }
}

/*
 * Extends word selection so a caret on a Django tag element grows the selection to the whole tag's
 * range, as a single candidate.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.codeInsight.editorActions.wordSelection.AbstractWordSelectioner;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateTagNameSelectionHandler extends AbstractWordSelectioner {

  @Override
  public boolean canSelect(@NotNull PsiElement e) {
    // Only DjangoTagElementImpl is accepted, which makes the cast in select hold.
    return e instanceof DjangoTagElementImpl;
  }

  @Override
  public List<TextRange> select(@NotNull PsiElement e, @NotNull CharSequence editorText, int cursorOffset, @NotNull Editor editor) {
    List<TextRange> result = new ArrayList<>();

    final DjangoTagElementImpl startTag = (DjangoTagElementImpl)e;
    result.add(startTag.getTextRange());
    return result;
  }
}

// Stand-in for the IDE host's AbstractWordSelectioner: only what this plug-in calls; the host's own ranges are none.
package com.intellij.codeInsight.editorActions.wordSelection;

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWordSelectioner implements ExtendWordSelectionHandler {
  @Override
  public boolean canSelect(PsiElement e) {
    return false;
  }

  @Override
  public List<TextRange> select(PsiElement e, CharSequence editorText, int cursorOffset, Editor editor) {
    return new ArrayList<>();
  }
}

/*
 * Lets the editor match a web2py tag opener with its closer by registering the two as the only
 * brace pair, marked as not structural.
 */
package com.jetbrains.web2py.templates.editor;

import com.intellij.lang.BracePair;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyBraceMatcher implements PairedBraceMatcher, Web2PyTokenTypes {

  private final BracePair PAIRS[] = {
    new BracePair(WEB2PY_TAG_START, WEB2PY_TAG_END, false)
  };

  @NotNull
  public BracePair[] getPairs() {
    return PAIRS;
  }

  /**
   * Returning true allows the pair to be completed before any following token type.
   */
  public boolean isPairedBracesAllowedBeforeType(@NotNull IElementType lbraceType, @Nullable IElementType contextType) {
    return true;
  }

  /**
   * The construct is taken to begin at the opening tag itself, with no search back to earlier
   * code.
   */
  public int getCodeConstructStart(final PsiFile file, int openingBraceOffset) {
    return openingBraceOffset;
  }
}

// Stand-in for the IDE host's LeafElement: a token of the AST.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.tree.IElementType;

public abstract class LeafElement extends TreeElement {
  private final CharSequence myText;

  protected LeafElement(IElementType type, CharSequence text) {
    super(type);
    myText = text;
  }

  public static LeafElement create(IElementType type, CharSequence text, boolean whitespace, boolean comment) {
    if (whitespace) return new PsiWhiteSpaceImpl(type, text);
    if (comment) return new PsiCommentImpl(type, text);
    if (type instanceof com.intellij.psi.tree.OuterLanguageElementType) return new com.intellij.psi.templateLanguages.OuterLanguageElementImpl(type, text);
    if (type.getLanguage() == com.intellij.lang.xml.XMLLanguage.INSTANCE) return new com.intellij.psi.impl.source.xml.XmlTokenImpl(type, text);
    return new LeafPsiElement(type, text);
  }

  @Override public CharSequence getChars() { return myText; }

  @Override public int getTextLength() { return myText.length(); }
}

// Stand-in for the IDE host's OuterLanguageElementImpl: the leaf of a template's data-language tree holding
// template text.
package com.intellij.psi.templateLanguages;

import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

public class OuterLanguageElementImpl extends LeafPsiElement implements OuterLanguageElement {
  public OuterLanguageElementImpl(IElementType type, CharSequence text) {
    super(type, text);
  }
}

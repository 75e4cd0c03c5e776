// Stand-in for the IDE host's OuterLanguageElementType: the type of text that belongs to another language's tree.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class OuterLanguageElementType extends IElementType {
  public OuterLanguageElementType(String debugName, Language language) {
    super(debugName, language);
  }
}

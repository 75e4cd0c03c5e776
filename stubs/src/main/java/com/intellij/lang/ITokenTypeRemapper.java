// Stand-in for the IDE host's ITokenTypeRemapper: gives a token another type as the PsiBuilder reads it.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface ITokenTypeRemapper {
  IElementType filter(IElementType source, int start, int end, CharSequence text);
}

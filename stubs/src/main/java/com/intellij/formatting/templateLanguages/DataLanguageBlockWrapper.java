// Stand-in for the IDE host's DataLanguageBlockWrapper: a block of the template's data language placed among the
// template blocks (the stand-in formats no data language, so there are none).
package com.intellij.formatting.templateLanguages;

import com.intellij.formatting.Block;

public abstract class DataLanguageBlockWrapper implements Block, BlockWithParent {
  public abstract Block getOriginal();
}

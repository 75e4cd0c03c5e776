// Stand-in for the IDE host's DataLanguageBlockWrapper: a block of the template's data language placed among the
// template blocks (no data-language formatter stands in here, so none is made).
package com.intellij.formatting.templateLanguages;

import com.intellij.formatting.Block;

public abstract class DataLanguageBlockWrapper implements Block {
}

package com.jetbrains.jinja2.template.parsing.parser;

import com.intellij.lang.PsiBuilder;

/**
 * Parses the rest of one kind of tag after its name; it closes (or drops) the marker opened before the name.
 *
 * @param <T> the template parsing that calls it
 */
public abstract class Jinja2TagParser<T extends DjangoTemplateParsing> {
  /**
   * Every implementation must finish or drop tagStart before returning, or the tree cannot be
   * built.
   */
  public abstract void parse(PsiBuilder builder, PsiBuilder.Marker tagStart, T parsing);
}

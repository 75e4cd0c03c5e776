/*
 * Python parser whose only change is to build a CythonParsingContext, so parsing runs through the
 * Cython subclasses that this context creates.
 */
package com.jetbrains.cython.parser;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.python.parsing.PyParser;
import com.jetbrains.python.parsing.StatementParsing;
import com.jetbrains.python.psi.LanguageLevel;

public class CythonParser extends PyParser {

  @Override
  protected ParsingContext createParsingContext(PsiBuilder builder, LanguageLevel languageLevel, StatementParsing.FUTURE futureFlag) {
    return new CythonParsingContext(builder, languageLevel, futureFlag);
  }
}

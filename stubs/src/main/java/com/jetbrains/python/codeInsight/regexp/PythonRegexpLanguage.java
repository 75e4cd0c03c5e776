// Stand-in for the host Python plug-in's PythonRegexpLanguage: Python's dialect of the RegExp language (parsed as
// RegExp, its base language).
package com.jetbrains.python.codeInsight.regexp;

import com.intellij.lang.Language;
import org.intellij.lang.regexp.RegExpLanguage;

public final class PythonRegexpLanguage extends Language {
  public static final PythonRegexpLanguage INSTANCE = new PythonRegexpLanguage();

  private PythonRegexpLanguage() {
    super(RegExpLanguage.INSTANCE, "PythonRegExp");
  }
}

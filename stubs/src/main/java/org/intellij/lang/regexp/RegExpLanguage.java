// Stand-in for the IDE host's RegExpLanguage: the regular expression language.
package org.intellij.lang.regexp;

import com.intellij.lang.Language;

public class RegExpLanguage extends Language {
  public static final RegExpLanguage INSTANCE = new RegExpLanguage();

  private RegExpLanguage() {
    super("RegExp");
  }
}

// Stand-in for the IDE host's LanguageSubstitutors: the substitutors registered per language.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;

import java.util.List;

public final class LanguageSubstitutors extends LanguageExtension<LanguageSubstitutor> {
  private static final LanguageSubstitutors INSTANCE = new LanguageSubstitutors();

  private LanguageSubstitutors() {
    super("com.intellij.lang.substitutor");
  }

  public static LanguageSubstitutors getInstance() {
    return INSTANCE;
  }

  public List<LanguageSubstitutor> forKey(Language language) {
    return allForLanguage(language);
  }
}

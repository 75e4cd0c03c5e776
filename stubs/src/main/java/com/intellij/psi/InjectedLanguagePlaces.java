// Stand-in for the IDE host's InjectedLanguagePlaces: where an injector puts a language into a host.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;

public interface InjectedLanguagePlaces {
  void addPlace(Language language, TextRange rangeInsideHost, String prefix, String suffix);
}

// Stand-in for the IDE host's LanguageExtension: the extensions of one point registered for a language (its
// "language" attribute), falling back along the language's base languages.
package com.intellij.lang;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;

import java.util.ArrayList;
import java.util.List;

public class LanguageExtension<T> {
  private final ExtensionPointName<T> myPoint;

  public LanguageExtension(String epName) {
    myPoint = ExtensionPointName.create(epName);
  }

  public String getName() {
    return myPoint.getName();
  }

  public T forLanguage(Language language) {
    List<T> all = allForLanguage(language);
    return all.isEmpty() ? null : all.get(0);
  }

  public List<T> allForLanguage(Language language) {
    List<T> result = new ArrayList<>();
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      for (ExtensionComponentAdapter<T> adapter : myPoint.getRegistrations()) {
        if (l.getID().equals(adapter.getAttribute("language"))) result.add(adapter.getInstance());
      }
    }
    return result;
  }
}

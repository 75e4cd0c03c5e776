// Stand-in for the IDE host's XMLLanguage.
package com.intellij.lang.xml;

import com.intellij.lang.Language;

public class XMLLanguage extends Language {
  public static final XMLLanguage INSTANCE = new XMLLanguage();

  protected XMLLanguage() {
    super("XML");
  }

  protected XMLLanguage(String id) {
    super(id);
  }

  protected XMLLanguage(Language baseLanguage, String id) {
    super(baseLanguage, id);
  }
}

// Stand-in for the IDE host's XMLLanguage: a data language of templates.
package com.intellij.lang.xml;

import com.intellij.lang.Language;

public class XMLLanguage extends Language {
  public static final XMLLanguage INSTANCE = new XMLLanguage();

  private XMLLanguage() {
    super("XML");
  }
}

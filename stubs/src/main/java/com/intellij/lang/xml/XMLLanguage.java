// Stand-in for the IDE host's XMLLanguage: the XML language a template's data may be written in.
package com.intellij.lang.xml;

import com.intellij.lang.Language;

public class XMLLanguage extends Language {
  public static final XMLLanguage INSTANCE = new XMLLanguage();

  private XMLLanguage() {
    super("XML");
  }
}

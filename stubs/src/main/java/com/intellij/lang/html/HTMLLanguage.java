// Stand-in for the IDE host's HTMLLanguage: the default data language of templates, a kind of XML (what is
// registered for XML serves HTML too).
package com.intellij.lang.html;

import com.intellij.lang.xml.XMLLanguage;

public class HTMLLanguage extends XMLLanguage {
  public static final HTMLLanguage INSTANCE = new HTMLLanguage();

  private HTMLLanguage() {
    super(XMLLanguage.INSTANCE, "HTML");
  }
}

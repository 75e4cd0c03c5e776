// Stand-in for the IDE host's DTDLanguage.
package com.intellij.lang.dtd;

import com.intellij.lang.xml.XMLLanguage;

public class DTDLanguage extends XMLLanguage {
  public static final DTDLanguage INSTANCE = new DTDLanguage();

  private DTDLanguage() {
    super("DTD");
  }
}

// Stand-in for the IDE host's HtmlScriptLanguageInjector: the stand-in injects no script languages.
package com.intellij.psi.impl.source.html;

import com.intellij.lang.Language;
import com.intellij.psi.xml.XmlTag;

public final class HtmlScriptLanguageInjector {
  private HtmlScriptLanguageInjector() {
  }

  public static Language getScriptLanguageToInject(XmlTag tag) {
    return null;
  }
}

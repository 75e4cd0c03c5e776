// Stand-in for the IDE host's HtmlScriptInjectionBlockerExtension: no injection is blocked.
package com.intellij.psi.impl.source.html;

import com.intellij.lang.Language;
import com.intellij.psi.xml.XmlTag;

public final class HtmlScriptInjectionBlockerExtension {
  private HtmlScriptInjectionBlockerExtension() {
  }

  public static boolean isInjectionBlocked(XmlTag tag, Language language) {
    return false;
  }
}

// Stand-in for the IDE host's HtmlFileType: the HTML file type (the default data language's).
package com.intellij.ide.highlighter;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public class HtmlFileType extends LanguageFileType {
  public static final HtmlFileType INSTANCE = new HtmlFileType();

  private HtmlFileType() {
    super(HTMLLanguage.INSTANCE);
  }

  @Override public String getName() { return "HTML"; }

  @Override public String getDescription() { return "HTML"; }

  @Override public String getDefaultExtension() { return "html"; }

  /**
   * No icon here; the IDE's HTML type has one.
   */
  @Override public Icon getIcon() { return null; }
}

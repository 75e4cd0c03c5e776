// Stand-in for the IDE host's XHtmlFileType (compared by identity only here).
package com.intellij.ide.highlighter;

import com.intellij.openapi.fileTypes.FileType;
import javax.swing.Icon;

public class XHtmlFileType implements FileType {
  public static final XHtmlFileType INSTANCE = new XHtmlFileType();

  @Override public String getName() { return "XHTML"; }

  @Override public String getDescription() { return "XHTML"; }

  @Override public String getDefaultExtension() { return "xhtml"; }

  @Override public Icon getIcon() { return null; }
}

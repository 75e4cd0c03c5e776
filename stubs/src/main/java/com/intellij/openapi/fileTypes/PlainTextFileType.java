// Stand-in for the IDE host's plain-text file type: what a file of no registered type gets.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public final class PlainTextFileType implements FileType {
  public static final PlainTextFileType INSTANCE = new PlainTextFileType();

  @Override public String getName() { return "PLAIN_TEXT"; }

  @Override public String getDescription() { return "Plain text"; }

  @Override public String getDefaultExtension() { return "txt"; }

  @Override public Icon getIcon() { return null; }
}

// Stand-in for the IDE host's FileChooserFactory: save dialogs read as cancelled (no dialog is shown).
package com.intellij.openapi.fileChooser;

import java.awt.Component;

public class FileChooserFactory {
  private static final FileChooserFactory INSTANCE = new FileChooserFactory();

  public static FileChooserFactory getInstance() {
    return INSTANCE;
  }

  public FileSaverDialog createSaveFileDialog(FileSaverDescriptor descriptor, Component parent) {
    return filename -> null;
  }
}

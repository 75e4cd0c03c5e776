// Stand-in for the IDE host's FileChooserDescriptorFactory: the usual file chooser descriptors.
package com.intellij.openapi.fileChooser;

public final class FileChooserDescriptorFactory {
  private FileChooserDescriptorFactory() {
  }

  public static FileChooserDescriptor createSingleFileOrFolderDescriptor() {
    return new FileChooserDescriptor();
  }
}

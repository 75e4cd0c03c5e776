// Stand-in for the IDE host's FileTypeManager: the file types the descriptor registers, found by name and by
// file-name extension.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;

public class FileTypeManager {
  private static final FileTypeManager INSTANCE = new FileTypeManager();
  private static final ExtensionPointName<FileType> FILE_TYPES = ExtensionPointName.create("com.intellij.fileType");
  private static final ExtensionPointName<FileTypeFactory> FACTORIES = ExtensionPointName.create("com.intellij.fileTypeFactory");

  public static FileTypeManager getInstance() {
    return INSTANCE;
  }

  public FileType[] getRegisteredFileTypes() {
    // Factory-made types are left out here; the host lists them too.
    return FILE_TYPES.getExtensionList().toArray(new FileType[0]);
  }

  public FileType findFileTypeByName(String name) {
    for (ExtensionComponentAdapter<FileType> r : FILE_TYPES.getRegistrations()) {
      if (name.equals(r.getAttribute("name"))) return r.getInstance();
    }
    return null;
  }

  public FileType getFileTypeByExtension(String extension) {
    return getFileTypeByFileName("." + extension);
  }

  public FileType getFileTypeByFileName(CharSequence fileName) {
    String name = fileName.toString();
    for (ExtensionComponentAdapter<FileType> r : FILE_TYPES.getRegistrations()) {
      String extensions = r.getAttribute("extensions");
      if (extensions == null) continue;
      for (String extension : extensions.split(";")) {
        if (!extension.isEmpty() && name.endsWith("." + extension)) return r.getInstance();
      }
    }
    for (FileType type : fromFactories()) {
      if (name.endsWith("." + type.getDefaultExtension())) return type;
    }
    // A name that no registration or factory claims gets plain text here; the host gives its
    // unknown file type.
    return PlainTextFileType.INSTANCE;
  }

  /** The file types the registered file-type factories give, each under its default extension. */
  private static java.util.List<FileType> fromFactories() {
    java.util.List<FileType> types = new java.util.ArrayList<>();
    for (FileTypeFactory factory : FACTORIES.getExtensionList()) factory.createFileTypes(types::add);
    return types;
  }
}

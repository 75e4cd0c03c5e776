// Stand-in for the IDE host's LoadTextUtil: a file's text, read as UTF-8.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class LoadTextUtil {
  private LoadTextUtil() {
  }

  public static CharSequence loadText(VirtualFile file) {
    try {
      // The file's own charset and BOM are ignored, unlike the IDE.
      return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}

// Stand-in for the IDE host's BrowserUtil: opening a file in the browser is printed.
package com.intellij.ide;

import java.io.File;

public class BrowserUtil {
  public static void browse(File file) {
    System.out.println("[browser] " + file.getAbsolutePath());
  }

  public static void browse(String url) {
    System.out.println("[browser] " + url);
  }
}

/*
 * Loads text lines from a classpath resource, a file path or a stream into a set, and edits files
 * on disk by appending text or replacing a span between two markers. The path and resource readers
 * both hand their stream to the stream reader, which does the actual line collection. Both edit
 * methods skip a path that does not exist without error. An edit loads the whole file, builds the
 * new text in memory and rewrites the file through writeContent.
 */
package com.jetbrains.django.util;

import com.intellij.openapi.util.io.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoFileUtil {
  private DjangoFileUtil() {
  }

  /**
   * Resolves relativeName inside the package directory of baseClass: package "a.b" with "x.txt"
   * gives "/a/b/x.txt". The leading slash makes the lookup absolute, so it does not resolve a
   * second time against the class's package.
   */
  public static Set<String> readFileLines(Class baseClass, String relativeName) throws IOException {
    Package aPackage = baseClass.getPackage();
    String fileName = "/" + aPackage.getName().replace(".", "/") + "/" + relativeName;
    InputStream in = baseClass.getResourceAsStream(fileName);
    return readFileLines(in);
  }

  public static Set<String> readFileLines(String fileName) throws IOException {
    FileInputStream in = new FileInputStream(fileName);
    try {
      return readFileLines(in);
    }
    finally {
      in.close();
    }
  }

  /**
   * Lines are stored without terminators, and duplicate lines collapse into one entry in no fixed
   * order. Decoding uses the platform default charset. Closing the reader also closes the given
   * stream, so callers must not reuse it.
   */
  public static Set<String> readFileLines(InputStream in) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    try {
      Set<String> result = new HashSet<String>();
      String line;
      while ((line = reader.readLine()) != null) {
        result.add(line);
      }
      return result;
    }
    finally {
      reader.close();
    }
  }

  /**
   * Content goes after a newline that follows the existing text, even when the file is empty or
   * already ends in a newline.
   */
  public static void add(@NotNull String path, @NotNull String content) throws IOException {
    final File file = getFile(path);
    if (file == null) return;
    writeContent(file, FileUtil.loadFile(file) + "\n" + content);
  }

  /**
   * Returns null for a path that does not exist, and callers treat that as "do nothing".
   */
  @Nullable
  private static File getFile(@NotNull String path) {
    final File file = new File(path);
    if (!file.exists()) return null;
    return file;
  }

  /**
   * Replaces the text from the first occurrence of start (or from just after it when skipStart) up
   * to, but not including, the first end found from that point. For content "a[x]b", start "[",
   * end "]" and replacement "y", skipStart true gives pos 2 and endPos 3, so the result is
   * "a[y]b". With skipStart false the result is "ay]b". Nothing is written if either marker is
   * missing.
   */
  public static void replace(String path, String start, String end, String replacement, boolean skipStart) throws IOException {
    File file = getFile(path);
    if (file == null) return;
    String content = FileUtil.loadFile(file);
    int pos = content.indexOf(start);
    if (pos != -1) {
      if (skipStart) {
        pos = pos + start.length();
      }
      int endPos = content.indexOf(end, pos);
      if (endPos == -1) return;
      content = content.substring(0, pos) + replacement + content.substring(endPos);
      writeContent(file, content);
    }
  }

  /**
   * FileWriter truncates the file before writing and encodes with the platform default charset.
   */
  private static void writeContent(File file, String content) throws IOException {
    BufferedWriter writer = new BufferedWriter(new FileWriter(file));
    try {
      writer.write(content);
    }
    finally {
      writer.close();
    }
  }
}

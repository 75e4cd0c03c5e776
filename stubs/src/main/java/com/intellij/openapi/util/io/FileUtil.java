// Stand-in for the IDE host's FileUtil: only what this plug-in calls.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil extends FileUtilRt {
  public static File createTempDirectory(File dir, String prefix, String suffix, boolean deleteOnExit) throws IOException {
    File directory = Files.createTempDirectory(dir.toPath(), prefix + suffix).toFile();
    if (deleteOnExit) directory.deleteOnExit();
    return directory;
  }

  /** The parts of the path between its separators. */
  public static java.util.List<String> splitPath(String path) {
    return java.util.Arrays.asList(path.split(java.util.regex.Pattern.quote(File.separator)));
  }

  public static File createTempFile(String prefix, String suffix) throws IOException {
    return createTempFile(prefix, suffix, false);
  }

  public static File createTempFile(String prefix, String suffix, boolean deleteOnExit) throws IOException {
    File file = Files.createTempFile(prefix, suffix).toFile();
    if (deleteOnExit) file.deleteOnExit();
    return file;
  }

  public static String loadTextAndClose(java.io.InputStream stream) throws IOException {
    try (java.io.InputStream in = stream) {
      return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
  }

  public static void writeToFile(File file, byte[] bytes) throws IOException {
    File parent = file.getParentFile();
    if (parent != null) parent.mkdirs();
    Files.write(file.toPath(), bytes);
  }

  public static void writeToFile(File file, String text) throws IOException {
    writeToFile(file, text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }

  public static void copy(File fromFile, File toFile) throws IOException {
    Files.copy(fromFile.toPath(), toFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  public static String loadFile(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
  }

  public static void copyContent(File fromFile, File toFile) throws IOException {
    Files.copy(fromFile.toPath(), toFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
  private FileUtil() {
  }

  public static String toSystemDependentName(String path) {
    return path.replace('/', File.separatorChar);
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  /** The file's path relative to the base folder, its parts joined with the separator. */
  public static String getRelativePath(String basePath, String filePath, char separator) {
    String relative = java.nio.file.Paths.get(basePath).relativize(java.nio.file.Paths.get(filePath)).toString();
    return relative.replace(File.separatorChar, separator);
  }

  /** The path with "." and ".." parts resolved, written with "/". */
  public static String toCanonicalPath(String path) {
    return path == null ? null : toSystemIndependentName(java.nio.file.Paths.get(path).normalize().toString());
  }

  /** The path with the user's home directory written as "~", or the path itself when it is not under it. */
  public static String getLocationRelativeToUserHome(String path) {
    String home = System.getProperty("user.home");
    if (path == null || home == null) return path;
    return path.equals(home) ? "~" : path.startsWith(home + "/") ? "~" + path.substring(home.length()) : path;
  }

  public static boolean createDirectory(File path) {
    return path.isDirectory() || path.mkdirs();
  }

  /** Copies what is in the folder (files and sub-folders) into the other folder. */
  public static void copyDirContent(File fromDir, File toDir) throws IOException {
    File[] children = fromDir.listFiles();
    if (children == null) throw new IOException("not a folder: " + fromDir);
    for (File child : children) {
      File target = new File(toDir, child.getName());
      if (child.isDirectory()) {
        createDirectory(target);
        copyDirContent(child, target);
      }
      else {
        Files.copy(child.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  public static boolean delete(File file) {
    File[] children = file.listFiles();
    if (children != null) for (File child : children) delete(child);
    return file.delete() || !file.exists();
  }

  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    java.nio.file.Path a = ancestor.toPath().toAbsolutePath().normalize();
    java.nio.file.Path f = file.toPath().toAbsolutePath().normalize();
    return f.startsWith(a) && !(strict && f.equals(a));
  }
}

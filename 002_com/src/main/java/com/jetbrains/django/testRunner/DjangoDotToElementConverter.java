/*
 * Resolves a dotted Django test path to test locations by matching the longest run of leading
 * segments to files and folders under one root. The next two segments are then passed to
 * PythonUnitTestUtil.findLocations as class and method names. The cursor myPosition is shared:
 * findFileOrFolder resets and advances it, and getNextPart consumes from where it stopped, so they
 * must run in that order.
 */
package com.jetbrains.django.testRunner;

import com.intellij.execution.Location;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.python.testing.PythonUnitTestUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class to find files, classes and test methods for
 * Django tests path.
 * Path is a list of strings, corresponding to dotted-separated path
 * module.dotted.path -> ["module", "dotted", "path"]
 */
final class DjangoDotToElementConverter {
  /**
   * Index of the first path segment not yet matched to a file or folder.
   */
  private int myPosition;
  @NotNull private final List<String> myPath;
  @NotNull private final VirtualFile myRoot;
  @NotNull private final Project myProject;

  @NotNull
  static List<Location> getLocations(@NotNull final List<String> path, @NotNull final VirtualFile root, @NotNull Project project) {
    final DjangoDotToElementConverter converter = new DjangoDotToElementConverter(path, root, project);
    final List<Location> locations = converter.getLocations();
    return locations;
  }

  private DjangoDotToElementConverter(@NotNull final List<String> path,
                                      @NotNull final VirtualFile root,
                                      @NotNull Project project) {
    myPath = new ArrayList<>(path);
    myRoot = root;
    myProject = project;
  }

  @NotNull
  private List<Location> getLocations() {
    VirtualFile file = findFileOrFolder();
    if (file == null) return Collections.emptyList();

    if (file.isDirectory()) {
      // A package resolves to its __init__.py so classes defined there can be found; a folder
      // without one is passed on unchanged.
      VirtualFile child = file.findChild("__init__.py");
      if (child != null) file = child;
    }

    String className = getNextPart();
    String methodName = getNextPart();
    final String path = file.getCanonicalPath();
    if(path == null){
      return Collections.emptyList();
    }
    final List<Location> resultLocations = PythonUnitTestUtil.findLocations(myProject, path, className, methodName);
    return resultLocations;
  }

  @Nullable
  private VirtualFile findFileOrFolder() {
    VirtualFile retval = null;
    myPosition = 0;
    while (myPosition < myPath.size()) {
      // Tries the first myPosition + 1 segments as an exact name, then with ".py"; the first miss
      // ends the search, keeping the last match. For ["app", "tests", "MyTest", "test_x"] with
      // folder app and module app/tests.py, this returns tests.py with myPosition 2.
      String current = StringUtil.join(myPath.subList(0, myPosition + 1), "//");
      VirtualFile file = myRoot.findFileByRelativePath(current);
      if (file != null) { //Dir
        retval = file;
        ++myPosition;
        continue;
      }

      file = myRoot.findFileByRelativePath(current + ".py"); //Module
      if (file == null) return retval;

      retval = file;
      ++myPosition;
    }

    return retval;
  }

  @Nullable
  private String getNextPart() {
    // Yields null once segments run out, so a path naming only a module gives null class and
    // method names.
    if (myPosition < myPath.size()) {
      return myPath.get(myPosition++);
    }

    return null;
  }
}

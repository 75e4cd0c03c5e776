package com.jetbrains.django.testRunner;

import com.intellij.execution.Location;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.python.testing.PythonUnitTestTestIdUrlProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Single-use resolver: myPosition is shared state, so findFileOrFolder must run before the two
 * getNextPart calls, and an instance must not be reused.
 */
final class DjangoDotToElementConverter {

  /**
   * Index into myPath. After findFileOrFolder it points at the first part that matched no file or
   * folder, and getNextPart reads from there.
   */
  private int myPosition;

  @NotNull
  private final List<String> myPath;

  @NotNull
  private final VirtualFile myRoot;

  @NotNull
  private final Project myProject;

  /**
   * Find {@link Location}'s associated with provided {@code path}.
   * <p>
   * Path is a list of strings which separated by "." in some test ID. E.g. "module1.module2" path is a list ["module1", "module2"].
   * <p>
   * It could be a python module, file, it could be tests class method. Search it in {@code root} and return locations found.
   *
   * @param path    test ID path, separated by '.'
   * @param root    attempt to find package/test from this root.
   * @param project project to search locations in.
   * @return List of django Location's
   */
  @NotNull
  static List<Location> getLocations(@NotNull final List<String> path, @NotNull final VirtualFile root, @NotNull final Project project) {
    return new DjangoDotToElementConverter(path, root, project).getLocations();
  }

  private DjangoDotToElementConverter(@NotNull final List<String> path, @NotNull final VirtualFile root, @NotNull final Project project) {
    // Copied, so later changes to the caller's list do not shift the indexes used here.
    myPath = new ArrayList<>(path);
    myRoot = root;
    myProject = project;
  }

  @NotNull
  private List<Location> getLocations() {
    final VirtualFile fileOrFolder = findFileOrFolder();
    if (fileOrFolder == null) {
      return Collections.emptyList();
    }
    VirtualFile element = fileOrFolder;

    // Test id refers to folder, but we need file
    if (fileOrFolder.isDirectory()) {
      // A package resolves to its __init__.py when present; otherwise the folder itself is passed
      // on.
      final VirtualFile init = fileOrFolder.findChild("__init__.py");
      element = init != null ? init : fileOrFolder;
    }

    // Class then function come from the remaining parts, and either may be null. Any parts after
    // these two are ignored. E.g. ["app","tests","MyTest","test_x"] with app/tests.py gives
    // tests.py, MyTest, test_x.
    final String containingClass = getNextPart();
    final String functionName = getNextPart();
    final String elementPath = element.getCanonicalPath();
    if (elementPath == null) {
      return Collections.emptyList();
    }
    return PythonUnitTestTestIdUrlProvider.findLocations(myProject, elementPath, containingClass, functionName);
  }

  /**
   * Finds fileOrFolder that math path
   *
   * @return nested file or folder or null if no file found
   */
  @Nullable
  private VirtualFile findFileOrFolder() {
    VirtualFile result = null;
    for (myPosition = 0; myPosition < myPath.size(); myPosition++) {
      // if it is not file and not folder -- we are done.
      final String currPath = StringUtil.join(myPath.subList(0, myPosition + 1), "//");
      final VirtualFile folder = myRoot.findFileByRelativePath(currPath);
      if (folder != null) {
        // current element is folder
        result = folder;
        continue;
      }
      // The same prefix as a module, so "app.tests" also matches app/tests.py.
      final VirtualFile file = myRoot.findFileByRelativePath(currPath + ".py");
      if (file != null) {
        // current element is file
        result = file;
        continue;
      }

      // Nothing found for this name, return previous, which is best guess
      return result;
    }
    return result;
  }

  /**
   * Get part by global index
   *
   * @return string (part) by index, null if nothing left (last part already taken)
   */
  @Nullable
  private String getNextPart() {
    if (myPosition < myPath.size()) {
      // Post-increment, so the next call returns the following part.
      return myPath.get(myPosition++);
    }
    else {
      return null;
    }
  }
}

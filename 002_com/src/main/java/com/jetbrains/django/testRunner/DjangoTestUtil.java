/*
 * Helpers for Django test runs: recognizing test case classes by inheritance and turning a source
 * element into the target string handed to the runner. The runner named in settings decides the
 * target's shape. getAppNameForLocation gives a dotted module path for discover-style runners or
 * an app folder name for the old suite runner. buildTargetFromLocation then appends class and
 * method names with a runner-specific separator.
 */
package com.jetbrains.django.testRunner;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.extensions.python.PyClassExtKt;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTestUtil {
  private DjangoTestUtil() {
  }

  /**
   * Keeps only top-level classes inheriting django.test.testcases.TestCase, so classes deriving
   * only from SimpleTestCase are left out, unlike in isDjangoTestCaseClass.
   */
  public static List<PyStatement> getTestCaseClassesFromFile(PyFile file) {
    TypeEvalContext context = TypeEvalContext.userInitiated(file.getProject(), null);
    return file.getTopLevelClasses().stream()
      .filter(o -> PyClassExtKt.inherits(o, context, "django.test.testcases.TestCase"))
      .collect(Collectors.toList());
  }

  public static boolean isDjangoTestCaseClass(@NotNull PyClass cls) {
    TypeEvalContext context = TypeEvalContext.userInitiated(cls.getProject(), null);

    /* Class name does not necessarily end with Test or TestCase, so the superclass list is checked.
       django.test.testcases.TestCase extends django.test.testcases.SimpleTestCase
    */
    return PyClassExtKt.inherits(cls, context, "django.test.testcases.SimpleTestCase");
  }

  /**
   * Raises up until root of project
   *
   * @param module Current project module
   * @param elem   element from which the app name is searched
   * @return app name or null, if app's root folder was not found
   */
  @SuppressWarnings("deprecation")
  @Nullable
  public static String getAppNameForLocation(final Module module, final PsiElement elem) {
    if (module == null || elem == null) return null;

    final DjangoFacet djangoFacet = DjangoFacet.getInstance(module);
    if (djangoFacet == null) return null;

    final PsiFileSystemItem fsi = elem instanceof PsiFileSystemItem ? (PsiFileSystemItem)elem : elem.getContainingFile();
    if (fsi == null) return null;

    VirtualFile vFile = fsi.getVirtualFile();
    if (vFile == null) return null;

    final String testRunner = DjangoSettingsPy.getTestRunner(module);

    boolean isSuiteTestRunner = testRunner != null &&
                                (testRunner.contains("django_nose.NoseTestSuiteRunner") ||
                                 testRunner.contains("django.test.simple.DjangoTestSuiteRunner"));

    // Nose counts as both suite and discover runner, and a missing or unlisted runner counts as
    // discover. So only django.test.simple.DjangoTestSuiteRunner without the other names takes the
    // app-name branch. The contains calls never see null here, because they run only when
    // isSuiteTestRunner is true.
    boolean isDiscoverRunner = (!isSuiteTestRunner || testRunner.contains("discover_runner.DiscoverRunner")
                                || testRunner.contains("django_nose.NoseTestSuiteRunner"));

    if (isDiscoverRunner) {
      final String pathByElement = getDotPathByElement(elem);
      if (pathByElement != null) return pathByElement;
    }

    final VirtualFile contentRootForFile = ProjectRootManager.getInstance(module.getProject()).getFileIndex()
      .getContentRootForFile(vFile);
    final ArrayList<String> strings = new ArrayList<>();
    final VirtualFile rootFolder = djangoFacet.getConfiguration().getProjectRootFolderFile();
    // The walk stops at the file's content root or the facet's root folder, or when vFile becomes
    // null. For discover runners each name is prepended without its extension: /proj/app/tests.py
    // under content root /proj gives "app.tests".
    while (vFile != null && !Comparing.equal(vFile, contentRootForFile) && !Comparing.equal(vFile, rootFolder)) {
      if (isDiscoverRunner) {
        strings.add(0, vFile.getNameWithoutExtension());
      }

      // The suite runner gets the name of the nearest enclosing folder holding an entry that
      // starts with "models" or "views", or null if none is found before the walk stops.
      if (isAppRoot(vFile) && !isDiscoverRunner) {
        return vFile.getName();
      }

      vFile = vFile.getParent();
    }

    return isDiscoverRunner ? StringUtil.join(strings, ".") : null;
  }

  @Nullable
  private static String getDotPathByElement(@NotNull PsiElement element) {
    final PsiDirectory root = DjangoUtil.getProjectRoot(element);
    if (root == null) return null;

    final VirtualFile mainFolder = root.getVirtualFile();
    final PsiFile containingFile = element.getContainingFile();
    if (containingFile == null) return null;

    final VirtualFile elementFile = containingFile.getVirtualFile();
    if (!VfsUtilCore.isAncestor(mainFolder, elementFile, false)) return null;

    // Example: root /proj and file /proj/app/tests.py give "app.tests.py", trimmed to "app.tests".
    String path = VfsUtilCore.getRelativePath(elementFile, mainFolder, '.');
    if (path == null) return null;
    if (path.endsWith(".py")) path = path.substring(0, path.length() - ".py".length());

    return path;
  }

  private static boolean isAppRoot(VirtualFile vFile) {
    if (!vFile.isDirectory()) return false;

    final VirtualFile[] children = vFile.getChildren();

    for (VirtualFile child : children) {
      if (child.getName().startsWith("models") || child.getName().startsWith("views")) {
        return true;
      }
    }

    return false;
  }

  @Nullable
  public static String buildTargetFromLocation(Module module, String location, @Nullable PsiElement element) {
    if (location == null) return null;

    final String testRunner = DjangoSettingsPy.getTestRunner(module);
    // With location "app.tests", class MyTest and method test_x, the target is
    // "app.tests:MyTest.test_x" under nose and "app.tests.MyTest.test_x" otherwise.
    final String sep = testRunner != null && testRunner.contains("django_nose.NoseTestSuiteRunner") ? ":" : ".";

    final PyClass clazz = PsiTreeUtil.getParentOfType(element, PyClass.class, false);
    if (clazz != null) {
      // The function search stops at a class boundary, so an element in the class body outside any
      // method targets just the class.
      final PyFunction method = PsiTreeUtil.getParentOfType(element, PyFunction.class, false, PyClass.class);
      if (method != null) {
        String semicolon = location + sep;
        semicolon += clazz.getName() + "." + method.getName();
        return semicolon;
      }

      String semicolon = location + sep;
      semicolon += clazz.getName();
      return semicolon;
    }

    return location;
  }
}

/*
 * Recognises Django test-case classes and builds the target string handed to a Django test runner
 * for a file, class or method. getAppNameForLocation chooses either a dotted module path or an app
 * folder name, depending on the configured test runner. buildTargetFromLocation then appends the
 * class name and, if one applies, the method name. Each step reads the runner setting from the
 * module's settings again.
 */
package com.jetbrains.django.testRunner;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.extensions.python.PyClassExtKt;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjangoTestUtil {

  private DjangoTestUtil() {

  }


  /**
   * Only top-level classes are filtered, so nested classes never appear in the result; the base
   * checked here is TestCase, narrower than the SimpleTestCase base used by isDjangoTestCaseClass.
   */
  public static List<PyClass> getTestCaseClassesFromFile(PyFile file) {
    TypeEvalContext context = TypeEvalContext.userInitiated(file.getProject(), null);
    return ContainerUtil.filter(file.getTopLevelClasses(), new Condition<PyClass>() {
      @Override
      public boolean value(PyClass pyClass) {
        return PyClassExtKt.inherits(pyClass, context, "django.test.testcases.TestCase");
      }
    });
  }

  public static boolean isDjangoTestCaseClass(@NotNull PyClass cls) {
    final TypeEvalContext context = TypeEvalContext.userInitiated(cls.getProject(), null);

    return PyClassExtKt.inherits(cls, context, "django.test.testcases.SimpleTestCase");
  }


  @Nullable
  public static String getAppNameForLocation(final Module module, PsiElement element) {
    if (module == null || element == null) {
      return null;
    }
    DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet == null) {
      return null;
    }
    // A file or directory element is used as it is; any other element is resolved to its
    // containing file.
    PsiFileSystemItem file = element instanceof PsiFileSystemItem ? (PsiFileSystemItem)element : element.getContainingFile();
    if (file == null) {
      return null;
    }
    VirtualFile vFile = file.getVirtualFile();
    if (vFile == null) {
      return null;
    }
    String testRunner = DjangoSettingsPy.getTestRunner(module);
    // Examples: no runner set gives isSuiteTestRunner false and needFullTestsPath true;
    // "django.test.simple.DjangoTestSuiteRunner" gives needFullTestsPath false (app-name mode); a
    // nose runner gives true for both flags.
    boolean isSuiteTestRunner = testRunner != null && (
      testRunner.contains("django_nose.NoseTestSuiteRunner") ||
      testRunner.contains("django.test.simple.DjangoTestSuiteRunner")
    );
    boolean needFullTestsPath = !(isSuiteTestRunner) ||
                                testRunner.contains("discover_runner.DiscoverRunner") ||
                                testRunner.contains("django_nose.NoseTestSuiteRunner");
    // A dotted path relative to the Django project root is preferred; the parent walk below is
    // used only when that path cannot be built.
    if (needFullTestsPath) {
      String name = getDotPathByElement(element);
      if (name != null) {
        return name;
      }
    }
    VirtualFile contentRoot =
      ProjectRootManager.getInstance(module.getProject()).getFileIndex().getContentRootForFile(vFile);
    ArrayList<String> files = new ArrayList<String>();

    VirtualFile projectRoot = facet.getConfiguration().getProjectRootFolderFile();

    // The walk stops before the content root or the Django project root, or at the filesystem top.
    // In full-path mode each name without extension is prepended, so app/tests/test_x.py gives
    // "app.tests.test_x". Otherwise it returns the first folder that looks like an app, or null if
    // none is met.
    while (vFile != null &&
           !Comparing.equal(vFile, contentRoot) &&
           !Comparing.equal(vFile, projectRoot)) {
      if (needFullTestsPath) {
        files.add(0, vFile.getNameWithoutExtension());
      }
      if (isAppRoot(vFile) && !(needFullTestsPath)) {
        return vFile.getName();
      }
      vFile = vFile.getParent();
    }
    return needFullTestsPath ? StringUtil.join(files, ".") : null;
  }

  @Nullable
  private static String getDotPathByElement(@NotNull final PsiElement element) {
    final PsiDirectory root = DjangoUtil.getProjectRoot(element);
    if (root == null) {
      return null;
    }
    final VirtualFile mainFolder = root.getVirtualFile();
    final PsiFile containingFile = element.getContainingFile();
    if (containingFile == null) {
      return null;
    }
    final VirtualFile elementFile = containingFile.getVirtualFile();

    // Elements outside the project root yield null. The '.' separator turns "app/tests.py" into
    // "app.tests.py", and the ".py" suffix is then stripped to give "app.tests".
    if (!VfsUtilCore.isAncestor(mainFolder, elementFile, false)) {
      return null;
    }
    final String relativePath = VfsUtilCore.getRelativePath(elementFile, mainFolder, '.');
    if (relativePath == null) {
      return null;
    }
    return relativePath.endsWith(".py") ? relativePath.substring(0, relativePath.length() - ".py".length()) :
           relativePath;
  }

  private static boolean isAppRoot(VirtualFile vFile) {
    // A folder counts as an app when any child name starts with "models" or "views", so both a
    // models.py file and a models package qualify.
    if (!vFile.isDirectory()) {
      return false;
    }
    for (VirtualFile child : vFile.getChildren()) {
      if (child.getName().startsWith("models") || child.getName().startsWith("views")) {
        return true;
      }
    }
    return false;
  }

  @Nullable
  public static String buildTargetFromLocation(@NotNull final Module module, @Nullable final String appName,
                                               @Nullable PsiElement element) {
    if (appName == null) {
      return null;
    }
    // With strict set to false, the element itself counts when it is a class. Elements outside any
    // class target the whole app or module path.
    PyClass containingClass = PsiTreeUtil.getParentOfType(element, PyClass.class, false);
    if (containingClass != null) {
      return buildTargetFromLocation(module, appName, containingClass, element);
    }

    return appName;
  }

  @NotNull
  public static String buildTargetFromLocation(@NotNull final Module module, @Nullable final String appName,
                                               @NotNull PyClass containingClass, @Nullable PsiElement element) {
    // The search stops at a PyClass, so a function that encloses the class is never taken as the
    // method. Example: app "polls", class "PollTests", method "test_a" gives
    // "polls.PollTests.test_a", or "polls:PollTests.test_a" under nose.
    PyFunction containingFunction = PsiTreeUtil.getParentOfType(element, PyFunction.class, false, PyClass.class);
    String separator = getString(module);
    if (containingFunction != null) {
      StringBuilder builder = new StringBuilder();
      builder.append(appName);
      builder.append(separator);
      builder.append(containingClass.getName());
      builder.append(".");
      builder.append(containingFunction.getName());
      return builder.toString();
    }
    StringBuilder builder = new StringBuilder();
    builder.append(appName);
    builder.append(separator);
    builder.append(containingClass.getName());
    return builder.toString();
  }

  @NotNull
  private static String getString(@NotNull Module module) {
    final String testRunner = DjangoSettingsPy.getTestRunner(module);
    // nose separates the module path from the class with ':'
    final boolean isNoseTarget = testRunner != null && testRunner.contains("django_nose.NoseTestSuiteRunner");
    return isNoseTarget ? ":" : ".";
  }
}

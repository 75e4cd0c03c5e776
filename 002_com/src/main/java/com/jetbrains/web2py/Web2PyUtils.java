package com.jetbrains.web2py;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where things are in a web2py project: a web2py copy has "gluon" (at the project base or in "web2py/") and its apps
 * under "applications/"; an app project is one app at the base (controllers, models, views). A view of controller
 * function f in controllers/c.py is views/c/f.html (views/c/f.mobile.html for mobile clients) unless the function
 * sets response.view.
 */
public final class Web2PyUtils {
  /**
   * All three must be folders at the project base for the project to count as an app project.
   */
  private static final String[] APP_FOLDERS = {"controllers", "models", "views"};

  private Web2PyUtils() {
  }

  /** The project base holds a web2py copy: a "gluon" folder at the base or in "web2py/". */
  public static boolean isWeb2PyProject(@NotNull Project project) {
    return findGluon(project) != null;
  }

  /** The project base is a single web2py application. */
  public static boolean isWeb2PyApp(@NotNull Project project) {
    VirtualFile base = project.getBaseDir();
    // A project without a base folder is neither a web2py copy nor an app.
    if (base == null) return false;
    for (String folder : APP_FOLDERS) {
      VirtualFile child = base.findChild(folder);
      if (child == null || !child.isDirectory()) return false;
    }
    return true;
  }

  @Nullable
  public static VirtualFile findGluon(@NotNull Project project) {
    VirtualFile base = project.getBaseDir();
    if (base == null) return null;
    VirtualFile gluon = base.findChild("gluon");
    // web2py/gluon is tried only when the base has no entry named gluon. A non-folder gluon at the
    // base therefore gives null.
    if (gluon == null) gluon = base.findFileByRelativePath("web2py/gluon");
    return gluon != null && gluon.isDirectory() ? gluon : null;
  }

  /** The application folder the file lies in: the folder right under "applications", or the base of an app project. */
  @Nullable
  public static PsiDirectory getApplicationBase(@NotNull PsiFile file) {
    // The original file is used because a copy of it may have no directory.
    PsiDirectory directory = file.getOriginalFile().getContainingDirectory();
    Project project = file.getProject();
    // The nearest ancestor directly under a folder named applications wins, e.g. applications/shop
    // for applications/shop/controllers/default.py.
    for (PsiDirectory dir = directory; dir != null; dir = dir.getParentDirectory()) {
      PsiDirectory parent = dir.getParentDirectory();
      if (parent != null && "applications".equals(parent.getName())) return dir;
    }
    // The fallback holds only for app projects: the base itself, when the file lies below it.
    if (isWeb2PyApp(project) && directory != null) {
      VirtualFile base = project.getBaseDir();
      for (PsiDirectory dir = directory; dir != null; dir = dir.getParentDirectory()) {
        if (base.equals(dir.getVirtualFile())) return dir;
      }
    }
    return null;
  }

  /** The file name up to its first dot: "index" for index.html and index.mobile.html. */
  @NotNull
  public static String getFileNameWithoutExtension(@NotNull PsiFile file) {
    String name = file.getName();
    int dot = name.indexOf('.');
    // A name starting with a dot gives an empty string.
    return dot < 0 ? name : name.substring(0, dot);
  }

  /** The view file name of a controller function: "f.html", or "f.mobile.html" for mobile clients. */
  @Nullable
  public static String getViewName(@NotNull PyFunction function, boolean mobile) {
    String name = function.getName();
    // A function without a name has no view.
    if (name == null) return null;
    return name + (mobile ? ".mobile.html" : ".html");
  }

  /** The view the function names itself with {@code response.view = '...'}, or null. */
  @Nullable
  public static String getViewNameDefinedInFunction(@NotNull PyFunction function) {
    for (PyAssignmentStatement assignment : PsiTreeUtil.findChildrenOfType(function, PyAssignmentStatement.class)) {
      for (PyExpression target : assignment.getTargets()) {
        // Only a direct string literal counts, and the first one found is returned. Assignments in
        // nested functions are found too.
        if ("response.view".equals(target.getText()) && assignment.getAssignedValue() instanceof PyStringLiteralExpression) {
          return ((PyStringLiteralExpression)assignment.getAssignedValue()).getStringValue();
        }
      }
    }
    return null;
  }

  /**
   * The view of a controller function: the one it names with response.view (not for mobile), else
   * views/&lt;controller&gt;/&lt;function&gt;[.mobile].html of its application.
   */
  @Nullable
  public static VirtualFile getViewFile(@NotNull PyFunction function, boolean mobile) {
    String defined = getViewNameDefinedInFunction(function);
    if (defined != null) {
      VirtualFile views = getViewsFolder(function);
      // A view named through response.view is looked up under views/ and has no mobile form, so
      // mobile gives null. For example, 'default/other.html' gives views/default/other.html.
      return mobile || views == null ? null : views.findFileByRelativePath(defined);
    }
    String viewName = getViewName(function, mobile);
    return viewName == null ? null : getViewFileByFunctionName(function, viewName);
  }

  /** views/&lt;controller&gt;/&lt;viewName&gt; of the application of the controller function. */
  @Nullable
  public static VirtualFile getViewFileByFunctionName(@NotNull PyFunction function, @NotNull String viewName) {
    VirtualFile views = getViewsFolder(function);
    if (views == null) return null;
    PsiFile controller = function.getContainingFile();
    // The controller name comes from its file name: controllers/default.py gives
    // views/default/<viewName>.
    return views.findFileByRelativePath(getFileNameWithoutExtension(controller) + "/" + viewName);
  }

  @Nullable
  private static VirtualFile getViewsFolder(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    PsiDirectory app = file == null ? null : getApplicationBase(file);
    // Outside an application folder or an app project, a file directly in a folder named
    // controllers still counts, with its parent as the app.
    if (app == null) {
      PsiDirectory directory = file == null ? null : file.getOriginalFile().getContainingDirectory();
      PsiDirectory parent = directory == null ? null : directory.getParentDirectory();
      if (parent == null || !"controllers".equals(directory.getName())) return null;
      app = parent;
    }
    // Null if the app has no views child.
    return app.getVirtualFile().findChild("views");
  }
}

/*
 * Supplies the two icons for the behave and lettuce entries as static constants, loaded in
 * declaration order when the class is first initialized. Each constant goes through load, which
 * asks the platform IconManager for the resource at the given path using this class's class
 * loader. load also forwards the cache key and flags untouched. A null path or a null icon from
 * IconManager is reported by the helper as an exception, which during static initialization makes
 * the class fail to initialize.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PythonGherkinIcons {
  public static final @NotNull Icon Behave = load("icons/com/jetbrains/python/gherkin/behave.svg", -181565911, 0);
  /**
   * Passes cache key 0 while Behave passes a nonzero key; load forwards both as given, so any
   * difference in caching is decided inside IconManager.
   */
  public static final @NotNull Icon Lettuce = load("icons/com/jetbrains/python/gherkin/lettuce.svg", 0, 0);

  /**
   * The null check on path comes before the lookup, so a missing path is reported as a bad
   * argument rather than as a failed load.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    if (path == null) {
      $$$reportNull$$$0(0);
    }
    Icon icon = IconManager.getInstance().loadRasterizedIcon(path, PythonGherkinIcons.class.getClassLoader(), cacheKey, flags);
    if (icon == null) {
      $$$reportNull$$$0(1);
    }
    return icon;
  }

  /**
   * Index 0 yields IllegalArgumentException naming parameter 'path' of
   * icons/PythonGherkinIcons.load, with three format arguments. Index 1 yields
   * IllegalStateException saying that load must not return null, with two. The method always ends
   * by throwing.
   */
  private static /* synthetic */ void $$$reportNull$$$0(int index) {
    String format;
    int argCount;
    Object[] args;
    switch (index) {
      case 1: {
        format = "@NotNull method %s.%s must not return null";
        break;
      }
      default: {
        format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
      }
    }
    switch (index) {
      case 1: {
        argCount = 2;
        break;
      }
      default: {
        argCount = 3;
      }
    }
    Object[] newArgs = new Object[argCount];
    switch (index) {
      case 1: {
        args = newArgs;
        newArgs[0] = "icons/PythonGherkinIcons";
        break;
      }
      default: {
        args = newArgs;
        newArgs[0] = "path";
        break;
      }
    }
    switch (index) {
      case 1: {
        args[1] = "load";
        break;
      }
      default: {
        args[1] = "icons/PythonGherkinIcons";
        break;
      }
    }
    switch (index) {
      case 1: {
        break;
      }
      default: {
        args[2] = "load";
        break;
      }
    }
    String message = String.format(format, args);
    switch (index) {
      case 1: {
        throw new IllegalStateException(message);
      }
    }
    throw new IllegalArgumentException(message);
  }
}

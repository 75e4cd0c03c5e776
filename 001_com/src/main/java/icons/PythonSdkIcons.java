/*
 * Exposes a single Python icon, created during class initialization by load from a fixed resource
 * path, cache key and flags. load asks the platform IconManager for it through this class's class
 * loader, and rejects a null path or null result by having the helper throw. Such a throw during
 * static initialization makes the class fail to initialize, so any later read of Python fails as
 * well.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PythonSdkIcons {
  public static final @NotNull Icon Python = load("icons/com/jetbrains/python.svg", 2008591516, 0);

  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    if (path == null) {
      $$$reportNull$$$0(0);
    }
    // Using this class's own class loader means the path is resolved against the resources visible
    // to the module that ships this class.
    Icon icon = IconManager.getInstance().loadRasterizedIcon(path, PythonSdkIcons.class.getClassLoader(), cacheKey, flags);
    if (icon == null) {
      $$$reportNull$$$0(1);
    }
    return icon;
  }

  /**
   * Builds the message from staged switches. For index 1 it reports that icons/PythonSdkIcons.load
   * returned null and throws IllegalStateException. For any other index it reports the null 'path'
   * argument of that method and throws IllegalArgumentException.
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
        newArgs[0] = "icons/PythonSdkIcons";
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
        args[1] = "icons/PythonSdkIcons";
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

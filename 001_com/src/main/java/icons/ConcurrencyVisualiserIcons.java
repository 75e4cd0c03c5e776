/*
 * Holds the icons for a concurrency diagram and its tool window as constants, each set once during
 * class initialization by calling load with a resource path, an integer cache key and flags. load
 * hands these to the platform IconManager along with this class's class loader, and returns the
 * icon it gets back. The reporting helper turns a null path or a null result into an exception.
 * Because both constants are static initializers, that exception shows up as a failure to
 * initialize the class the first time either constant is read.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class ConcurrencyVisualiserIcons {
  /**
   * The cache key and flags are passed through to IconManager unchanged, and the two constants
   * here both use flags 2.
   */
  public static final @NotNull Icon ConcurrencyDiagram = load("icons/ConcurrencyDiagram.svg", -911896395, 2);

  public static final @NotNull Icon ConcurrencyDiagramToolwindow = load("icons/ConcurrencyDiagramToolwindow.svg", 992819410, 2);

  /**
   * Checks the argument, delegates the lookup, then checks the returned value, so callers only
   * ever receive a non-null icon or see an exception.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    if (path == null) {
      $$$reportNull$$$0(0);
    }
    Icon icon = IconManager.getInstance().loadRasterizedIcon(path, ConcurrencyVisualiserIcons.class.getClassLoader(), cacheKey, flags);
    if (icon == null) {
      $$$reportNull$$$0(1);
    }
    return icon;
  }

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
        newArgs[0] = "icons/ConcurrencyVisualiserIcons";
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
        args[1] = "icons/ConcurrencyVisualiserIcons";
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

/*
 * Groups framework icons into nested holder classes, each of which reads its constants through the
 * outer class's private load. A nested class is initialized separately, the first time one of its
 * members is used, so touching Django icons loads only the three Django resources. load asks the
 * platform IconManager for each path through the outer class's class loader and forwards cache key
 * and flags unchanged. A null path or null icon is turned by the helper into an exception, which
 * makes the holder class being initialized fail.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PythonUltimateIcons {

  /**
   * The two plain icons use flags 0 and the tool window icon uses flags 2; load does not read
   * flags itself but forwards them to IconManager.
   */
  public static final class Appengine {
    public static final @NotNull Icon AppEngine = load("icons/com/jetbrains/appengine/appEngine.svg", -1437181157, 0);

    public static final @NotNull Icon AppEngineToolWindow = load("icons/com/jetbrains/appengine/appEngineToolWindow.svg", -541355102, 2);

    public static final @NotNull Icon Required = load("icons/com/jetbrains/appengine/required.svg", 523530909, 0);
  }

  public static final class Chameleon {
    public static final @NotNull Icon Chameleon = load("icons/com/jetbrains/chameleon/chameleon.svg", 2142509670, 0);
  }

  public static final class Django {
    public static final @NotNull Icon DjangoLogo = load("icons/com/jetbrains/django/django-logo.svg", -752028990, 2);

    public static final @NotNull Icon Django = load("icons/com/jetbrains/django/django.svg", 0, 0);

    public static final @NotNull Icon StructureViewDjangoTagIcon = load("icons/com/jetbrains/django/structureViewDjangoTagIcon.svg", 0, 0);
  }

  public static final class Fastapi {
    public static final @NotNull Icon FastapiLogo = load("icons/com/jetbrains/fastapi/fastapi-logo.svg", -878949971, 0);
  }

  public static final class Flask {
    public static final @NotNull Icon FlaskLogo = load("icons/com/jetbrains/flask/flask-logo.svg", 522485296, 2);
  }

  public static final class Pyramid {
    public static final @NotNull Icon PyramidLogo = load("icons/com/jetbrains/pyramid/pyramid-logo.svg", 1268295525, 0);

    /**
     * Refers to the same Icon instance as PyramidLogo rather than loading the resource a second
     * time, so both names compare equal by reference.
     */
    public static final @NotNull Icon Pyramid_logo = PyramidLogo;
  }

  public static final class Mako {
    public static final @NotNull Icon Mako = load("icons/com/jetbrains/mako/mako.svg", 0, 0);
  }

  /**
   * Both icons pass cache key 0, as do several other constants in this file; load forwards the
   * value unchanged.
   */
  public static final class Web2py {
    public static final @NotNull Icon Web2py = load("icons/com/jetbrains/web2py/web2py.svg", 0, 0);

    public static final @NotNull Icon Web2py_logo = load("icons/com/jetbrains/web2py/web2py-logo.svg", 0, 0);
  }

  /**
   * Private to the outer class but still callable from every nested holder class, so all groups
   * share this single path into IconManager and the same class loader.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    if (path == null) {
      $$$reportNull$$$0(0);
    }
    // The class loader of PythonUltimateIcons is used even when a nested class triggers the load,
    // so all resources resolve against the same module.
    Icon icon = IconManager.getInstance().loadRasterizedIcon(path, PythonUltimateIcons.class.getClassLoader(), cacheKey, flags);
    if (icon == null) {
      $$$reportNull$$$0(1);
    }
    return icon;
  }

  /**
   * Formats with three arguments for index 0, naming parameter 'path' of
   * icons/PythonUltimateIcons.load, or two for index 1, naming load as having returned null. Index
   * 1 throws IllegalStateException and any other index IllegalArgumentException, so control never
   * returns to load.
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
        newArgs[0] = "icons/PythonUltimateIcons";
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
        args[1] = "icons/PythonUltimateIcons";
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

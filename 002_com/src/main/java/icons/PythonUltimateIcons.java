/*
 * Holds icon constants for several Python web frameworks, grouped by framework in nested classes.
 * Each nested class loads its icons only when it is first used, because Java sets up a nested
 * class's static fields on first access. All images are read through the shared load helper.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class PythonUltimateIcons {

  public static class Appengine {
    public static final Icon AppEngine_logo = load("/icons/com/jetbrains/appengine/appEngine-logo.png");
    public static final Icon AppEngine = load("/icons/com/jetbrains/appengine/appEngine.png");
    public static final Icon Required = load("/icons/com/jetbrains/appengine/required.png");
  }

  public static class Chameleon {
    public static final Icon Chameleon = load("/icons/com/jetbrains/chameleon/chameleon.png");
  }

  public static class Django {
    public static final Icon Django_logo = load("/icons/com/jetbrains/django/django-logo.png");
    public static final Icon Django = load("/icons/com/jetbrains/django/django.png");
    public static final Icon DjangoTests = load("/icons/com/jetbrains/django/djangoTests.png");
    public static final Icon ModelClass = load("/icons/com/jetbrains/django/modelClass.png");
    public static final Icon StructureViewDjangoTagIcon = load("/icons/com/jetbrains/django/structureViewDjangoTagIcon.png");
  }

  public static class Flask {
    public static final Icon Flask_logo = load("/icons/com/jetbrains/flask/flask-logo.png");
  }

  public static class Jinja2 {
    public static final Icon Jinja2 = load("/icons/com/jetbrains/jinja2/jinja2.png");
  }

  public static class Mako {
    public static final Icon Mako = load("/icons/com/jetbrains/mako/mako.png");
  }

  public static class Pyramid {
    public static final Icon Pyramid_logo = load("/icons/com/jetbrains/pyramid/pyramid-logo.png");
  }

  public static class Web2py {
    public static final Icon Web2py_logo = load("/icons/com/jetbrains/web2py/web2py-logo.png");
    public static final Icon Web2py = load("/icons/com/jetbrains/web2py/web2py.png");
  }

  private static Icon load(String path) {
    // The path is resolved against this class's resources, so the image files must be on the same
    // classpath.
    return IconLoader.getIcon(path, PythonUltimateIcons.class);
  }
}

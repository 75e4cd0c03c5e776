// Stand-in for the IDE host's record of one registered extension: the descriptor tag's attributes, and the
// instance of its class, made when first asked for (a Kotlin object's or a named field's value, else a new one; a
// project's extension gets the project, its PsiManager or its message bus where its constructor takes one).
package com.intellij.openapi.extensions.impl;

import com.intellij.openapi.project.Project;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public final class ExtensionComponentAdapter<T> {
  private static final String[] CLASS_ATTRIBUTES =
    {"implementationClass", "implementation", "serviceImplementation", "instance", "className", "class", "factoryClass",
     "builderClass"};

  private final String myPointName;
  private final Map<String, String> myAttributes;
  private final ClassLoader myLoader;
  private T myInstance;

  public ExtensionComponentAdapter(String pointName, Map<String, String> attributes, ClassLoader loader) {
    myPointName = pointName;
    myAttributes = attributes;
    myLoader = loader;
  }

  public String getPointName() {
    return myPointName;
  }

  public String getAttribute(String name) {
    return myAttributes.get(name);
  }

  public String getImplementationClassName() {
    for (String attribute : CLASS_ATTRIBUTES) {
      String value = myAttributes.get(attribute);
      if (value != null) return value;
    }
    return null;
  }

  public Class<?> loadImplementationClass() throws ClassNotFoundException {
    return Class.forName(getImplementationClassName(), true, myLoader);
  }

  public synchronized T getInstance() {
    if (myInstance == null) myInstance = createInstance(null);
    return myInstance;
  }

  @SuppressWarnings("unchecked")
  public T createInstance(Project project) {
    try {
      Class<?> aClass = loadImplementationClass();
      String fieldName = myAttributes.get("fieldName");
      return (T)instantiate(aClass, fieldName, project);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot create " + getImplementationClassName() + " for " + myPointName, e);
    }
  }

  public static Object instantiate(Class<?> aClass, String fieldName, Project project) throws ReflectiveOperationException {
    if (fieldName == null) {
      try {
        Field instance = aClass.getDeclaredField("INSTANCE");
        if (Modifier.isStatic(instance.getModifiers()) && instance.getType() == aClass) fieldName = "INSTANCE";
      }
      catch (NoSuchFieldException ignored) {
      }
    }
    if (fieldName != null) {
      Field field = aClass.getDeclaredField(fieldName);
      field.setAccessible(true);
      return field.get(null);
    }
    if (project != null) {
      for (Constructor<?> constructor : aClass.getDeclaredConstructors()) {
        Class<?>[] types = constructor.getParameterTypes();
        if (types.length == 1 && types[0].isInstance(project)) {
          constructor.setAccessible(true);
          return constructor.newInstance(project);
        }
        if (types.length == 2 && types[0].isInstance(project) && types[1] == kotlinx.coroutines.CoroutineScope.class) {
          constructor.setAccessible(true);
          // A new scope on the default dispatcher that is never cancelled, whereas the IDE cancels
          // the scope it passes when the project or plug-in goes away.
          return constructor.newInstance(project, kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getDefault()));
        }
        if (types.length == 1 && types[0] == com.intellij.util.messages.MessageBus.class) {
          constructor.setAccessible(true);
          return constructor.newInstance(project.getMessageBus());
        }
        if (types.length == 1 && types[0] == com.intellij.psi.PsiManager.class) {
          constructor.setAccessible(true);
          return constructor.newInstance(com.intellij.psi.PsiManager.getInstance(project));
        }
      }
    }
    Constructor<?> constructor = aClass.getDeclaredConstructor();
    constructor.setAccessible(true);
    return constructor.newInstance();
  }
}

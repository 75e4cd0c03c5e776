// Stand-in for the IDE host's service container: a service is the class the descriptor registers for its
// interface (applicationService / projectService), else the class itself; made once, when first asked for.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;
import com.intellij.openapi.project.Project;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class ServiceRegistry {
  private final String myPointName;
  private final Project myProject;
  private final Map<Class<?>, Object> myServices = new HashMap<>();

  private final Object myOwner;

  public ServiceRegistry(String pointName, Project project) {
    this(pointName, project, null);
  }

  /** A registry whose services are made with their owner (a module) when they take one. */
  public ServiceRegistry(String pointName, Project project, Object owner) {
    myPointName = pointName;
    myProject = project;
    myOwner = owner;
  }

  private Object createWithOwner(Class<?> aClass) throws ReflectiveOperationException {
    if (myOwner == null) return null;
    for (java.lang.reflect.Constructor<?> constructor : aClass.getDeclaredConstructors()) {
      Class<?>[] types = constructor.getParameterTypes();
      if (types.length == 1 && types[0].isInstance(myOwner)) {
        constructor.setAccessible(true);
        return constructor.newInstance(myOwner);
      }
    }
    return null;
  }

  public synchronized <T> T getService(Class<T> serviceClass) {
    Object service = myServices.get(serviceClass);
    if (service == null) {
      service = createService(serviceClass);
      if (service == null) return null;
      myServices.put(serviceClass, service);
    }
    return serviceClass.cast(service);
  }

  private Object createService(Class<?> serviceClass) {
    try {
      for (ExtensionComponentAdapter<Object> adapter : ExtensionsAreaImpl.getInstance().<Object>getAdapters(myPointName)) {
        String key = adapter.getAttribute("serviceInterface");
        if (key == null) key = adapter.getImplementationClassName();
        if (serviceClass.getName().equals(key)) {
          Object owned = createWithOwner(adapter.loadImplementationClass());
          return owned != null ? owned : adapter.createInstance(myProject);
        }
      }
      // Unregistered concrete classes are made anyway in this stub; the real container makes them
      // only when marked as light services, else gives null.
      if (serviceClass.isInterface() || Modifier.isAbstract(serviceClass.getModifiers())) return null;
      Object owned = createWithOwner(serviceClass);
      return owned != null ? owned : ExtensionComponentAdapter.instantiate(serviceClass, null, myProject);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot create service " + serviceClass.getName(), e);
    }
  }
}

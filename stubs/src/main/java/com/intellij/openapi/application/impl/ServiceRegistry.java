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

  public ServiceRegistry(String pointName, Project project) {
    myPointName = pointName;
    myProject = project;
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
        if (serviceClass.getName().equals(key)) return adapter.createInstance(myProject);
      }
      if (serviceClass.isInterface() || Modifier.isAbstract(serviceClass.getModifiers())) return null;
      return ExtensionComponentAdapter.instantiate(serviceClass, null, myProject);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot create service " + serviceClass.getName(), e);
    }
  }
}

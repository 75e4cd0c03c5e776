// Stand-in for the IDE host's (older) ModuleServiceManager: module services, one instance per module and class.
package com.intellij.openapi.module;

import com.intellij.openapi.util.Key;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleServiceManager {
  private static final Key<Map<Class<?>, Object>> KEY = Key.create("ModuleServices");

  public static synchronized <T> T getService(Module module, Class<T> serviceClass) {
    // The module's own service container first, so that a service has one instance however it is asked for.
    T own = module.getService(serviceClass);
    if (own != null) return own;
    Map<Class<?>, Object> services = module.getUserData(KEY);
    if (services == null) {
      services = new ConcurrentHashMap<>();
      module.putUserData(KEY, services);
    }
    Object service = services.get(serviceClass);
    if (service == null) {
      try {
        java.lang.reflect.Constructor<T> constructor;
        try {
          constructor = serviceClass.getDeclaredConstructor(Module.class);
          constructor.setAccessible(true);
          service = constructor.newInstance(module);
        }
        catch (NoSuchMethodException e) {
          constructor = serviceClass.getDeclaredConstructor();
          constructor.setAccessible(true);
          service = constructor.newInstance();
        }
      }
      catch (ReflectiveOperationException e) {
        throw new RuntimeException(e);
      }
      services.put(serviceClass, service);
    }
    return serviceClass.cast(service);
  }
}

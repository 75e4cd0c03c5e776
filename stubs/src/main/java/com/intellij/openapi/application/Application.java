// Stand-in for the IDE host's Application: its services.
package com.intellij.openapi.application;

import com.intellij.openapi.application.impl.ServiceRegistry;

public class Application {
  private final ServiceRegistry myServices = new ServiceRegistry("com.intellij.applicationService", null);

  public <T> T getService(Class<T> serviceClass) {
    return myServices.getService(serviceClass);
  }
}

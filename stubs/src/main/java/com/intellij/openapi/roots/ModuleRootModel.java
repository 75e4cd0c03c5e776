// Stand-in for the IDE host's ModuleRootModel: a module's dependencies.
package com.intellij.openapi.roots;

public interface ModuleRootModel {
  OrderEntry[] getOrderEntries();
}

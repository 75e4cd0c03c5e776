// Stand-in for the IDE host's Library: a named set of roots a module can depend on.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.OrderRootType;

public interface Library {
  String getName();

  String[] getUrls(OrderRootType rootType);

  ModifiableModel getModifiableModel();

  interface ModifiableModel {
    String[] getUrls(OrderRootType rootType);

    void addRoot(String url, OrderRootType rootType);

    void commit();
  }
}

// Stand-in for the IDE host's OrderRootType.
package com.intellij.openapi.roots;

public class OrderRootType {
  public static final OrderRootType CLASSES = new OrderRootType();
  public static final OrderRootType SOURCES = new OrderRootType();
}

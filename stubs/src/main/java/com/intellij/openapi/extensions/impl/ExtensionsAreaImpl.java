// Stand-in for the IDE host's extension area: every extension the loaded descriptors register, by extension
// point name, and the extension points they declare.
package com.intellij.openapi.extensions.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ExtensionsAreaImpl {
  /**
   * This stub keeps one area for the whole process. The IDE keeps one area for the application and
   * one for each project.
   */
  private static final ExtensionsAreaImpl INSTANCE = new ExtensionsAreaImpl();
  private final Map<String, List<ExtensionComponentAdapter<?>>> myExtensions = new LinkedHashMap<>();
  private final Map<String, Map<String, String>> myPoints = new LinkedHashMap<>();

  public static ExtensionsAreaImpl getInstance() {
    return INSTANCE;
  }

  public synchronized void registerExtension(ExtensionComponentAdapter<?> adapter) {
    myExtensions.computeIfAbsent(adapter.getPointName(), k -> new ArrayList<>()).add(adapter);
  }

  public synchronized void registerExtensionPoint(String name, Map<String, String> attributes) {
    myPoints.put(name, attributes);
  }

  /** The declaration's attributes (interface, beanClass ...) of a declared point, else null. */
  public synchronized Map<String, String> getExtensionPointAttributes(String name) {
    return myPoints.get(name);
  }

  public synchronized boolean hasExtensionPoint(String name) {
    return myPoints.containsKey(name);
  }

  @SuppressWarnings("unchecked")
  public synchronized <T> List<ExtensionComponentAdapter<T>> getAdapters(String pointName) {
    List<ExtensionComponentAdapter<?>> adapters = myExtensions.get(pointName);
    return adapters == null ? Collections.emptyList() : new ArrayList<>((List<ExtensionComponentAdapter<T>>)(List<?>)adapters);
  }

  public synchronized List<ExtensionComponentAdapter<?>> getAllAdapters() {
    List<ExtensionComponentAdapter<?>> result = new ArrayList<>();
    myExtensions.values().forEach(result::addAll);
    return result;
  }
}

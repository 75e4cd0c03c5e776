// Stand-in for the IDE host's ExtensionPointName: the extensions registered under one name in the loaded
// descriptors.
package com.intellij.openapi.extensions;

import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;

import java.util.ArrayList;
import java.util.List;

public final class ExtensionPointName<T> {
  private final String myName;

  public ExtensionPointName(String name) {
    myName = name;
  }

  public static <T> ExtensionPointName<T> create(String name) {
    return new ExtensionPointName<>(name);
  }

  public String getName() {
    return myName;
  }

  public List<ExtensionComponentAdapter<T>> getRegistrations() {
    return ExtensionsAreaImpl.getInstance().getAdapters(myName);
  }

  /** The extensions, as a list (the callers only iterate). */
  public List<T> getExtensions() {
    return getExtensionList();
  }

  public List<T> getExtensionList() {
    // A new modifiable list on every call; the IDE returns a cached, unmodifiable one.
    List<T> result = new ArrayList<>();
    for (ExtensionComponentAdapter<T> adapter : getRegistrations()) result.add(adapter.getInstance());
    return result;
  }

  public <V extends T> V findExtensionOrFail(Class<V> type) {
    V extension = findExtension(type);
    if (extension == null) throw new IllegalStateException("No extension of " + type.getName() + " in " + myName);
    return extension;
  }

  public <V extends T> V findExtension(Class<V> type) {
    for (T t : getExtensionList()) if (type.isInstance(t)) return type.cast(t);
    return null;
  }
}

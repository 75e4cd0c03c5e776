// Stand-in for the IDE host's DiagramProvider: a registered kind of diagram, found by id.
package com.intellij.diagram;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class DiagramProvider<T> {
  public static final ExtensionPointName<DiagramProvider<?>> DIAGRAM_PROVIDER = ExtensionPointName.create("com.intellij.diagram.Provider");

  public abstract String getID();

  public abstract DiagramVfsResolver<T> getVfsResolver();

  @SuppressWarnings("rawtypes")   // raw, as both Java (typed) and Kotlin (cast) callers take it
  public static DiagramProvider findByID(String id) {
    for (DiagramProvider<?> provider : DIAGRAM_PROVIDER.getExtensionList()) {
      if (provider.getID().equals(id)) return provider;
    }
    return null;
  }
}

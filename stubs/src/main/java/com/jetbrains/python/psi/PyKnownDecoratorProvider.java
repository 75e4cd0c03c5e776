// Stand-in for the host Python plug-in's PyKnownDecoratorProvider (extension point Pythonid.knownDecoratorProvider):
// a decorator name to treat as a known one.
package com.jetbrains.python.psi;

import com.intellij.openapi.extensions.ExtensionPointName;

public interface PyKnownDecoratorProvider {
  ExtensionPointName<PyKnownDecoratorProvider> EP_NAME = ExtensionPointName.create("Pythonid.knownDecoratorProvider");

  String toKnownDecorator(String decoratorName);
}

// Stand-in for the host Python plug-in's PyFlavorAndData: an SDK's flavour and its flavour data.
package com.jetbrains.python.sdk.flavors;

public class PyFlavorAndData<D, F> {
  public static final PyFlavorAndData<?, ?> UNKNOWN_FLAVOR_DATA = new PyFlavorAndData<>();
}

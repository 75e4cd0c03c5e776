// Stand-in for the host Python plug-in's PyAddSdkStateListener: told when a view's component or buttons change.
package com.jetbrains.python.sdk.add;

public interface PyAddSdkStateListener {
  void onComponentChanged();

  void onActionsStateChanged();
}

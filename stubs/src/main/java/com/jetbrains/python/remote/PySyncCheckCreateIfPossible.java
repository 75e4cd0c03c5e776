// Stand-in for the host Python plug-in's PySyncCheckCreateIfPossible: set synchronisation up for a module, into the
// remote folder the user gave (or one the synchroniser picks).
package com.jetbrains.python.remote;

import com.intellij.openapi.module.Module;

public class PySyncCheckCreateIfPossible implements PySyncCheckStrategy {
  private final Module myModule;
  private final String myRemotePath;

  public PySyncCheckCreateIfPossible(Module module, String remotePath) {
    myModule = module;
    myRemotePath = remotePath;
  }

  public Module getModule() { return myModule; }

  public String getRemotePath() { return myRemotePath; }
}

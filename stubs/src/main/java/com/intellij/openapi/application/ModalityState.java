// Stand-in for the IDE host's ModalityState: which dialogs a queued UI task may run under (one state here).
package com.intellij.openapi.application;

public class ModalityState {
  private static final ModalityState DEFAULT = new ModalityState();

  public static ModalityState defaultModalityState() { return DEFAULT; }
  public static ModalityState current() { return DEFAULT; }
  public static ModalityState any() { return DEFAULT; }
  public static ModalityState nonModal() { return DEFAULT; }
  public static ModalityState stateForComponent(java.awt.Component component) { return DEFAULT; }
}

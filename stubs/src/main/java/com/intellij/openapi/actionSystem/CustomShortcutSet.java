// Stand-in for the IDE host's CustomShortcutSet: the key strokes an action is bound to.
package com.intellij.openapi.actionSystem;

import java.util.List;

import javax.swing.KeyStroke;

public class CustomShortcutSet {
  private final List<KeyStroke> myKeyStrokes;

  public CustomShortcutSet(KeyStroke... keyStrokes) {
    myKeyStrokes = List.of(keyStrokes);
  }

  @Override
  public String toString() {
    return myKeyStrokes.toString();
  }
}

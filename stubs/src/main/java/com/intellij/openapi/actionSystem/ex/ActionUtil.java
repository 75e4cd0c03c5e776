// Stand-in for the IDE host's ActionUtil: only what this plug-in calls (the action is not run here).
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;

import java.awt.Component;
import java.awt.event.InputEvent;

public final class ActionUtil {
  private ActionUtil() {
  }

  /**
   * Does nothing and never calls onDone in this stub, unlike the real one.
   */
  public static void invokeAction(AnAction action, Component component, String place, InputEvent inputEvent, Runnable onDone) {
  }
}

// Stand-in for the IDE host's CustomComponentAction: an action a toolbar shows as its own component.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.JComponent;

public interface CustomComponentAction {
  JComponent createCustomComponent(Presentation presentation, String place);
}

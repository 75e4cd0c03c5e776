// Stand-in for the IDE host's TemplateState: a live template running in an editor, its variables standing at the
// text they were made from. Enter goes to the next variable; past the last one the template ends: the editor runs it
// no more and its listeners are told it finished.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.openapi.editor.Editor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TemplateState {
  private final Editor myEditor;
  private final int myVariableCount;
  private int myCurrentVariable;
  private final List<TemplateEditingAdapter> myListeners = new CopyOnWriteArrayList<>();

  /** Starts a template of that many variables in the editor, at its first variable. */
  public TemplateState(Editor editor, int variableCount) {
    myEditor = editor;
    myVariableCount = variableCount;
    TemplateManagerImpl.ourStates.put(editor, this);
  }

  public void addTemplateStateListener(TemplateEditingAdapter listener) {
    myListeners.add(listener);
  }

  /** The user pressing Enter: the next variable, or the template's end after the last. */
  public void nextTab() {
    if (++myCurrentVariable < myVariableCount) return;
    TemplateManagerImpl.ourStates.remove(myEditor);
    Template template = new Template() {
    };
    for (TemplateEditingAdapter listener : myListeners) listener.templateFinished(template, false);
  }
}

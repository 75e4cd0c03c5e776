// Stand-in for the IDE host's TemplateState: only what this plug-in calls.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateEditingAdapter;

public class TemplateState {
  public void addTemplateStateListener(TemplateEditingAdapter listener) {
  }
}

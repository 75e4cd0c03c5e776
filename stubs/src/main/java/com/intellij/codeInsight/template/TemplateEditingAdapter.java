// Stand-in for the IDE host's TemplateEditingAdapter: only what this plug-in overrides.
package com.intellij.codeInsight.template;

public abstract class TemplateEditingAdapter {
  public void templateFinished(Template template, boolean brokenOff) {
  }

  public void templateCancelled(Template template) {
  }
}

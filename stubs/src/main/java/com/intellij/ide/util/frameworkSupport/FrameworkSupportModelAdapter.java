// Stand-in for the IDE host's FrameworkSupportModelAdapter: a listener that does nothing unless overridden.
package com.intellij.ide.util.frameworkSupport;

public class FrameworkSupportModelAdapter implements FrameworkSupportModelListener {
  @Override
  public void frameworkSelected(FrameworkSupportProvider provider) {
  }

  @Override
  public void frameworkUnselected(FrameworkSupportProvider provider) {
  }
}

// Stand-in for the IDE host's FrameworkSupportModelListener: told when a framework is (un)selected.
package com.intellij.ide.util.frameworkSupport;

public interface FrameworkSupportModelListener {
  void frameworkSelected(FrameworkSupportProvider provider);

  void frameworkUnselected(FrameworkSupportProvider provider);
}

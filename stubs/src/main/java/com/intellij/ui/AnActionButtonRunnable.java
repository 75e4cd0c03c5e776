// Stand-in for the IDE host's AnActionButtonRunnable: what a toolbar button does.
package com.intellij.ui;

@FunctionalInterface
public interface AnActionButtonRunnable {
  void run(Object button);
}

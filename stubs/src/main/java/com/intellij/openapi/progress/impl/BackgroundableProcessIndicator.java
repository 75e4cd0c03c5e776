// Stand-in for the IDE host's BackgroundableProcessIndicator: the progress of a background task.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.Task;

public class BackgroundableProcessIndicator extends EmptyProgressIndicator {
  public BackgroundableProcessIndicator(Task.Backgroundable task) {
  }
}

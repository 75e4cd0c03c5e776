// Stand-in for the IDE host's CompletionProcess: only what this plug-in calls.
package com.intellij.codeInsight.completion;

public interface CompletionProcess {
  boolean isAutopopupCompletion();
}

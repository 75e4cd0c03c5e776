// Stand-in for the IDE host's CompletionService: only what this plug-in calls.
package com.intellij.codeInsight.completion;

public class CompletionService {
  private static final CompletionService INSTANCE = new CompletionService();

  public static CompletionService getCompletionService() {
    return INSTANCE;
  }

  /** The completion running now; the stand-in runs none in the background. */
  public CompletionProcess getCurrentCompletion() {
    return null;
  }
}

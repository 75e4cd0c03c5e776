// Stand-in for the IDE host's EmptyResolveMessageProvider: only what this plug-in calls.
package com.intellij.codeInsight.daemon;

public interface EmptyResolveMessageProvider {
  String getUnresolvedMessagePattern();
}

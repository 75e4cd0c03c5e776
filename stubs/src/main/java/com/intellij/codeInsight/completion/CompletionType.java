// Stand-in for the IDE host's CompletionType.
package com.intellij.codeInsight.completion;

public enum CompletionType {
  BASIC, SMART
}

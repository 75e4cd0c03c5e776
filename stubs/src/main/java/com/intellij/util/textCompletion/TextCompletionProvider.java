// Stand-in for the IDE host's TextCompletionProvider: completion variants for a text field.
package com.intellij.util.textCompletion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;

public interface TextCompletionProvider {
  void fillCompletionVariants(CompletionParameters parameters, String prefix, CompletionResultSet result);
}

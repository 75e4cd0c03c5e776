// Stand-in for the IDE host's WordsScanner: only what this plug-in calls or overrides.
package com.intellij.lang.cacheBuilder;

import com.intellij.util.Processor;

public interface WordsScanner {
  void processWords(CharSequence fileText, Processor<? super WordOccurrence> processor);
}

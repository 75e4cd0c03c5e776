// Stand-in for the IDE host's InsertHandler: what happens after a completion item is chosen (nothing runs it here).
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public interface InsertHandler<T extends LookupElement> {
}

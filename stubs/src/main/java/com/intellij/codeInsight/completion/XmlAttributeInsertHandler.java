// Stand-in for the IDE host's XmlAttributeInsertHandler: adds ="" after a chosen attribute name (nothing runs it here).
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class XmlAttributeInsertHandler implements InsertHandler<LookupElement> {
  /**
   * Inserts nothing in this stub.
   */
  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
  }
}

// Stand-in for the host Python plug-in's PyFunctionInsertHandler: adds "()" after a completed function name.
package com.jetbrains.python.codeInsight.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;

public class PyFunctionInsertHandler implements InsertHandler<LookupElement> {
  public static final PyFunctionInsertHandler INSTANCE = new PyFunctionInsertHandler();

  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
    context.getDocument().insertString(context.getTailOffset(), "()");
  }
}

// Stand-in for the IDE host's TextFieldWithAutoCompletionListProvider: completion from a list of items that
// start with the prefix.
package com.intellij.ui;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.util.textCompletion.TextCompletionProvider;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Null items give none; completion offers each item whose lookup string starts with the prefix,
 * case-sensitively.
 */
public abstract class TextFieldWithAutoCompletionListProvider<T> implements TextCompletionProvider {
  private final List<T> myItems = new ArrayList<>();

  protected TextFieldWithAutoCompletionListProvider(Collection<T> items) {
    if (items != null) myItems.addAll(items);
  }

  protected abstract String getLookupString(T item);

  public void setItems(Collection<T> items) {
    myItems.clear();
    if (items != null) myItems.addAll(items);
  }

  @Override
  public void fillCompletionVariants(CompletionParameters parameters, String prefix, CompletionResultSet result) {
    for (T item : myItems) {
      String lookup = getLookupString(item);
      if (lookup.startsWith(prefix)) result.addElement(LookupElementBuilder.create(lookup));
    }
  }
}

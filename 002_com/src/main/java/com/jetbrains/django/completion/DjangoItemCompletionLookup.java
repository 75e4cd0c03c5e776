/*
 * Lookup item for a PSI element, displayed by its name or, for an element without a name, by its
 * source text, together with the element's icon; inserting a Python file drops its extension from
 * the document.
 */
package com.jetbrains.django.completion;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.python.psi.PyFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoItemCompletionLookup extends LookupElement {
  private final String myName;
  private final PsiElement myElement;

  public DjangoItemCompletionLookup(final PsiElement element) {
    myElement = element;
    // The name is computed once here and kept, so the lookup string does not follow later changes
    // to the element.
    myName = getName(element);
  }

  @Nullable
  private static String getName(final PsiElement element) {
    if (element instanceof PsiNamedElement) {
      return ((PsiNamedElement)element).getName();
    }
    return element.getText();
  }



  public void handleInsert(final InsertionContext context) {
    if (myElement instanceof PyFile) {                         // strip the ".py" extension from an inserted file name
      int ind = context.getTailOffset();
      // Checks the three characters that end at the tail offset; after inserting views.py the tail
      // sits after the y, so the range tail-3 to tail is .py and deleting it leaves views.
      if (".py".equals(context.getDocument().getText(TextRange.create(ind - 3, ind)))) {
        context.getDocument().deleteString(ind - 3, ind);
      }
    }
  }

  @NotNull
  public String getLookupString() {
    return myName;
  }

  public void renderElement(LookupElementPresentation presentation) {
    presentation.setItemText(getLookupString());
    // Icon is requested with flags 0.
    presentation.setIcon(myElement.getIcon(0));
  }

  public static DjangoItemCompletionLookup create(final PsiElement element) {
    return new DjangoItemCompletionLookup(element);
  }
}

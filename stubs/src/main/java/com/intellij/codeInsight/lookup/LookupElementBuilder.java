// Stand-in for the IDE host's LookupElementBuilder: a completion item with an icon and a type text.
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiElement;

import javax.swing.Icon;

public final class LookupElementBuilder extends LookupElement {
  private final String myLookupString;
  private final PsiElement myElement;
  private final Icon myIcon;
  private final String myTypeText;

  private LookupElementBuilder(String lookupString, PsiElement element, Icon icon, String typeText) {
    myLookupString = lookupString;
    myElement = element;
    myIcon = icon;
    myTypeText = typeText;
  }

  public static LookupElementBuilder create(String lookupString) {
    return new LookupElementBuilder(lookupString, null, null, null);
  }

  public static LookupElementBuilder createWithSmartPointer(String lookupString, PsiElement element) {
    return new LookupElementBuilder(lookupString, element, null, null);
  }

  public LookupElementBuilder withIcon(Icon icon) {
    return new LookupElementBuilder(myLookupString, myElement, icon, myTypeText);
  }

  public LookupElementBuilder withInsertHandler(com.intellij.codeInsight.completion.InsertHandler<LookupElement> handler) {
    return this;
  }

  public LookupElementBuilder withTypeText(String typeText) {
    return new LookupElementBuilder(myLookupString, myElement, myIcon, typeText);
  }

  /** Bold presentation; the stand-in keeps no presentation. */
  public LookupElementBuilder bold() {
    return this;
  }

  @Override
  public String getLookupString() {
    return myLookupString;
  }

  @Override
  public PsiElement getPsiElement() {
    return myElement;
  }

  public String getTypeText() {
    return myTypeText;
  }
}

// Stand-in for the IDE host's LookupElementBuilder: a completion item with an icon and a type text.
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiElement;

import javax.swing.Icon;

/**
 * getObject returns the builder itself, not the lookup object the host's builder returns.
 */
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

  /**
   * Drops tail and presentable text and the insert handler, which the host's with-methods keep;
   * withTypeText does the same.
   */
  public LookupElementBuilder withIcon(Icon icon) {
    return new LookupElementBuilder(myLookupString, myElement, icon, myTypeText);
  }

  /**
   * Ignores the handler, so getInsertHandler stays null; the host returns a copy carrying it.
   */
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

  public LookupElementBuilder withBoldness(boolean bold) {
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

  private String myTailText;
  private String myPresentableText;
  private com.intellij.codeInsight.completion.InsertHandler<LookupElement> myInsertHandler;

  public static LookupElementBuilder createWithIcon(com.intellij.psi.PsiNamedElement element) {
    return create(element).withIcon(element.getIcon(0));
  }

  public static LookupElementBuilder create(com.intellij.psi.PsiNamedElement element) {
    return create(element, element.getName());
  }

  public static LookupElementBuilder create(Object lookupObject, String lookupString) {
    return new LookupElementBuilder(lookupString, lookupObject instanceof PsiElement ? (PsiElement)lookupObject : null, null, null);
  }

  private LookupElementBuilder copy() {
    LookupElementBuilder copy = new LookupElementBuilder(myLookupString, myElement, myIcon, myTypeText);
    copy.myTailText = myTailText;
    copy.myPresentableText = myPresentableText;
    copy.myInsertHandler = myInsertHandler;
    return copy;
  }

  public LookupElementBuilder withTailText(String tailText) {
    LookupElementBuilder copy = copy();
    copy.myTailText = tailText;
    return copy;
  }

  public LookupElementBuilder withPresentableText(String presentableText) {
    LookupElementBuilder copy = copy();
    copy.myPresentableText = presentableText;
    return copy;
  }

  public String getTailText() {
    return myTailText;
  }

  public com.intellij.codeInsight.completion.InsertHandler<LookupElement> getInsertHandler() {
    return myInsertHandler;
  }
}

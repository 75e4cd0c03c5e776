// Stand-in for the IDE host's PsiBasedModCommandAction: only what this plug-in calls or overrides (an action on the
// element of a class at the caret).
package com.intellij.modcommand;

import com.intellij.psi.PsiElement;

public abstract class PsiBasedModCommandAction<E extends PsiElement> implements ModCommandAction {
  private final Class<E> myElementClass;

  protected PsiBasedModCommandAction(Class<E> elementClass) {
    myElementClass = elementClass;
  }

  /** The context's element when it is of the class, else the innermost one of the class at the caret. */
  private E getElement(ActionContext context) {
    if (myElementClass.isInstance(context.element())) return myElementClass.cast(context.element());
    for (PsiElement element = context.file() == null ? null : context.file().findElementAt(context.offset()); element != null;
         element = element.getParent()) {
      if (myElementClass.isInstance(element)) return myElementClass.cast(element);
    }
    return null;
  }

  @Override
  public final Presentation getPresentation(ActionContext context) {
    E element = getElement(context);
    return element == null ? null : getPresentation(context, element);
  }

  protected Presentation getPresentation(ActionContext context, E element) {
    return Presentation.of(getFamilyName());
  }

  @Override
  public final ModCommand perform(ActionContext context) {
    E element = getElement(context);
    return element == null ? ModCommand.nop() : perform(context, element);
  }

  protected abstract ModCommand perform(ActionContext context, E element);
}

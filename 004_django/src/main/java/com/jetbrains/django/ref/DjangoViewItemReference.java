/*
 * Supplies the unresolved-reference message for the final sub-reference of a Django view path
 * string.
 */
package com.jetbrains.django.ref;

import com.intellij.openapi.util.TextRange;
import com.jetbrains.django.ui.DjangoBundle;

public class DjangoViewItemReference extends DjangoItemReference {
  public DjangoViewItemReference(final DjangoItemReferenceSet referenceSet, final TextRange range, final int index, final String subreferenceText) {
    super(referenceSet, range, index, subreferenceText);
  }

  @Override
  public String getUnresolvedDescription() {
    // The message is built from the full path that ViewParameters derives from the string element
    // holding this reference.
    final ViewParameters params = ViewParameters.fromElement(getElement());
    return DjangoBundle.message("django.cant.resolve.view.method", params.getFullPath());
  }
}

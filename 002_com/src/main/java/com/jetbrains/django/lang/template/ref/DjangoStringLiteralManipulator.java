/*
 * Rewrites a Django template string literal when a reference inside it changes: the range within
 * the element's full text is replaced by the new content, and the element is swapped for a literal
 * created from the result.
 */
package com.jetbrains.django.lang.template.ref;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.AbstractElementManipulator;
import com.jetbrains.django.lang.template.DjangoTemplateElementGenerator;
import com.jetbrains.django.lang.template.psi.impl.DjangoStringLiteralImpl;
import com.jetbrains.python.psi.PyStringLiteralUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Manipulates Django template string literals
 */
public class DjangoStringLiteralManipulator extends AbstractElementManipulator<DjangoStringLiteralImpl> {
  private static final Logger LOG = Logger.getInstance(DjangoStringLiteralManipulator.class);

  @Override
  public DjangoStringLiteralImpl handleContentChange(@NotNull DjangoStringLiteralImpl element, @NotNull TextRange range, String newContent) {

    // The range is relative to the text including quotes, so text 'a.css' with range 1 to 6 and
    // content b.css gives 'b.css'.
    String newName = range.replace(element.getText(), newContent);
    if (!PyStringLiteralUtil.isQuoted(newName)) {
      // An unquoted result is only logged; the replacement still goes ahead.
      LOG.error("Should be quoted: " + newName);
    }
    // Returns the new element, since the original is no longer in the tree.
    return (DjangoStringLiteralImpl)element.replace(DjangoTemplateElementGenerator.getInstance(element.getProject()).createStringLiteral(newName));
  }
}

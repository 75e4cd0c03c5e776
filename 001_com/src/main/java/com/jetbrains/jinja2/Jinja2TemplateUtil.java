/*
 * Helpers for Jinja2 templates: a check that a string is exactly one Java-style identifier, and a
 * lookup of the tag-name element inside a tag element, from which the plain tag name is then read.
 */
package com.jetbrains.jinja2;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.psi.DjangoTagName;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Jinja2TemplateUtil {
  /**
   * A start character followed by any number of part characters; since matches() needs the whole
   * string to fit, "_x1" passes while "1x" and "" fail.
   */
  public static final String IDENTIFIER_RE = "\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*";
  private static final Pattern IDENTIFIER_PATTERN = Pattern.compile(IDENTIFIER_RE);

  public static boolean isIdentifierString(final @NotNull @NonNls String name) {
    return IDENTIFIER_PATTERN.matcher(name).matches();
  }

  public static @Nullable DjangoTagName getTagNameElement(final @NotNull DjangoTagElementImpl tag) {
    // Collects every DjangoTagName in the tag's subtree; zero matches and several matches both
    // give null, so only a tag with exactly one name element resolves.
    final PsiElement[] endNames = PsiTreeUtil.collectElements(tag, element -> element instanceof DjangoTagName);
    if (endNames.length == 1) {
      return (DjangoTagName)endNames[0];
    }
    return null;
  }

  public static @Nullable String getTagName(final @NotNull DjangoTagElementImpl tag) {
    final DjangoTagName tagName = getTagNameElement(tag);
    return tagName != null ? tagName.getTagName() : null;
  }
}

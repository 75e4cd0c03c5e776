package com.jetbrains.django.lang.template.psi.impl.url.arguments;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One argument of a {% url %} tag: "name=value" or a positional "value".
 */
public class Jinja2UrlArgument extends Jinja2ElementImpl {

  /** Its references come from the registered reference providers. */
  @Override
  public com.intellij.psi.PsiReference @NotNull [] getReferences() {
    return com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }
  public Jinja2UrlArgument(@NotNull ASTNode astNode) {
    super(astNode);
  }

  /**
   * The argument's name, or null when it is positional.
   */
  @Nullable
  public String getArgumentName() {
    Jinja2UrlArgumentName name = PsiTreeUtil.getChildOfType(this, Jinja2UrlArgumentName.class);
    return name != null ? name.getName() : null;
  }

  /**
   * The zero-based position of a positional argument among the tag's positional arguments, or null when it is named.
   */
  @Nullable
  public Integer getArgumentIndex() {
    // Named arguments have no position.
    if (getArgumentName() != null) return null;
    int index = 0;
    // Counts only the positional arguments before this one and skips named ones. For example, in
    // "{% url 'v' a k=b c %}" the argument c gets index 1.
    for (PsiElement sibling = getPrevSibling(); sibling != null; sibling = sibling.getPrevSibling()) {
      if (sibling instanceof Jinja2UrlArgument && ((Jinja2UrlArgument)sibling).getArgumentName() == null) index++;
    }
    return index;
  }

  @Nullable
  public Jinja2UrlArgumentValue getValue() {
    // Null when the argument has no value, as when parsing stopped after the name.
    return PsiTreeUtil.getChildOfType(this, Jinja2UrlArgumentValue.class);
  }
}

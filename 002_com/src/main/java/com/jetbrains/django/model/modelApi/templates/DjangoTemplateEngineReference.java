/*
 * Soft reference from a string literal to a template engine dict in the same module. It reads the
 * engine dicts through PyDjangoTemplatesEngineDict, keeps those with a name, and resolves to the
 * expression whose name equals the literal's value. Completion offers the names themselves.
 */
package com.jetbrains.django.model.modelApi.templates;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.PyStringLiteralReference;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.StringLiteralExpression;

import java.util.Optional;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DjangoTemplateEngineReference extends PyStringLiteralReference {
  DjangoTemplateEngineReference(@NotNull StringLiteralExpression element) {
    super(element);
  }

  @Override
  @Nullable
  public PsiElement resolve() {
    final String value = myStringLiteral.getStringValue();
    final Stream<Pair<String,PyExpression>> stream = getTemplateDictsAsStream();
    if (stream == null) return null;
    // If several engines share a name, the first in the stream wins.
    final Optional<Pair<String, PyExpression>> dict = stream.filter(o -> o.first.equals(value)).findFirst();
    return dict.map(pair -> pair.second).orElse(null);
  }

  @Nullable
  private Stream<Pair<String, PyExpression>> getTemplateDictsAsStream() {
    // Without a module the stream is null: resolve gives null and getVariants gives an empty
    // array.
    final Module module = ModuleUtilCore.findModuleForPsiElement(myElement);
    if (module == null) return null;
    // Dicts without a name pair come back as null and are dropped.
    return PyDjangoTemplatesEngineDict.getDicts(module).stream()
                                                 .map(PyDjangoTemplatesEngineDict::getNameStringAndExpression)
                                                 .filter(o -> o != null);
  }

  @Override
  public boolean isSoft() {
    // Marked soft, so a name that matches no engine is not reported as an unresolved reference.
    return true;
  }

  @Override
  @NotNull
  public Object[] getVariants() {
    // A fresh stream is built for each call because a stream can be consumed only once.
    final Stream<Pair<String, PyExpression>> stream = getTemplateDictsAsStream();
    if (stream == null) return EMPTY_ARRAY;
    return stream.map(o -> o.first).toArray();
  }
}

package com.jetbrains.django.codeInsight;

import com.intellij.util.Processor;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.types.PyClassLikeType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the call of one Django function (from_queryset, as_manager ...) is typed: as a custom type made of the classes
 * it combines, with the members the filter lets through.
 */
public interface DjangoReturnCustomTypeStrategy {
  /**
   * The function whose calls this strategy types.
   */
  @NotNull
  DjangoFQNamesProvider getFunction();

  /**
   * Whether the call yields an instance (true) or a class (false).
   */
  boolean isInstance();

  /**
   * The classes the result combines, null when the call can't be typed.
   */
  @Nullable
  PyClassLikeType[] getTypes(@NotNull PyCallExpression callExpression, @NotNull PyClass qualifier, @NotNull TypeEvalContext evalContext);

  /**
   * Which members of the combined classes the result offers.
   */
  @Nullable
  Processor<PyElement> getFilter();
}

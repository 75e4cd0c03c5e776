package com.jetbrains.python.gherkin.behave;

import com.jetbrains.python.psi.PyDecorator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * behave's step decorators: given, when and then match steps of their keyword; step matches any step.
 */
enum PyBehaveStepDecorator {
  GIVEN("given", false),
  WHEN("when", false),
  THEN("then", false),
  /**
   * Only STEP is a wildcard. getDecoratorName falls back to it for And, But and other keywords.
   */
  STEP("step", true);

  @NotNull
  private final String myDecoratorName;
  private final boolean myWildCard;

  PyBehaveStepDecorator(@NotNull final String decoratorName, final boolean wildCard) {
    myDecoratorName = decoratorName;
    myWildCard = wildCard;
  }

  @NotNull
  String getDecoratorName() {
    return myDecoratorName;
  }

  boolean isWildCard() {
    return myWildCard;
  }

  /**
   * @return the step decorator of that (short) name, case ignored, or null
   */
  @Nullable
  static PyBehaveStepDecorator getByName(@Nullable final String name) {
    for (final PyBehaveStepDecorator decorator : values()) {
      // equalsIgnoreCase is false for null, so a null name gives null.
      if (decorator.myDecoratorName.equalsIgnoreCase(name)) {
        return decorator;
      }
    }
    return null;
  }

  @Nullable
  static PyBehaveStepDecorator getByDecorator(@NotNull final PyDecorator decorator) {
    // A decorator without a name gives null.
    return getByName(decorator.getName());
  }
}

/*
 * Describes parameters of Django functions by a zero-based position and a keyword name. -1 means
 * the parameter has no usable position, and null means it has no keyword name.
 */
package com.jetbrains.django;

import com.jetbrains.python.FunctionParameter;

import org.jetbrains.annotations.Nullable;

public enum DjangoFunctionParams implements FunctionParameter {
  URL_REGEX(0, "regex"),
  /**
   * Position only, with no keyword name.
   */
  URL_PATH(0, null),
  URL_ROUTE(0, "route"),
  URL_VIEW(1, "view"),
  URL_NAME(3, "name"),
  INCLUDE_ARG(0, "arg"),
  INCLUDE_INSTANCE_NAMESPACE(1, "namespace"),
  INCLUDE_APP_NAMESPACE(2, "app_name"),
  FOREIGN_KEY_TO(0, "to"),
  /**
   * Matched by keyword alone, since -1 gives it no position.
   */
  MANY_TO_MANY_THROUGH(-1, "through"),
  AS_VIEW_TEMPLATE_NAME(-1, "template_name"),
  AS_VIEW_KWARGS(2, "kwargs"),
  RENDER_DICT_PARAM(2, "dictionary"),
  RENDER_TO_RESPONSE_DICT_PARAM(1, "dictionary"),
  FORMSET_FACTORY_FORM(0, null), // It's not a declared function param, actually
  FORMSET_FACTORY_FORMSET(1, "formset"),
  MODEL_FORM_FORMSET_MODEL(0, null), // It's not a declared function param, actually
  MODEL_FORM_FORMSET_FORM(1, "form"),
  MODEL_FORMSET_FORMSET(3, "formset");


  private final int myPosition;
  @Nullable
  private final String myName;


  DjangoFunctionParams(final int position, @Nullable final String name) {
    // Each entry needs a position or a name; MANY_TO_MANY_THROUGH and AS_VIEW_TEMPLATE_NAME rely
    // on the name alone.
    assert position != -1 || name != null : "No name nor position provided";
    // Together with the check above, -1 is the only negative position accepted, and only when a
    // name is present.
    assert position == -1 || position > -1 : "Position can't be negative (except #POSITION_NOT_SUPPORTED)";

    myPosition = position;
    myName = name;
  }

  /**
   * @return positions start at 0 or -1 if undefined
   */
  @Override
  public int getPosition() {
    return myPosition;
  }

  @Override
  @Nullable
  public String getName() {
    return myName;
  }
}

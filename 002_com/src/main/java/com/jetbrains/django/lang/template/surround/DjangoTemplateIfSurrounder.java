/*
 * Surrounder that wraps the selection in an opening {% if %} and a closing {% endif %}, shown as
 * {% if %}.
 */
package com.jetbrains.django.lang.template.surround;

public class DjangoTemplateIfSurrounder extends AbstractDjangoTemplateWithTagSurrounder {

  @Override
  public String getTemplateDescription() {
    return "{% if %}";
  }

  @Override
  protected String getTemplateTagStart() {
    return "{% if %}";
  }

  @Override
  protected String getTemplateTagEnd() {
    return "{% endif %}";
  }

}

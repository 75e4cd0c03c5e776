/*
 * Surrounder that wraps the selection in an opening {% for %} and a closing {% endfor %}, shown as
 * {% for %}.
 */
package com.jetbrains.django.lang.template.surround;

public class DjangoTemplateForSurrounder extends AbstractDjangoTemplateWithTagSurrounder {

  @Override
  public String getTemplateDescription() {
    return "{% for %}";
  }

  @Override
  protected String getTemplateTagStart() {
    return "{% for %}";
  }

  @Override
  protected String getTemplateTagEnd() {
    return "{% endfor %}";
  }

}

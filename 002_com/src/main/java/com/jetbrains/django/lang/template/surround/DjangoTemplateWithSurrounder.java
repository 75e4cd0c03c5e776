/*
 * Surrounder that wraps the selection in an opening {% with %} and a closing {% endwith %}, shown
 * as {% with %}.
 */
package com.jetbrains.django.lang.template.surround;

public class DjangoTemplateWithSurrounder extends AbstractDjangoTemplateWithTagSurrounder {

  @Override
  public String getTemplateDescription() {
    return "{% with %}";
  }

  @Override
  protected String getTemplateTagStart() {
    return "{% with %}";
  }

  @Override
  protected String getTemplateTagEnd() {
    return "{% endwith %}";
  }
}

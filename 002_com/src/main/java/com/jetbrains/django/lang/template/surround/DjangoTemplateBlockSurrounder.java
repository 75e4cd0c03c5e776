/*
 * Surrounder that wraps the selection in an opening {% block %} and a closing {% endblock %},
 * shown as {% block %}.
 */
package com.jetbrains.django.lang.template.surround;

public class DjangoTemplateBlockSurrounder extends AbstractDjangoTemplateWithTagSurrounder {

  @Override
  public String getTemplateDescription() {
    return "{% block %}";
  }

  @Override
  protected String getTemplateTagStart() {
    return "{% block %}";
  }

  @Override
  protected String getTemplateTagEnd() {
    return "{% endblock %}";
  }

}

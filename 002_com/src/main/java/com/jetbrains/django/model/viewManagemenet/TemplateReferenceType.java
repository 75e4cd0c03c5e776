package com.jetbrains.django.model.viewManagemenet;

/**
 * Where a view manager finds the views that name templates: in URL conf files (generic views configured in url()
 * calls) or in view files.
 */
public enum TemplateReferenceType {
  /**
   * Generic views configured by the arguments of url() calls.
   */
  FROM_URL_FILE,
  /**
   * Views that name templates in their own code.
   */
  FROM_VIEW_FILE
}

package com.jetbrains.django.model.modelApi;

/**
 * The module, element or project has no Django set up: no Django facet, root, settings file or site directory.
 */
public class NoDjangoModuleException extends Exception {
  /**
   * A checked exception, so callers must handle a project without Django.
   */
  public NoDjangoModuleException(String message) {
    super(message);
  }
}

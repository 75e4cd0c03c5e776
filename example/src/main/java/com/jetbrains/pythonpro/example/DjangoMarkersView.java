package com.jetbrains.pythonpro.example;

import com.intellij.openapi.project.Project;
import java.util.List;

/**
 * {@code django-markers <file>}: the gutter markers the registered line-marker providers give in a Python file or a
 * template of a Django project folder such as example/project/django_site (its module has the Django facet found on
 * opening), with where each leads.
 */
final class DjangoMarkersView {
  private DjangoMarkersView() {
  }

  static void show(Project project, List<String> args) {
    DjangoServerView.djangoModule(project, "/usr/bin/python3");
    // The position 1:1 only serves to find the file. Only the file is passed on.
    Web2PyView.markers(Caret.of(project, args.get(0), "1:1").file);
  }
}

/*
 * Class-level type for a form class, returned by the type provider for modelform_factory targets.
 */
package com.jetbrains.django.codeInsight.djangoForms;

import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.types.PyClassTypeImpl;

import org.jetbrains.annotations.NotNull;

class DjangoFormClassType extends PyClassTypeImpl {

  DjangoFormClassType(@NotNull PyClass formClass) {
    super(formClass, true);
  }
}

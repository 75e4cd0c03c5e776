/*
 * Collection type whose class is a formset class and whose single element type is the given form
 * type; the type provider returns it for formset factory targets.
 */
package com.jetbrains.django.codeInsight.djangoForms;

import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyCollectionTypeImpl;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

class DjangoFormSetClassType extends PyCollectionTypeImpl {

  DjangoFormSetClassType(@NotNull PyClass formsetClass, @NotNull PyClassType modelFormClassType) {
    super(formsetClass, true, Collections.singletonList(modelFormClassType));
  }
}

/*
 * Lists Django REST framework symbols by fully qualified name so that Python name-resolution code
 * can match them through the FQNamesProvider interface. Each constant stores its name array and
 * two flags, and the interface methods return them unchanged.
 */
package com.jetbrains.django.packages.restFramework.ref

import com.jetbrains.python.nameResolver.FQNamesProvider

enum class DrfFQNamesProvider(private val names: Array<String>,
                              private val classFlag: Boolean = false,
                              private val checkQualifiedName: Boolean = true) : FQNamesProvider {
  /**
   * Passing true marks a constant as a class. Every constant except VIEW_SET_AS_VIEW_FUNCTION does
   * so, and none overrides the checkQualifiedName default of true.
   */
  VIEW_SET_MIXIN(arrayOf("rest_framework.viewsets.ViewSetMixin"), true),
  API_VIEW_CLASS(arrayOf("rest_framework.views.APIView"), true),
  GENERIC_API_VIEW_CLASS(arrayOf("rest_framework.generics.GenericAPIView"), true),
  VIEW_SET_AS_VIEW_FUNCTION(arrayOf("rest_framework.viewsets.ViewSetMixin.as_view")),
  MODEL_SERIALIZER_CLASS(arrayOf("rest_framework.serializers.ModelSerializer"), true),
  FIELD_CLASS(arrayOf("rest_framework.fields.Field"), true),
  SERIALIZER_METHOD_FIELD_CLASS(arrayOf("rest_framework.fields.SerializerMethodField"), true);

  override fun getNames(): Array<String> = names

  override fun isClass(): Boolean {
    return classFlag
  }

  override fun alwaysCheckQualifiedName(): Boolean {
    return checkQualifiedName
  }
}

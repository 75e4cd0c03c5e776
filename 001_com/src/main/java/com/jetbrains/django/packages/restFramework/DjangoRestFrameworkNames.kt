/*
 * String constants for Django REST framework names: serializer Meta attributes, the api_view
 * decorator, the rest_framework.settings module and the settings dicts that the PSI helpers and
 * settings completion look up.
 */
package com.jetbrains.django.packages.restFramework

object DjangoRestFrameworkNames {
  const val MODEL_SERIALIZER_FIELDS_FIELD: String = "fields"

  const val MODEL_SERIALIZER_EXCLUDE_FIELD: String = "exclude"

  const val MODEL_SERIALIZER_READ_ONLY_FIELDS_FIELD: String = "read_only_fields"

  const val MODEL_SERIALIZER_EXTRA_KWARGS_FIELD: String = "extra_kwargs"

  const val API_VIEW: String = "api_view"

  const val SETTINGS_FILE: String = "rest_framework.settings"

  /**
   * Name of the dict a project's settings file assigns. isRestFrameworkSettingsDefinition matches
   * assignment targets against it.
   */
  const val SETTINGS_FIELD: String = "REST_FRAMEWORK"

  /**
   * Name of the dict with the default settings in rest_framework.settings.
   */
  const val SETTINGS_DEFAULTS_FIELD: String = "DEFAULTS"

  const val SETTINGS_IMPORT_STRINGS: String = "IMPORT_STRINGS"
}

/*
 * Collects string constants for Django support: short function and attribute names, settings names
 * and their dictionary keys, dotted class and function paths, and file names. Nothing is computed,
 * so changing a value changes what callers compare against.
 */
package com.jetbrains.django;

import org.jetbrains.annotations.NonNls;

public class DjangoNames {
  /**
   * Private constructor, because the class only holds constants.
   */
  private DjangoNames() {
  }

  /**
   * Bare function name, with no module path.
   */
  @Deprecated
  public static final @NonNls
  String FUNC_NAME_INCLUDE = "include";
  public static final String FUNC_AS_VIEW = "as_view";
  public static final String FUNC_GET_CONTEXT_DATA = "get_context_data";
  public static final @NonNls
  String FUNC_TO_PYTHON = "to_python";
  public static final @NonNls
  String GET_OBJECT_OR_404 = "get_object_or_404";


  /**
   * Module-level variable name that holds a URL configuration's pattern list.
   */
  public static final @NonNls
  String URLPATTERNS = "urlpatterns";

  /**
   * Dotted class path, unlike the short names above.
   */
  public static final @NonNls
  String LAZY_SETTINGS_CLASS = "django.conf.LazySettings";
  /**
   * Names of top-level settings as they appear in a Django settings module.
   */
  public static final String TEMPLATE_DIRS_SETTING = "TEMPLATE_DIRS";
  public static final String MEDIA_ROOT_SETTING = "MEDIA_ROOT";
  public static final String MEDIA_URL = "MEDIA_URL";
  public static final String STATIC_ROOT_SETTING = "STATIC_ROOT";
  public static final String STATIC_URL = "STATIC_URL";
  public static final String TEMPLATE_LOADERS_SETTING = "TEMPLATE_LOADERS";
  public static final String MIDDLEWARE_CLASSES_SETTING = "MIDDLEWARE_CLASSES";
  /**
   * The middleware setting under its current name and its older one.
   */
  public static final String[] MIDDLEWARE_SETTING = {"MIDDLEWARE", MIDDLEWARE_CLASSES_SETTING};
  public static final String AUTHENTICATION_BACKENDS_SETTING = "AUTHENTICATION_BACKENDS";
  public static final String INSTALLED_APPS_SETTING = "INSTALLED_APPS";
  public static final String TEMPLATE_CONTEXT_PROCESSORS_SETTING = "TEMPLATE_CONTEXT_PROCESSORS";
  public static final String FILE_UPLOAD_HANDLERS_SETTING = "FILE_UPLOAD_HANDLERS";
  public static final String STATICFILES_FINDERS_SETTING = "STATICFILES_FINDERS";
  public static final String DATABASES_SETTING = "DATABASES";

  /**
   * ENGINE and the keys below are looked up inside a DATABASES entry; DATABASE_ENGINE_SETTING_11
   * is instead a flat top-level setting name.
   */
  public static final String DATABASE_ENGINE_SETTING = "ENGINE";
  public static final String DATABASE_ENGINE_SETTING_11 = "DATABASE_ENGINE";
  public static final @NonNls
  String DATABASE_NAME_SETTING = "NAME";
  public static final @NonNls
  String DATABASE_HOST_SETTING = "HOST";
  public static final @NonNls
  String DATABASE_PORT_SETTING = "PORT";
  public static final @NonNls
  String DATABASE_USER_SETTING = "USER";
  public static final @NonNls
  String DATABASE_PASSWORD_SETTING = "PASSWORD";
  public static final String STATICFILES_DIRS_SETTING = "STATICFILES_DIRS";
  public static final String TEST_RUNNER_SETTING = "TEST_RUNNER";

  /**
   * TEMPLATE_RESPONSE_MIXIN and the two mixin paths below repeat paths from DjangoFQNamesProvider
   * as plain strings, so editing one copy leaves the other unchanged.
   */
  public static final String TEMPLATE_RESPONSE_MIXIN = "django.views.generic.base.TemplateResponseMixin";
  public static final String FORM_WIDGET = "django.forms.widgets.Widget";
  public static final String MULTIPLE_OBJECTS_TEMPLATE_RESPONSE_MIXIN =
    "django.views.generic.list.MultipleObjectTemplateResponseMixin";
  public static final String SINGLE_OBJECTS_TEMPLATE_RESPONSE_MIXIN =
    "django.views.generic.detail.SingleObjectTemplateResponseMixin";

  /**
   * Dotted paths of a template loader function and two loader classes, the kind of value the
   * TEMPLATE_LOADERS setting lists.
   */
  public static final @NonNls
  String APP_DIRS_LOADER_FUNC = "django.template.loaders.app_directories.load_template_source";
  public static final @NonNls
  String APP_DIRS_LOADER_CLASS = "django.template.loaders.app_directories.Loader";
  public static final @NonNls
  String FILE_SYSTEM_DIRECTORIES_LOADER_CLASS = "django.template.loaders.filesystem.Loader";

  /**
   * These equal the first names of the RELATION_* entries in DjangoFQNamesProvider.
   */
  public static final @NonNls
  String FOREIGN_KEY_LONG = "django.db.models.fields.related.ForeignKey";
  public static final @NonNls
  String ONE_TO_ONE_FIELD_LONG = "django.db.models.fields.related.OneToOneField";
  public static final @NonNls
  String MANY_TO_MANY_FIELD_LONG = "django.db.models.fields.related.ManyToManyField";

  /**
   * Model field classes for files and images, followed by the file objects their values hold.
   */
  public static final @NonNls
  String FILE_FIELD = "django.db.models.fields.files.FileField";
  public static final @NonNls
  String IMAGE_FIELD = "django.db.models.fields.files.ImageField";
  public static final @NonNls
  String FIELD_FILE = "django.db.models.fields.files.FieldFile";
  public static final @NonNls
  String IMAGE_FIELD_FILE = "django.db.models.fields.files.ImageFieldFile";

  /**
   * MODEL_CLASS and FIELD_CLASS are dotted paths, while MODEL_FIELD is only the bare word "model".
   */
  public static final String MODEL_CLASS = "django.db.models.base.Model";
  public static final String MODEL_FIELD = "model";
  public static final String MODEL_BASE_CLASS = "django.db.models.base.ModelBase";
  public static final String MANAGER_CLASS = "django.db.models.manager.Manager";
  public static final String QUERYSET_CLASS = "django.db.models.query.QuerySet";
  public static final String FIELD_CLASS = "django.db.models.fields.Field";
  /**
   * Short names without module paths, to be matched against unqualified identifiers.
   */
  public static final String QUERYSET = "QuerySet";
  public static final String TEMPLATE_NAME = "template_name";
  public static final String TEMPLATE_NAME_SUFFIX = "template_name_suffix";
  public static final String PREFIX = "prefix";
  public static final String DIRECT_METHOD = "direct_to_template";
  /**
   * Bare function name; DJANGO_SHORTCUTS_RENDER below is the dotted path of the other render
   * shortcut.
   */
  public static final String RENDER_METHOD = "render_to_response";
  public static final String DJANGO_SHORTCUTS_RENDER = "django.shortcuts.render";
  public static final String TEMPLATE = "template";
  public static final String CONTEXT_OBJECT_NAME = "context_object_name";
  public static final String TEMPLATE_UPPERCASE = "TEMPLATE";
  public static final String TEMPLATE_RESPONSE = "TemplateResponse";
  public static final String SIMPLE_TEMPLATE_RESPONSE = "SimpleTemplateResponse";

  /**
   * The same decorator as a short name and as a dotted path.
   */
  public static final String DJANGO_INCLUSION_TAG_SHORT = "inclusion_tag";
  public static final String DJANGO_INCLUSION_TAG = "django.template.base.inclusion_tag";
  public static final String EXTRA_CONTEXT = "extra_context";
  public static final String CONTEXT = "context";
  public static final String RELATED_NAME = "related_name";
  public static final String ROOT_URLCONF_SETTING = "ROOT_URLCONF";
  public static final String OBJECTS_FIELD = "objects";

  /**
   * Paths of Django's bin directory relative to a Python installation; both use forward slashes,
   * and the second follows the Windows layout.
   */
  private static final String STD_DJANGO_LOCATION = "site-packages/django/bin";
  private static final String STD_DJANGO_LOCATION_WIN = "Lib/site-packages/django/bin";
  /**
   * File and directory names matched literally, including the .py suffix where present.
   */
  public static final String URLS_FILE = "urls.py";
  public static final String VIEWS_FILE = "views.py";
  public static final String MODELS_FILE = "models.py";
  public static final String MODELS_DIR = "models";

  public static final String MANAGE_FILE = "manage.py";
  public static final String SETTINGS_FILE = "settings.py";
  /**
   * SETTINGS_MODULE is the environment variable Django reads to find its settings module.
   */
  public static final String SETTINGS_MODULE = "DJANGO_SETTINGS_MODULE";
  public static final String MANAGE_MODULE = "PYCHARM_DJANGO_MANAGE_MODULE";
  public static final String META = "Meta";
  /**
   * Two dotted paths under which HttpRequest can be imported.
   */
  public static final String DJANGO_HTTP_REQUEST = "django.http.request.HttpRequest";
  public static final String DJANGO_HTTP_REQUEST_OLD = "django.http.HttpRequest";
  public static final @NonNls
  String QUERYDICT_CLASS = "django.http.request.QueryDict";
  public static final String VIEWS = "views";
  public static final String AUTH_MIDDLEWARE = "django.contrib.auth.middleware.AuthenticationMiddleware";
  public static final String AUTH_USER = "django.contrib.auth.models.User";
  public static final String SESSION_MIDDLEWARE = "django.contrib.sessions.middleware.SessionMiddleware";
  public static final String SESSION_BASE = "django.contrib.sessions.backends.base.SessionBase";
  public static final String WSGI_REQUEST = "django.core.handlers.wsgi.WSGIRequest";
  /**
   * Dotted paths of test runner classes, the kind of value the TEST_RUNNER setting takes.
   */
  public static final String DJANGO_NOSE_RUNNER = "django_nose.NoseTestSuiteRunner";
  public static final String TEST_SUITE_RUNNER = "django.test.simple.DjangoTestSuiteRunner";
  public static final String DISCOVER_RUNNER = "discover_runner.DiscoverRunner";
  public static final String DJANGO_PAGINATOR = "django.core.paginator.Paginator";
  public static final String DJANGO_PAGE = "django.core.paginator.Page";
  /**
   * Method name that DjangoFQNamesProvider's QUERY_SET_AS_MANAGER appends to the QuerySet path.
   */
  public static final String AS_MANAGER = "as_manager";

  public static final String QUERYSET_ONLY = "queryset_only";

  /**
   * Bare factory function names; the two formset class paths below match MODEL_FORMSET_CLASS and
   * BASE_FORMSET_CLASS in DjangoFQNamesProvider.
   */
  public static final String FORMSET_FACTORY = "formset_factory";
  public static final String MODEL_FACTORY = "modelform_factory";
  public static final String MODELFORMSET_FACTORY = "modelformset_factory";
  public static final String MODEL_FORMSET = "django.forms.models.BaseModelFormSet";
  public static final String BASE_FORMSET = "django.forms.formsets.BaseFormSet";

  /**
   * TEMPLATES is the settings name, and LOADERS_KEY is a key used inside its entries.
   */
  public static final String TEMPLATES = "TEMPLATES";
  public static final String APPS = "apps";
  public static final String LOADERS_KEY = "loaders";
  /**
   * Same keyword as DjangoFunctionParams.INCLUDE_APP_NAMESPACE.
   */
  public static final String APP_NAME = "app_name";
}

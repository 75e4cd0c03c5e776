/*
 * Lists Django functions, methods and classes by their fully qualified dotted names, with each
 * entry holding one or more alternative paths for name-resolution code to match. Each entry also
 * records whether it denotes a class and whether its qualified name must always be checked. The
 * constructors chain, so the names, the class flag (default false) and the check flag (default
 * true) are stored in one place. Several entries reuse earlier constants, which works only because
 * enum constants are initialized in declaration order.
 */
package com.jetbrains.django;

import com.intellij.util.ArrayUtil;
import com.jetbrains.python.nameResolver.FQNamesProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public enum DjangoFQNamesProvider implements FQNamesProvider {
  RENDER_FUNCTION("django.shortcuts.render"),
  RENDER_TO_RESPONSE_FUNCTION("django.shortcuts.render_to_response"),
  /**
   * Yields the single name "django.views.generic.base.View.as_view" through the String overload.
   */
  TEMPLATE_AS_VIEW_FUNCTION(classAndMethod("django.views.generic.base.View", "as_view")),
  URL_PATTERNS_FUNCTION("django.conf.urls.patterns",
                        "django.conf.urls.i18n.i18n_patterns",
                        "django.conf.urls.defaults.patterns"),
  URL_OR_RE_PATH_FUNCTION("django.conf.urls.url", "django.conf.urls.defaults.url", "django.urls.conf.re_path"),
  URL_PATH_FUNCTION(false, false, "django.urls.conf.path"),
  URL_PATH_OR_RE_PATH_FUNCTION(false, false, "django.urls.conf.path", "django.urls.conf.re_path"),
  /**
   * Reads the names of two constants declared above it, giving four names: the three of
   * URL_OR_RE_PATH_FUNCTION, then django.urls.conf.path.
   */
  NAMED_URL_FUNCTION(false, false, ArrayUtil.mergeArrays(URL_OR_RE_PATH_FUNCTION.getNames(), URL_PATH_FUNCTION.getNames())),
  INCLUDE_FUNCTION("django.conf.urls.include", "django.conf.urls.defaults.include", "django.urls.conf.include"),
  SINGLE_OBJECT_MIXIN(true, "django.views.generic.detail.SingleObjectTemplateResponseMixin"),
  MULTIPLE_OBJECT_MIXIN(true, "django.views.generic.list.MultipleObjectTemplateResponseMixin"),
  /**
   * Merges the names of both mixins, so a match on either class path matches this entry.
   */
  ANY_GENERIC_OBJECT_MIXIN(true, SINGLE_OBJECT_MIXIN, MULTIPLE_OBJECT_MIXIN),
  TEMPLATE_RESPONSE_MIXIN(true, "django.views.generic.base.TemplateResponseMixin"),
  RELATION_FOREIGN_KEY(true, "django.db.models.fields.related.ForeignKey", "django.db.models.ForeignKey"),
  RELATION_ONE_TO_ONE_KEY(true, "django.db.models.fields.related.OneToOneField", "django.db.models.OneToOne"),
  RELATION_MANY_TO_MANY_KEY(true, "django.db.models.fields.related.ManyToManyField", "django.db.models.ManyToManyField"),
  MANY_TO_MANY_MANAGER_CREATE("django.db.models.manager.Manager.create"),
  DJANGO_MODEL_CLASS(true, "django.db.models.base.Model"),
  MODEL_ADMIN_CLASS(true, "django.contrib.admin.options.ModelAdmin"),
  ADMIN_REGISTER_DECORATOR("django.contrib.admin.decorators.register", "django.contrib.admin.register"),
  MANAGER_CLASS("django.db.models.manager.Manager",
                "django.db.models.manager.BaseManager"),
  /**
   * Appends ".from_queryset" to both MANAGER_CLASS names, giving two method paths.
   */
  MANAGER_FROM_QUERY_SET(false, classAndMethod(MANAGER_CLASS,
                                               "from_queryset")),
  QUERY_SET_AS_MANAGER(false, classAndMethod(
    "django.db.models.query.QuerySet",
    "as_manager")),
  FORM_CLASS(true, "django.forms.BaseForm", "django.forms.forms.BaseForm"),
  FORM_FIELD(true, "django.forms.Field", "django.forms.fields.Field"),
  MODEL_FORM_CLASS(true, "django.forms.models.BaseModelForm", "django.forms.models.ModelForm"),
  BASE_FORMSET_CLASS(true, "django.forms.formsets.BaseFormSet"),
  MODEL_FORMSET_CLASS(true, "django.forms.models.BaseModelFormSet"),

  MODEL_FIELD(true, "django.db.models.fields.Field"),
  VIEW_CLASS(true, "django.views.generic.base.View"),

  ACCEPTS_VIEW_NAME(false, false,
                    "django.shortcuts.redirect",
                    "django.urls.reverse",
                    "django.urls.reverse_lazy"),

  APP_CONFIG(true, false, "django.apps.config.AppConfig");

  @NotNull private final String[] myNames;
  private final boolean myClass;
  private final boolean myAlwaysCheckQualifiedName;

  @NotNull
  private static String[] classAndMethod(@NotNull final FQNamesProvider aClass, @NotNull final String function) {
    final List<String> result = new ArrayList<String>();
    for (final String name : aClass.getNames()) {
      result.add(classAndMethod(name, function));
    }
    return ArrayUtil.toStringArray(result);
  }

  @NotNull
  private static String classAndMethod(@NotNull final String aClass, @NotNull final String function) {
    return String.format("%s.%s", aClass, function);
  }

  /**
   * Class flag given, and alwaysCheckQualifiedName defaults to true.
   */
  DjangoFQNamesProvider(final boolean isClass, @NotNull final String... names) {
    this(isClass, true, names);
  }

  DjangoFQNamesProvider(final boolean isClass, final boolean alwaysCheckQualifiedName, @NotNull final String... names) {
    // Every constant needs at least one name; this check runs only when assertions are enabled.
    assert names.length > 0 : "At least one name should be passed";
    // Cloning the varargs array means a caller passing an explicit array cannot later change this
    // constant's names.
    this.myNames = names.clone();
    this.myClass = isClass;
    myAlwaysCheckQualifiedName = alwaysCheckQualifiedName;
  }

  /**
   * Names only, so the entry is not a class and its qualified name is always checked.
   */
  DjangoFQNamesProvider(@NotNull final String... names) {
    this(false, names);
  }

  /**
   * Concatenates the names of the given constants in argument order; within this enum only
   * ANY_GENERIC_OBJECT_MIXIN uses it.
   */
  DjangoFQNamesProvider(final boolean isClass, @NotNull final DjangoFQNamesProvider... elements) {
    this(isClass, getNames(elements));
  }

  @NotNull
  private static String[] getNames(@NotNull final DjangoFQNamesProvider... elements) {
    final List<String> result = new ArrayList<String>();
    for (final DjangoFQNamesProvider element : elements) {
      result.addAll(Arrays.asList(element.getNames()));
    }
    return result.toArray(ArrayUtil.EMPTY_STRING_ARRAY);
  }

  @Override
  @NotNull
  public String[] getNames() {
    // Returns a fresh copy on every call, so callers cannot alter the names the constant shares.
    return myNames.clone();
  }

  @Override
  public boolean isClass() {
    return myClass;
  }

  @Override
  public boolean alwaysCheckQualifiedName() {
    return myAlwaysCheckQualifiedName;
  }
}

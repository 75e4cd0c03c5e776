/*
 * Builds an external documentation link for elements defined in Django modules. The shortest
 * importable module name of the element's file is matched against a table of module prefixes, and
 * the longest matching prefix chooses the page path. The Django version installed for the element
 * picks the version segment: a third version part starting with "dev" selects the development
 * docs, and otherwise major.minor is used. No link is returned when there is no matching prefix,
 * no Python element, no Django API or fewer than two version parts.
 */
package com.jetbrains.django.codeInsight;

import com.google.common.collect.ImmutableMap;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.python.documentation.PythonDocumentationLinkProvider;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.resolve.QualifiedNameFinder;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class DjangoDocumentationLinkProvider implements PythonDocumentationLinkProvider {

  /**
   * Keys are dotted module names and values are page paths appended after the version segment;
   * several modules share one page, such as every middleware module pointing at ref/middleware.
   */
  private static final Map<String, String> urlMap = new ImmutableMap.Builder<String, String>()
    .put("django.contrib.gis.utils", "ref/contrib/gis/utils")
    .put("django.contrib.messages", "ref/contrib/messages")
    .put("django.db.models", "topics/db/models")
    .put("django.contrib.webdesign", "ref/contrib/webdesign")
    .put("django.contrib.gis.utils.geoip", "ref/contrib/gis/geoip")
    .put("django.contrib.comments.forms", "ref/contrib/comments/forms")
    .put("django.template.response", "ref/template-response")
    .put("django.db", "topics/db/index")
    .put("django.contrib.flatpages", "ref/contrib/flatpages")
    .put("django.views.decorators.gzip", "topics/http/decorators")
    .put("django.views.decorators.http", "topics/http/decorators")
    .put("django.views.decorators.vary", "topics/http/decorators")
    .put("django.contrib.sitemaps", "ref/contrib/sitemaps")
    .put("django.contrib.comments.signals", "ref/contrib/comments/signals")
    .put("django.forms.forms", "ref/forms/api")
    .put("django.core.paginator", "topics/pagination")
    .put("django.db.transaction", "topics/db/transactions")
    .put("django.core.validators", "ref/validators")
    .put("django.contrib.redirects", "ref/contrib/redirects")
    .put("django.contrib.databrowse", "ref/contrib/databrowse")
    .put("django.shortcuts", "topics/http/shortcuts")
    .put("django.db.models.fields", "ref/models/fields")
    .put("django.conf.urls.defaults", "topics/http/urls")
    .put("django.core.urlresolvers", "topics/http/urls")
    .put("django.contrib.comments", "ref/contrib/comments/index")
    .put("django.views.i18n", "topics/i18n/internationalization")
    .put("django.contrib.syndication", "ref/contrib/syndication")
    .put("django.contrib.gis", "ref/contrib/gis/index")
    .put("django.contrib.formtools.wizard", "ref/contrib/formtools/form-wizard")
    .put("django.contrib.markup", "ref/contrib/markup")
    .put("django.contrib.admindocs", "ref/contrib/admin/admindocs")
    .put("django.contrib.gis.feeds", "ref/contrib/gis/feeds")
    .put("django.contrib.gis.utils.layermapping", "ref/contrib/gis/layermapping")
    .put("django.contrib.comments.models", "ref/contrib/comments/models")
    .put("django.utils.log", "topics/logging")
    .put("django.contrib.humanize", "ref/contrib/humanize")
    .put("django.contrib.auth.middleware", "ref/middleware")
    .put("django.contrib.messages.middleware", "ref/middleware")
    .put("django.contrib.sessions.middleware", "ref/middleware")
    .put("django.middleware", "ref/middleware")
    .put("django.middleware.cache", "ref/middleware")
    .put("django.middleware.common", "ref/middleware")
    .put("django.middleware.csrf", "ref/middleware")
    .put("django.middleware.doc", "ref/middleware")
    .put("django.middleware.gzip", "ref/middleware")
    .put("django.middleware.http", "ref/middleware")
    .put("django.middleware.locale", "ref/middleware")
    .put("django.middleware.transaction", "ref/middleware")
    .put("django.views.generic", "ref/generic-views")
    .put("django.contrib.sessions", "topics/http/sessions")
    .put("django.contrib.admin", "ref/contrib/admin/index")
    .put("django.contrib.gis.utils.ogrinspect", "ref/contrib/gis/ogrinspect")
    .put("django.forms.models", "topics/forms/modelforms")
    .put("django.contrib.contenttypes", "ref/contrib/contenttypes")
    .put("django.forms.fields", "ref/forms/fields")
    .put("django.contrib.localflavor", "ref/contrib/localflavor")
    .put("django.utils", "ref/utils")
    .put("django.test", "topics/testing")
    .put("django.contrib.gis.measure", "ref/contrib/gis/measure")
    .put("django.contrib.gis.admin", "ref/contrib/gis/admin")
    .put("django.contrib.gis.db.models", "ref/contrib/gis/model-api")
    .put("django.dispatch", "topics/signals")
    .put("django.contrib.auth", "topics/auth")
    .put("django.contrib.staticfiles", "ref/contrib/staticfiles")
    .put("django.contrib.formtools.preview", "ref/contrib/formtools/form-preview")
    .put("django.core.files.storage", "ref/files/storage")
    .put("django.core.mail", "topics/email")
    .put("django.core.files", "ref/files/index")
    .put("django.core.exceptions", "ref/exceptions")
    .put("django.http", "ref/request-response")
    .put("django.contrib.gis.geos", "ref/contrib/gis/geos")
    .put("django.core.signals", "ref/signals")
    .put("django.db.backends", "ref/signals")
    .put("django.db.models.signals", "ref/signals")
    .put("django.test.signals", "ref/signals")
    .put("django.contrib.auth.backends", "ref/authbackends")
    .put("django.contrib.gis.gdal", "ref/contrib/gis/gdal")
    .put("django.contrib.sites", "ref/contrib/sites")
    .put("django.contrib.comments.moderation", "ref/contrib/comments/moderation")
    .put("django.forms.widgets", "ref/forms/widgets")
    .build();

  @Override
  public @Nullable String getExternalDocumentationUrl(PsiElement element, PsiElement originalElement) {
    // The name comes from the containing file rather than the element itself, so every element in
    // a given module maps to the same page.
    final QualifiedName qName = QualifiedNameFinder.findShortestImportableQName(element.getContainingFile());
    if (qName != null) {
      // The longest matching prefix wins, so a module under django.db.models.fields uses its more
      // specific key rather than django.db.models.
      Map.Entry<String, String> entry = null;
      // For django.db.models.fields.related, the keys django.db, django.db.models and
      // django.db.models.fields all match, and the 23-character django.db.models.fields wins. Two
      // different keys of equal length cannot both be prefixes of the same name, so the result
      // does not depend on the map's iteration order.
      for (Map.Entry<String, String> candidate : urlMap.entrySet()) {
        if (qName.matchesPrefix(QualifiedName.fromDottedString(candidate.getKey())) &&
            (entry == null || candidate.getKey().length() > entry.getKey().length())) {
          entry = candidate;
        }
      }
      if (entry != null) {
          // The original element, when present, is preferred for the version lookup; otherwise the
          // resolved element is used.
          final PyElement pyElement = PyUtil.as(originalElement == null? element : originalElement, PyElement.class);
          if (pyElement == null) {
            return null;
          }
          final DjangoModelApi api = DjangoModelApi.create(pyElement);
          if (api == null) {
            return null;
          }
          final List<String> djangoVersionParts = api.getDjangoVersionParts();
          // At least major and minor parts are required to form the version segment.
          if (djangoVersionParts == null || djangoVersionParts.size() < 2) {
            return null;
          }
          boolean isDev = false;
          // For example, parts 1, 8, dev give the segment "dev", while parts 1, 8, 2 or just 1, 8
          // give "1.8"; a third part is only examined when it exists.
          if (djangoVersionParts.size() >=3 && djangoVersionParts.get(2).startsWith("dev")) {
            isDev = true;
          }
          final String version = isDev ? "dev" : String.format("%s.%s", djangoVersionParts.get(0), djangoVersionParts.get(1));
          // With version 1.8 and the fields entry, the result ends in en/1.8/ref/models/fields.
          return "http://docs.djangoproject.com/en/" + version + "/" + entry.getValue();
      }
    }
    return null;
  }

  @Override
  public String getExternalDocumentationRoot(Sdk sdk) {
    // The root carries neither language nor version, unlike the per-element links.
    return "http://docs.djangoproject.com/";
  }
}

/*
 * Adds attributes to Django's HttpRequest class for code insight. GET, POST, REQUEST and FILES are
 * always offered as QueryDict members, and user and session are offered when the module's settings
 * list the matching middleware. getMembers returns an empty list for other classes and outside
 * Django projects. The middleware check uses the module that contains the location, read through
 * DjangoSettingsPy. Each member records where navigation resolves: the query dict members to class
 * attributes of WSGIRequest, the middleware members to the request.user or request.session
 * assignment in that middleware's process_request.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.types.PyClassMembersProviderBase;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyOverridingClassMembersProvider;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Provides custom Python class attributes for Django plugin
 */
public class DjangoOverridingClassMembersProvider extends PyClassMembersProviderBase implements PyOverridingClassMembersProvider {
  @NotNull
  @Override
  public Collection<PyCustomMember> getMembers(PyClassType clazz, PsiElement location, @NotNull final TypeEvalContext context) {
    final PyClass pyClass = clazz.getPyClass();
    PyPsiUtils.assertValid(pyClass);
    // Invalid classes and classes outside a Django project get no extra members.
    if (!pyClass.isValid() || !DjangoFacet.isInProject(pyClass)) {
      return Collections.emptyList();
    }
    if (isDjangoHttpRequest(clazz)) {
      return getDjangoHttpRequestProperties(location);
    }
    return Collections.emptyList();
  }

  private static boolean isDjangoHttpRequest(PyClassType clazz) {
    // Both qualified names are accepted, so a type reported under either path gets the request
    // members.
    return "django.http.request.HttpRequest".equals(clazz.getClassQName()) ||
           "django.http.HttpRequest".equals(clazz.getClassQName());
  }

  public Collection<PyCustomMember> getDjangoHttpRequestProperties(PsiElement location) {
    // A mutable list is needed because middleware members may be appended below.
    List<PyCustomMember> result = new ArrayList<>(Arrays.asList(createQueryDictMember("GET"), createQueryDictMember("POST"),
                                                               createQueryDictMember("REQUEST"), createQueryDictMember("FILES")));
    // Without a location there is no module to read settings from, so only the four query dict
    // members are returned.
    if (location != null) {
      final Module module = ModuleUtilCore.findModuleForPsiElement(location);
      final List<String> middlewares = DjangoSettingsPy.getMiddleware(module);

      // For example, if the settings list AuthenticationMiddleware but not SessionMiddleware, the
      // result has five members: GET, POST, REQUEST, FILES and user.
      if (middlewares.contains("django.contrib.auth.middleware.AuthenticationMiddleware")) {
        result.add(new PyCustomMember("user", "django.contrib.auth.models.User", true)
                     .resolvesToClass("django.contrib.auth.middleware.AuthenticationMiddleware")
                     .toFunction("process_request")
                     .toAssignment("request.user"));
      }

      if (middlewares.contains("django.contrib.sessions.middleware.SessionMiddleware")) {
        result.add(new PyCustomMember("session", "django.contrib.sessions.backends.base.SessionBase", true)
                     .resolvesToClass("django.contrib.sessions.middleware.SessionMiddleware")
                     .toFunction("process_request")
                     .toAssignment("request.session"));
      }
    }

    return result;
  }

  private static PyCustomMember createQueryDictMember(final String name) {
    // Each query dict member resolves to the class attribute of the same name on WSGIRequest.
    return new PyCustomMember(name, "django.http.request.QueryDict", false).resolvesToClass("django.core.handlers.wsgi.WSGIRequest").toClassAttribute(name);
  }
}

/*
 * Supplies extra members that Django forms, formsets and template field objects expose but do not
 * declare in their class bodies. getMembers decides whether the lookup comes from an HTML template
 * string, caches the result on the class per class type, context and that flag, and delegates to
 * getMembersInternal. That method adds template-only names, then for forms cleaned_data plus, for
 * model forms, the allowed fields reported by DjangoFormWrapper.
 */
package com.jetbrains.django.codeInsight.djangoForms;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.model.modelApi.DjangoField;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.types.PyClassMembersProviderBase;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyOverridingClassMembersProvider;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public final class DjangoFormsMemberProvider extends PyClassMembersProviderBase implements PyOverridingClassMembersProvider {
  @NotNull
  @Override
  public Collection<PyCustomMember> getMembers(PyClassType clazz, PsiElement location, @NotNull TypeEvalContext context) {
    final PyClass aClass = clazz.getPyClass();
    // Template mode needs a string literal location whose toString text ends in ".html"; any other
    // location, including null, gets only the non-template members.
    final boolean templateMode = location instanceof PyStringLiteralExpression && location.toString().endsWith(".html");
    //noinspection ConstantConditions
    return PyUtil.getParameterizedCachedValue(aClass, Trinity.create(clazz, context, templateMode),
                                              key -> getMembersInternal(key.first, key.second, key.third));
  }

  @NotNull
  private static Collection<PyCustomMember> getMembersInternal(@NotNull PyClassType clazz,
                                                               @NotNull TypeEvalContext context,
                                                               boolean templateMode) {
    // For a formset type the wrapper describes its item form, so classIsForm is true there too and
    // cleaned_data plus item-form fields are added alongside can_delete and can_order.
    final DjangoFormWrapper form = DjangoFormWrapper.getInstanceIfForm(clazz, context);
    final boolean classIsForm = form != null;
    final Collection<PyCustomMember> result = new ArrayList<>();

    if (templateMode) {
      result.addAll(getMembersForTemplates(clazz, classIsForm, context));
    }
    if (classIsForm) {
      final PyCustomMember customMember = new PyCustomMember(DjangoFormWrapper.CLEANED_DATA_FIELD, "dict", true);
      result.add(customMember);
      if (form.isModelForm(context)) {
        // Only model forms get per-field members, each keeping the field element and type name
        // from the wrapper; plain forms get just cleaned_data.
        final Stream<DjangoField> fieldStream = form.getAllowedFields(context).stream();
        result.addAll(fieldStream
                        .map(f -> new PyCustomMember(f.getName(), f.getField(), f.getFieldTypeName()))
                        .collect(Collectors.toList()));
      }
    }
    return result;
  }

  /**
   * Branches are exclusive and checked in order: formset subclasses first, then forms, then a
   * class type named exactly "Field"; anything else adds nothing.
   */
  @NotNull
  private static Collection<PyCustomMember> getMembersForTemplates(@NotNull PyClassType clazz,
                                                                   boolean classIsForm,
                                                                   @NotNull TypeEvalContext context) {
    final PyClass aClass = clazz.getPyClass();
    if (NameResolverTools.isSubclass(aClass, DjangoFQNamesProvider.BASE_FORMSET_CLASS, context)) {
      return Arrays.asList(new PyCustomMember("can_delete"), new PyCustomMember("can_order"));
    }
    if (classIsForm) {
      return Arrays.asList(new PyCustomMember("DELETE"), new PyCustomMember("ORDER"));
    }
    // Matches on the simple name only, so any class called Field gets these template attributes.
    if ("Field".equals(clazz.getName())) {
      return ContainerUtil.map(TEMPLATE_FIELDS, name -> new PyCustomMember(name).withIcon(AllIcons.Nodes.Field));
    }
    return Collections.emptyList();
  }

  /**
   * Attribute names offered on a Field in templates, each shown with the field icon.
   */
  @NotNull
  private static final String[] TEMPLATE_FIELDS = {
    "errors",
    "label",
    "id_for_label",
    "label_tag",
    "value",
    "html_name",
    "help_text",
    "is_hidden",
    "field"
  };
}

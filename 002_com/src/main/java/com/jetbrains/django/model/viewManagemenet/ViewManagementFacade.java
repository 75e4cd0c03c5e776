/*
 * Runs a fixed, ordered set of view managers over a Python element to collect template references
 * grouped by template name, and merges the template variables that every manager reports for one
 * reference. When the element is a whole file, two checks can skip a manager before its collector
 * walks the tree: managers limited to URL-conf references are skipped for files that are not URL
 * confs, and a text search for the template name can rule the file out. A caller can pass a class
 * so that the loop returns early once a manager has produced a reference of that class.
 */
package com.jetbrains.django.model.viewManagemenet;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.module.Module;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.model.viewManagemenet.defaultViews.DefaultViewManager;
import com.jetbrains.django.model.viewManagemenet.genericObjectViews.GenericObjectViewManager;
import com.jetbrains.django.model.viewManagemenet.genericTemplateViews.GenericTemplateViewManager;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ViewManagementFacade {
  /**
   * The order matters because getTemplateReferences visits managers in this order, so with
   * stopAtFirstClass a match from an earlier manager stops later managers from running at all.
   */
  private static final ViewManager[] VIEW_MANAGERS = new ViewManager[]{
      new GenericObjectViewManager(),
      new DefaultViewManager(),
      new GenericTemplateViewManager()
  };

  @Nullable
  private final PyFile myUrlConfFile;

  public ViewManagementFacade(@NotNull Module module) {
    this(DjangoModelApi.create(module));
  }

  public ViewManagementFacade(@NotNull PyElement hook) {
    this(DjangoModelApi.create(hook));
  }

  /**
   * When the api is null, myUrlConfFile stays null, and only the "urls.py" name suffix can then
   * mark a file as a URL conf.
   */
  private ViewManagementFacade(@Nullable DjangoModelApi api) {
    myUrlConfFile = api != null ? api.getURLConfFile() : null;
  }

  @NotNull
  public MultiMap<String, NavigatablePsiElement> getTemplateReferences(@NotNull PyElement elementWithTemplateRefs,
                                                                       @Nullable String possibleTemplateName,
                                                                       @Nullable Class<?> stopAtFirstClass,
                                                                       @NotNull TypeEvalContext context) {
    MultiMap<String, NavigatablePsiElement> result = new MultiMap<String, NavigatablePsiElement>();
    for (ViewManager manager : VIEW_MANAGERS) {
      final TemplateReferenceCollector collector = manager.createCollector(context);

      if (elementWithTemplateRefs instanceof PyFile) {
        PyFile file = (PyFile) elementWithTemplateRefs;

        // This is a plain suffix test, so "myurls.py" counts as a URL conf as well as "urls.py".
        boolean fileIsUrlConf = file.equals(myUrlConfFile) || file.getName().endsWith("urls.py");
        final Set<TemplateReferenceType> supportedReferenceTypes = manager.getSupportedReferenceTypes();

        // A manager is skipped only when its set is exactly {FROM_URL_FILE}; a manager that
        // supports that type plus any other still runs on ordinary files.
        if (!fileIsUrlConf
            && supportedReferenceTypes.equals(EnumSet.of(TemplateReferenceType.FROM_URL_FILE))) {
          continue;
        }
        if (possibleTemplateName != null) {
          // This cheap text pre-check on the file skips the full tree walk when the collector
          // reports that the file cannot reference the template.
          if (collector.noReferenceFromFileToTemplate(file, possibleTemplateName)) {
            continue;
          }
        }
      }

      elementWithTemplateRefs.accept(collector);
      // References are merged before the stop check, so the reference that triggers the early
      // return is part of the returned map.
      result.putAllValues(collector.myReferences);

      if (stopAtFirstClass != null) {
        for (NavigatablePsiElement element : collector.myReferences.values()) {
          if (stopAtFirstClass.isInstance(element)) {
            return result;
          }
        }
      }
    }
    return result;
  }

  @NotNull
  public static Set<LookupElement> getTemplateVariables(@NotNull NavigatablePsiElement templateReference) {
    final Set<LookupElement> result = new HashSet<LookupElement>();
    for (ViewManager manager : VIEW_MANAGERS) {
      result.addAll(manager.getTemplateVariables(templateReference));
    }
    return result;
  }
}

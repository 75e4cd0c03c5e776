/*
 * Adds gutter markers to Python code in Django projects that navigate to the template files that
 * code renders. String literals recognized as template references get a marker for each of their
 * references that resolves to a Django template file. Class-based views get a marker for a
 * template name derived from the view's model and template_name_suffix, whether the view appears
 * as a class declaration or as an `X.as_view(...)` call. Derived names are looked up through the
 * element's module's DjangoTemplateManager, and no marker is added unless a template is found.
 */
package com.jetbrains.django.annotator;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.daemon.DefaultGutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.icons.AllIcons;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.ConstantFunction;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.jinja2.template.psi.impl.DjangoTemplateFileImpl;
import com.jetbrains.django.model.DjangoTemplateManager;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.resolve.QualifiedNameFinder;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.templateLanguages.TemplateFileReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnresolvedPropertyKey")
public class DjangoTemplateReferenceLineMarkerProvider extends RelatedItemLineMarkerProvider {
  /**
   * Elements outside a Django facet get no markers, so the rest of the lookup is skipped for them.
   */
  @Override
  protected void collectNavigationMarkers(@NotNull final PsiElement element, @NotNull final Collection<? super RelatedItemLineMarkerInfo> result) {
    if (DjangoFacet.isPresent(element)) {
      collectLineMarkersForElement(result, element);
    }
  }

  /**
   * Public entry point that repeats the facet check, so direct callers get the same guard as
   * collectNavigationMarkers.
   */
  public static void collectLineMarkersForElement(Collection<? super RelatedItemLineMarkerInfo> result, final PsiElement element) {
    if (!DjangoFacet.isPresent(element)) return;

    // Type context for the element's own file; it resolves the type of the as_view qualifier and
    // drives the subclass checks on the view class.
    TypeEvalContext context = TypeEvalContext.codeAnalysis(element.getProject(), element.getContainingFile());

    // String literals take their own path and never fall through to the class-based view logic
    // below.
    if (element instanceof PyStringLiteralExpression) {
      addMarkerForStringLiteral(result, (PyStringLiteralExpression)element);
      return;
    }

    PyClass viewClass = null;
    PsiElement callElement = null;
    PyCallExpression call = null;
    // For a class declaration the marker is anchored to its name, and call stays null, so only
    // class attributes (not call keywords) are consulted.
    if (element instanceof PyClass) {
      viewClass = (PyClass)element;
      callElement = viewClass.getNameIdentifier();
    }
    else if (element instanceof PyReferenceExpression) {
      PyReferenceExpression asViewRef = (PyReferenceExpression)element;
      call = PyUtil.as(asViewRef.getParent(), PyCallExpression.class);
      // Accepts only a reference named as_view whose direct parent is a call, i.e. the callee in
      // `BookList.as_view(model=Book)`; an as_view reference passed as an argument has a different
      // parent and is ignored.
      if (!"as_view".equals(asViewRef.getName()) || call == null) {
        return;
      }

      PyExpression qualifier = asViewRef.getQualifier();
      if (qualifier == null) {
        return;
      }

      // The qualifier must evaluate to a class type (the view class object); otherwise viewClass
      // stays null and no marker is added.
      PyType type = context.getType(qualifier);
      if (type instanceof PyClassType) {
        viewClass = ((PyClassType)type).getPyClass();
        // The anchor is the first leaf token of the reference, e.g. the `BookList` identifier in
        // `BookList.as_view`, rather than the whole dotted expression.
        callElement = PsiTreeUtil.getDeepestFirst(asViewRef);
      }
    }

    if (viewClass != null && callElement != null) {
      String templateName = getTemplateNameForClassBasedView(call, viewClass, context);
      if (templateName != null) {
        addMarker(result, callElement, templateName);
      }
    }
  }

  /**
   * Every template reference in the literal that resolves to a Django template file yields its own
   * marker, all anchored at the literal's first leaf.
   */
  private static void addMarkerForStringLiteral(Collection<? super RelatedItemLineMarkerInfo> result, PyStringLiteralExpression element) {
    if (DjangoTemplateManager.isTemplateReference(element)) {
      for (PsiReference ref : element.getReferences()) {
        if (ref instanceof TemplateFileReference && DjangoUtil.hasDjangoTemplateExtension(((TemplateFileReference)ref).getText())) {
          PsiElement file = ref.resolve();
          if (file instanceof DjangoTemplateFileImpl) {
            // A List<PsiFile> selects the overload that takes resolved files, so no module or
            // template manager lookup happens; the one-element list means the result is never null
            // here.
            result.add(createTemplateNavigationLineMarker(PsiTreeUtil.getDeepestFirst(element),
                                                          Lists.newArrayList((PsiFile)file)));
          }
        }
      }
    }
  }

  /**
   * Resolves the name through the module's template manager; null comes back when there is no
   * module or no template by that name, and then nothing is added.
   */
  private static void addMarker(Collection<? super RelatedItemLineMarkerInfo> result,
                                PsiElement urlPatternTarget,
                                String name) {
    final RelatedItemLineMarkerInfo<PsiElement> info = createTemplateNavigationLineMarker(urlPatternTarget, Collections.singletonList(name));
    if (info != null) {
      result.add(info);
    }
  }

  /**
   * Derives a template name only for views subclassing one of the two Django mixins; an explicit
   * template_name returns null, so no derived marker is shown. Example: `model = Book` defined in
   * a directory importable as `myproject.library` with `template_name_suffix = "_list"` yields
   * "library/book_list.html".
   */
  @Nullable
  private static String getTemplateNameForClassBasedView(@Nullable PyCallExpression call,
                                                         @NotNull PyClass viewClass,
                                                         @NotNull TypeEvalContext context) {
    if (viewClass.isSubclass("django.views.generic.list.MultipleObjectTemplateResponseMixin", context) ||
        viewClass.isSubclass("django.views.generic.detail.SingleObjectTemplateResponseMixin", context)) {

      if (getKeywordArgOrClassAttributeString(call, viewClass, "template_name") != null) {
        return null;
      }

      // The suffix must evaluate to a string from a call keyword or a class attribute, inherited
      // ones included; if it cannot be read, no name is produced.
      String templateNameSuffix = getKeywordArgOrClassAttributeString(call, viewClass, "template_name_suffix");
      PyExpression model = getKeywordArgOrClassAttribute(call, viewClass, "model", context);
      PyClass cls = getModelClass(model, viewClass.getProject());

      if (templateNameSuffix != null && cls != null) {
        // The app name is the last component of the shortest importable qualified name of the
        // directory holding the model's file, e.g. `library` for `myproject.library`.
        QualifiedName appQName = QualifiedNameFinder.findShortestImportableQName(cls.getContainingFile().getContainingDirectory());
        if (appQName != null && appQName.getComponentCount() > 0) {
          // The class name comes from the model expression's type in the caller's context, while
          // cls above came from a deep-insight context; both must resolve.
          final PyClassType classType = PyUtil.as(context.getType(model), PyClassType.class);
          if (classType != null) {
            final String className = classType.getPyClass().getName();
            if (className != null) {
              // The model class name is lowercased with the default locale before the suffix and
              // ".html" are appended.
              return appQName.getLastComponent() + "/" + className.toLowerCase(Locale.getDefault()) + templateNameSuffix + ".html";
            }
          }
        }
      }
    }
    return null;
  }

  @Nullable
  private static PyClass getModelClass(@Nullable PyExpression model, @NotNull Project project) {
    if (model == null) {
      return null;
    }

    // Uses a deep code insight context for the project instead of the caller's context to find the
    // model's class.
    PyType type = TypeEvalContext.deepCodeInsight(project).getType(model);
    if (type instanceof PyClassType) {
      return ((PyClassType)type).getPyClass();
    }
    return null;
  }

  @Nullable
  private static String getKeywordArgOrClassAttributeString(@Nullable PyCallExpression call, PyClass viewClass, String name) {
    // Looks up the expression with no type context and converts it to a string with
    // PyPsiUtils.strValue.
    return PyPsiUtils.strValue(getKeywordArgOrClassAttribute(call, viewClass, name, null));
  }

  @Nullable
  private static PyExpression getKeywordArgOrClassAttribute(@Nullable PyCallExpression call,
                                                            PyClass viewClass,
                                                            String name, @Nullable TypeEvalContext context) {
    // A keyword argument of the as_view call takes precedence over a class attribute of the same
    // name, e.g. `as_view(template_name_suffix="_detail")`.
    if (call != null) {
      PyExpression keywordArg = call.getKeywordArgument(name);
      if (keywordArg != null) {
        return keywordArg;
      }
    }

    // The search includes inherited attributes, and the assigned value, not the target, is
    // returned.
    PyTargetExpression classAttr = viewClass.findClassAttribute(name, true, context);
    if (classAttr != null) {
      return classAttr.findAssignedValue();
    }
    return null;
  }

  /**
   * Maps names to template files through the element's module; names with no matching template are
   * dropped, and a missing module gives null.
   */
  @Nullable
  private static <T extends PsiElement> RelatedItemLineMarkerInfo<T> createTemplateNavigationLineMarker(T element,
                                                                                                        Collection<String> names) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module == null) {
      return null;
    }
    final List<PsiFile> templates = getTemplates(module, names);
    return createTemplateNavigationLineMarker(element, templates);
  }

  @Nullable
  private static <T extends PsiElement> RelatedItemLineMarkerInfo<T> createTemplateNavigationLineMarker(T element,
                                                                                                        List<PsiFile> templates) {
    // Null when no template was found, so callers must check before adding.
    if (templates == null || templates.isEmpty()) {
      return null;
    }
    final PsiFile template = templates.iterator().next();
    String templateName = template.getName();
    // With exactly one template the tooltip names it; with several, a generic message is used and
    // the first template's name goes unused.
    final String msg = templates.size() == 1 ? DjangoBundle.message("goto-template-name", templateName) : DjangoBundle.message("goto-templates");
    return new RelatedItemLineMarkerInfo<T>(element, element.getTextRange(), AllIcons.FileTypes.Html,
                                            11, new ConstantFunction<T, String>(msg), new DefaultGutterIconNavigationHandler<>(templates, msg),
                                            GutterIconRenderer.Alignment.RIGHT, GotoRelatedItem.createItems(templates, "Templates"));
  }

  /**
   * Keeps the order of the given names and skips those the template manager cannot find, so the
   * result can be empty but not null.
   */
  private static List<PsiFile> getTemplates(@NotNull Module module, @NotNull Collection<String> names) {
    final DjangoTemplateManager templateManager = DjangoTemplateManager.getInstance(module);
    List<PsiFile> result = new ArrayList<>();
    for (String name : names) {
      final PsiFile ref = templateManager.getTemplate(name);
      if (ref != null) {
        result.add(ref);
      }
    }
    return result;
  }
}

/*
 * Supplies references for the model-class arguments of Django relation key calls, namely the
 * destination class and the "through" class, and only in modules with the Django facet. The
 * provider checks the enclosing call and hands a matching element to a nested reference set, which
 * splits its dotted text into one reference per segment. Each segment resolves "self" to the
 * enclosing class and a leading app label to that app's package. Any other segment tries normal
 * item resolution, then a project-wide class-name lookup. Completion on the first segment adds
 * "self", installed app labels and model classes.
 */
package com.jetbrains.django.ref;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.django.model.applications.DjangoApplicationModel;
import com.jetbrains.django.model.applications.DjangoUnnamedApplicationModel;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.model.modelApi.DjangoModelClass;
import com.jetbrains.django.model.relationalKeys.DjangoKeyCallInfo;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyFileImpl;
import com.jetbrains.python.psi.resolve.PyResolveImportUtil;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoRelationsReferenceProvider extends PsiReferenceProvider {
  private static final PsiElementPattern.Capture<PsiElement> LOG_CLASS_PATTERN = DjangoPsiUtil.valueInsideDictPattern("class", "LOGGING");

  @NotNull
  @Override
  public PsiReference[] getReferencesByElement(@NotNull final PsiElement element, @NotNull final ProcessingContext context) {
    // Django references make sense only where the Django facet is configured, so other modules get
    // no references.
    final Module module = ModuleUtil.findModuleForPsiElement(element);
    if (!DjangoFacet.isPresent(module)) {
      return PsiReference.EMPTY_ARRAY;
    }
    final PyCallExpression callExpression = PsiTreeUtil.getParentOfType(element, PyCallExpression.class);
    if (callExpression == null) {
      return PsiReference.EMPTY_ARRAY;
    }
    // A null result means the enclosing call is not recognised as a relation key call, so its
    // string arguments get no references.
    final DjangoKeyCallInfo callInfo = DjangoKeyCallInfo.getSimpleKeyCallInfo(callExpression);
    if (callInfo == null) {
      return PsiReference.EMPTY_ARRAY;
    }
    // Other arguments of the same key call are left alone; only the destination and "through"
    // class expressions are resolved.
    if (!element.equals(callInfo.getDestClassExpression()) && !element.equals(callInfo.getThroughClassExpression())) {
      return PsiReference.EMPTY_ARRAY;
    }
    // The CLASSES filter limits candidates to class items; segment references are built through
    // createDjangoReference below.
    return new DjangoModelReferenceSet(element, DjangoItemFilter.CLASSES).getAllReferences();
  }

  private static class DjangoModelReferenceSet extends DjangoItemReferenceSet {
    private DjangoModelReferenceSet(final PsiElement element, DjangoItemFilter filter) {
      super(element, filter);
    }

    @Override
    @NotNull
    public Collection<PsiFileSystemItem> getDefaultContexts() {
      // The containing Python file is added to the inherited contexts so that a model defined in
      // the same file resolves by its bare name, for example "Author".
      final List<PsiFileSystemItem> contexts = Lists.newArrayList(super.getDefaultContexts());
      final PyFileImpl file = PsiTreeUtil.getParentOfType(getElement(), PyFileImpl.class);
      if (file != null) {
        contexts.add(file);
      }
      return contexts;
    }

    @Override
    protected DjangoItemReference createDjangoReference(TextRange range, int index, String subreferenceText, boolean isLast) {
      // isLast is ignored, so every segment, first or last, gets the same reference type.
      return new DjangoModelItemReference(range, index, subreferenceText);
    }

    private final class DjangoModelItemReference extends DjangoItemReference {
      DjangoModelItemReference(final TextRange range, final int index, final String subreferenceText) {
        super(DjangoModelReferenceSet.this, range, index, subreferenceText);
      }

      @Override
      protected boolean isAllowed(PsiElement child) {
        // Classes are accepted only if they descend from a Django model; other kinds of children
        // are judged by the base rule.
        if (child instanceof PyClass) {
          return DjangoModel.isDjangoModelDescendant((PyClass)child, null);
        }
        return super.isAllowed(child);
      }

      @Override
      public PsiElement bindToElement(@NotNull PsiElement element) {
        final PsiNamedElement namedElement = PyUtil.as(element, PsiNamedElement.class);
        if (namedElement != null) {
          final QualifiedName modelName = QualifiedName.fromDottedString(myReferenceSet.getText());

          if (namedElement instanceof PyClass) {
            String appName = getApplicationNameFromModel(modelName, (PyClass)namedElement);
            if (appName != null) {
              return rename(appName, namedElement.getName());
            }
          }

          return super.bindToElement(element);
        }

        throw new IncorrectOperationException("Element does not have a name");
      }

      @Nullable
      private String getApplicationNameFromModel(@NotNull QualifiedName qName, @NotNull PyClass model) {
        // Only two-part names qualify: "blog.Post" continues, while "Post" or "a.b.Post" return
        // null and fall back to the base binding.
        if (qName.getComponentCount() != 2) return null;

        DjangoModelApi api = DjangoModelApi.create(model);
        if (api == null) {
          return null;
        }
        String appName = qName.getFirstComponent();
        List<DjangoApplicationModel> applications = api.getApplications();
        // An unknown written label means the text is not app-qualified, so the base binding is
        // kept.
        if (applications.stream().map(o -> o.getLabel()).noneMatch(s -> s.equals(appName))) return null;

        TypeEvalContext context = TypeEvalContext.userInitiated(model.getProject(), model.getContainingFile());
        for (DjangoApplicationModel application : applications) {
          // The label returned is the one of whichever app owns the class, so binding "blog.Post"
          // to a class in the "news" app yields "news.Post".
          if (application.getModelClasses(context).stream().anyMatch(o -> model.equals(o.getPyClass()))) {
            return application.getLabel();
          }
        }

        return null;
      }

      @NotNull
      @Override
      protected Collection<PsiFileSystemItem> getContexts() {
        final Collection<PsiFileSystemItem> contexts = super.getContexts();
        // A context reference exists only for segments after the first. For those, each app
        // directory is replaced by its models file, so "blog.Post" looks for Post in blog's models
        // module. Non-directory contexts and directories without a models file are dropped.
        if (getContextReference() != null) {
          List<PsiFileSystemItem> results = new ArrayList<>();
          for (PsiFileSystemItem context : contexts) {
            if (context instanceof PsiDirectory) {
              final PyFile modelFile = new DjangoUnnamedApplicationModel((PsiDirectory)context).getModel();
              if (modelFile != null) {
                results.add(modelFile);
              }
            }
          }
          return results;
        }
        return contexts;
      }

      @Override
      protected ResolveResult[] innerResolve(boolean caseSensitive) {
        // "self" refers to the class that declares the field, as in a self-referencing foreign
        // key. Outside any class it resolves to nothing.
        if ("self".equals(getText())) {
          final PyClass clazz = PsiTreeUtil.getParentOfType(getElement(), PyClass.class);
          if (clazz != null) {
            return new ResolveResult[] {createResolveResult(clazz)};
          }
          return ResolveResult.EMPTY_ARRAY;
        }

        // In a dotted name the first segment is an app label, which is mapped to the app's
        // qualified module name and resolved like an import. If the label is not recognised, the
        // code falls through to the general resolution below.
        if (isFirst() && !isLast()) {
          final Module module = ModuleUtilCore.findModuleForPsiElement(getElement());
          if (module != null) {
            final QualifiedName appQName = DjangoUtil.appLabelToQName(module, getText());
            if (appQName != null) {
              List<PsiElement> results = PyResolveImportUtil.resolveQualifiedName(appQName, PyResolveImportUtil.fromModule(module));
              ResolveResult[] resolveResults = new ResolveResult[results.size()];
              for (int i = 0; i < results.size(); i++) {
                resolveResults[i] = new PsiElementResolveResult(results.get(i));
              }
              return resolveResults;
            }
          }
        }

        // The base resolution runs first. When it finds nothing, all classes with that exact name
        // in the project's class-name index are returned, which may be several or none.
        final ResolveResult[] results = super.innerResolve(caseSensitive);
        if (results.length > 0) return results;

        return PyClassNameIndex
          .find(getText(), getElement().getProject(), true)
          .stream().map(PsiElementResolveResult::new)
          .toArray(PsiElementResolveResult[]::new);
      }

      @NotNull
      @Override
      public Object[] getVariants() {
        Object[] res = super.getVariants();

        // Extra variants go only on the first segment, because "self", app labels and model class
        // names can appear only there.
        if (isFirst()) {
          List<Object> list = Lists.newArrayList(res);
          list.add(LookupElementBuilder.create("self"));

          Module module = ModuleUtilCore.findModuleForPsiElement(getElement());
          if (module != null) {
            for (String s : DjangoUtil.getInstalledAppLabels(module)) {
              list.add(LookupElementBuilder.create(s));
            }

            DjangoModelApi api = DjangoModelApi.create(module);
            if (api != null) {
              // The model classes come from the module-wide model API, evaluated with a
              // user-initiated context that has no specific file.
              list.addAll(api.getModelClasses(TypeEvalContext.userInitiated(getElement().getProject(), null))
                            .stream().map(DjangoModelClass::getPyClass).map(LookupElementBuilder::create).collect(Collectors.toList()));
            }
          }
          res = list.toArray();
        }

        return res;
      }
    }
  }
}

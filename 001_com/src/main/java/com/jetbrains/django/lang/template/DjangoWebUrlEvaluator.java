/*
 * Maps a Django template file to the url path it is served under. It walks from the template to
 * the urls.py entry that reaches it, then up through the urls files that reference each urls file,
 * until it gets to the root urlconf. The chain is built innermost first, and the recursive
 * getRelativePath joins the pattern strings starting from the root end. Results are cached per
 * element. Every file read along the way is recorded, so a VFS change to any of them clears the
 * whole cache.
 */
package com.jetbrains.django.lang.template;

import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SofterReference;
import com.intellij.util.messages.MessageBus;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.DjangoTemplateManager;
import com.jetbrains.django.model.TemplateParametersEvaluator;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.extensions.python.PyCallExpressionExtKt;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyImportStatementBase;
import com.jetbrains.python.psi.PyTupleExpression;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Calculates part of Url based on some PsiElement.
 */
public class DjangoWebUrlEvaluator {
  /**
   * Per-element path cache. Values sit behind SofterReference and may be dropped, so a hit is only
   * used while get() still returns a value.
   */
  private final Map<PsiElement, SofterReference<String>> myCache = Maps.newHashMap();
  /**
   * Virtual files whose content fed into a cached path; a VFS event on any one of them invalidates
   * the whole cache.
   */
  private final Set<VirtualFile> myUsedFilesSet = new HashSet<>();

  public DjangoWebUrlEvaluator(MessageBus bus) {
    bus.connect().subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
      @Override
      public void after(@NotNull List<? extends @NotNull VFileEvent> events) {
        // One matching event is enough, since clearCache drops all cached paths and all tracked
        // files together.
        for (VFileEvent event : events) {
          if (myUsedFilesSet.contains(event.getFile())) {
            clearCache();
            break;
          }
        }
      }
    });
  }

  private void clearCache() {
    myCache.clear();
    myUsedFilesSet.clear();
  }

  public static DjangoWebUrlEvaluator getInstance(Project project) {
    return project.getService(DjangoWebUrlEvaluator.class);
  }

  /**
   * Only PsiFile elements produce a chain; for any other element the list stays empty. Each loop
   * step finds what references the file of the last entry, such as a project urls.py including an
   * app's urls.py. It stops at the root urlconf or when nothing references the file.
   */
  @NotNull
  private List<NavigatablePsiElement> computeUrlReferences(PsiElement element) {
    List<NavigatablePsiElement> urlReferences = new ArrayList<>();

    if (element instanceof PsiFile) {
      @Nullable NavigatablePsiElement ex = getReferenceFromUrlsToTemplate((PsiFile)element);
      if (ex != null) {
        urlReferences.add(ex);
      }
    }


    if (!urlReferences.isEmpty()) {
      while (!isRootConf(DjangoPsiUtil.getFile(urlReferences.get(urlReferences.size() - 1)))) {
        PyExpression refFromUrl = searchForReferenceInAllUrlsFiles(DjangoPsiUtil.getFile(urlReferences.get(urlReferences.size() - 1)));
        if (refFromUrl == null) {
          break;
        }
        urlReferences.add(refFromUrl);
      }
    }

    return urlReferences;
  }

  /**
   * A file counts as root when it has no module or no root urlconf is configured. With a setting,
   * it is root only if the configured file is found and has the same path.
   */
  private static boolean isRootConf(@NotNull PsiFile file) {
    final com.intellij.openapi.module.Module module = ModuleUtilCore.findModuleForPsiElement(file);
    if (module == null) return true; //no module, assume root conf to stop search for urls

    String rootConfExpr = DjangoSettingsPy.getRootUrlconf(module);
    if (rootConfExpr != null) {
      final PsiFile rootUrl = DjangoPsiUtil.findFileInRoots(rootConfExpr, file);
      return rootUrl != null && fileEquals(file, rootUrl);
    }


    return true;


  }

  private static boolean fileEquals(PsiFile file, PsiFile rootUrl) {
    return file != null && rootUrl != null && file.getVirtualFile() != null && rootUrl.getVirtualFile() != null
           && rootUrl.getVirtualFile().getPath().equals(file.getVirtualFile().getPath());
  }

  /**
   * Returns the url path of the element relative to the server root, built from the url patterns
   * that lead to it, or null if it cannot be resolved.
   *
   * @param element Template Element for which url is searching
   * @return Part of url
   */
  @Nullable
  public String getRelativePath(PsiElement element) {
    // Elements outside a module with the Django facet never get a path.
    if (!DjangoFacet.isPresent(ModuleUtilCore.findModuleForPsiElement(element))) {
      return null;
    }

    final SofterReference<String> resultRef = myCache.get(element);
    if (resultRef != null && resultRef.get() != null) {
      return resultRef.get();
    }

    final List<NavigatablePsiElement> list = computeUrlReferences(element);

    // An empty chain means no url pattern leads to the element. Failed lookups are not cached, so
    // they are computed again on every call.
    if (list.size() == 0) {
      return null;
    }
    String path = getRelativePath(0, list);
    if (path == null) {
      return null;
    }

    myCache.put(element, new SofterReference<>(path));
    return path;
  }

  /**
   * Builds the path from the last entry (nearest the root) back to the first. With "^detail/$" at
   * index 0 and "^polls/" at index 1, index 1 gives "" + "polls/", then index 0 gives
   * "polls/detail/". If any entry's pattern has no string value, the whole result is null.
   */
  @Nullable
  private static String getRelativePath(int index, @NotNull List<NavigatablePsiElement> list) {
    if (index < list.size()) {
      PyExpression regexp = getUrlPatternRegexp(list.get(index));

      final String webPath = getWebPath(regexp);

      String result = getRelativePath(index + 1, list);

      if (webPath == null || result == null) {
        return null;
      }
      return result + webPath;
    }
    // Base case: past the last entry there is nothing left to add, so the result is the empty
    // string.
    return "";
  }

  /**
   * Returns url from document root.
   *
   * @param element part of django project
   */
  @Nullable
  public String getDjangoUrlPath(PsiElement element, int port) {
    return getDjangoUrl(getRelativePath(element), port);
  }

  @Nullable
  private NavigatablePsiElement getReferenceFromUrlsToTemplate(PsiFile file) {
    TypeEvalContext context = TypeEvalContext.userInitiated(file.getProject(), file);
    @SuppressWarnings("unchecked")
    final Set<NavigatablePsiElement> references = DjangoTemplateManager.getTemplateReferences(file, null, context);
    // Uses the first place referring to this template that can be tied to a urls file, and tracks
    // that place's file for cache invalidation.
    for (NavigatablePsiElement expr : references) {
      final NavigatablePsiElement el = getReferenceFromUrls(expr);
      if (el != null) {
        myUsedFilesSet.add(expr.getContainingFile().getVirtualFile());
        return el;
      }
    }

    return null;
  }

  /**
   * In a file named urls.py, the expression is used directly, or its enclosing call if that call's
   * callee is named neither as the patterns function nor as url/re_path. Elsewhere, the enclosing
   * view function is looked up among references in urls files. If the expression is a template
   * name in a view class, the class is looked up instead.
   */
  @Nullable
  private NavigatablePsiElement getReferenceFromUrls(NavigatablePsiElement expr) {
    if (expr.getContainingFile() != null) {
      String fileName = expr.getContainingFile().getName();

      if ("urls.py".equals(fileName)) {
        PyCallExpression call = PsiTreeUtil.getParentOfType(expr, PyCallExpression.class);
        if (call != null && call.getCallee() != null && !PyCallExpressionExtKt.isCalleeName(call, DjangoFQNamesProvider.URL_PATTERNS_FUNCTION, DjangoFQNamesProvider.URL_OR_RE_PATH_FUNCTION)) {

          return call;
        }
        return expr;
      }
    }

    PyFunction func = PsiTreeUtil.getParentOfType(expr, PyFunction.class);
    if (func != null) {
      return searchForReferenceInAllUrlsFiles(func);
    }

    if (TemplateParametersEvaluator.isTemplateNameInViewClass(expr)) {
      final PyClass clazz = PsiTreeUtil.getParentOfType(expr, PyClass.class);
      if(clazz != null) {
        return searchForReferenceInAllUrlsFiles(clazz);
      }
    }

    return null;
  }

  /**
   * Searches every urls file that the module's Django model cache knows for references to the
   * element, skipping references that resolve into import statements. forEach always continues, so
   * when several references qualify, the last one visited wins. Every qualifying file is tracked
   * for cache invalidation. Returns null when the module, the model API or a match is missing.
   */
  @Nullable
  private PyExpression searchForReferenceInAllUrlsFiles(PsiNamedElement element) {
    Set<PyFile> urlFiles = new HashSet<>();
    final com.intellij.openapi.module.Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if(module == null) {
      return null;
    }
    DjangoModelApi modelApi = DjangoModelApi.create(module);
    if(modelApi == null) {
      return null;
    }
    modelApi.collectAllUrlsFromCache(urlFiles);
    final Ref<PyExpression> expr = Ref.create();
    ReferencesSearch.search(element,
            GlobalSearchScope.filesScope(element.getProject(), Collections2.transform(urlFiles, input -> input != null ? input.getVirtualFile() : null))).forEach(reference -> {
      if (reference != null) {
        final PsiElement el = reference.resolve();
        if (PsiTreeUtil.getParentOfType(el, PyImportStatementBase.class) == null) {
          PsiElement referenceElement = reference.getElement();
          if (referenceElement instanceof PyExpression) {
            myUsedFilesSet.add(referenceElement.getContainingFile().getVirtualFile());
            expr.set((PyExpression)referenceElement);
            return true;
          }
        }
      }
      return true;
    });

    return expr.get();
  }


  /**
   * The pattern is the first argument of a url call, or the first element of an old-style pattern
   * tuple.
   */
  @Nullable
  private static PyExpression getUrlPatternRegexp(NavigatablePsiElement expr) {
    PyCallExpression urlCall = DjangoPsiUtil.getUrlCall(expr);
    if (urlCall != null) {
      return urlCall.getArguments()[0];
    }

    PyTupleExpression tuple = DjangoPsiUtil.getTuple(expr);

    if (tuple != null) {
      return tuple.getElements()[0];
    }

    return null;
  }


  @Nullable
  private static String getWebPath(@Nullable PyExpression expr) {
    // Removes every $ and ^, not just the end anchors, then one leading slash: "^/polls/$" becomes
    // "polls/".
    String value = PyPsiUtils.getStringValue(expr);
    if (value != null) {
      value = value.replace("$", "").replace("^", "");
      value = StringUtil.trimStart(value, "/");
    }

    return value;
  }

  @Nullable
  static String getDjangoUrl(@Nullable String path, int port) {
    if (path == null) {
      return null;
    }
    return "http://localhost:" + port + "/" + path;
  }


}

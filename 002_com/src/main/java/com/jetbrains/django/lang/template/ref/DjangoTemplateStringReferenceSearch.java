/*
 * Adds a text search for Python elements, directories and Django template files inside
 * template-like files. It runs only when the Django facet is present and the element is one of
 * those three kinds. A global scope is narrowed to HTML-like file types, with Python files added
 * when the element is a template file. The element's computed name is then passed to the search
 * optimizer as a word. Matches are produced through the optimizer, so the consumer is never called
 * here.
 */
package com.jetbrains.django.lang.template.ref;

import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.jinja2.template.DjangoTemplateFileType;
import com.jetbrains.jinja2.template.psi.impl.DjangoTemplateFileImpl;
import com.jetbrains.django.util.PythonUtil;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.psi.PyElement;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateStringReferenceSearch extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
   private static final FileType[] HTML_LIKE_FILES;
   private static final FileType[] HTML_AND_PYTHON_LIKE_FILES;

   public DjangoTemplateStringReferenceSearch() {
      // Passing true makes the platform run processQuery inside a read action.
      super(true);
   }

   public void processQuery(@NotNull ReferencesSearch.SearchParameters params, @NotNull Processor<PsiReference> consumer) {
      PsiElement element = params.getElementToSearch();
      if(!DjangoFacet.isPresent(element)) {
         return;
      }

      if(!(element instanceof PyElement) && !(element instanceof PsiDirectory) && !(element instanceof DjangoTemplateFileImpl)) {
         return;
      }

      SearchScope searchScope = params.getEffectiveSearchScope();
      // Local scopes are left unchanged, and only a global scope is narrowed by file type.
      if(searchScope instanceof GlobalSearchScope) {
         // A template file can also be found by name in Python sources, while other elements are
         // looked for only in template, XML, XHTML and HTML files.
         searchScope = GlobalSearchScope.getScopeRestrictedByFileTypes((GlobalSearchScope)searchScope, element instanceof DjangoTemplateFileImpl?HTML_AND_PYTHON_LIKE_FILES:HTML_LIKE_FILES);
      }

      String name = PythonUtil.computeElementNameForStringSearch(element);
      // A null or empty name gives nothing to search for, so nothing is reported.
      if(StringUtil.isEmpty(name)) {
         return;
      }

      // The search is case-sensitive, and the element is passed so the optimizer checks hits
      // against it.
      params.getOptimizer().searchWord(name, searchScope, (short)4, true, element);
   }

   static {
      // These arrays are shared by every query and are never modified.
      HTML_LIKE_FILES = new FileType[]{DjangoTemplateFileType.INSTANCE, StdFileTypes.XML, StdFileTypes.XHTML, HtmlFileType.INSTANCE};
      HTML_AND_PYTHON_LIKE_FILES = new FileType[]{DjangoTemplateFileType.INSTANCE, StdFileTypes.XML, StdFileTypes.XHTML, HtmlFileType.INSTANCE, PythonFileType.INSTANCE};
   }
}

/*
 * Gives a member name inside a url tag a reference to a file or folder, but only when the Django
 * facet is present. The element's dotted text is rebuilt from the element and its preceding
 * siblings, and its dots become slashes. That path is looked up under the folder above the project
 * root, then under the element's project name, then in libraries. A DjangoTemplateItemReference is
 * made only if isPossibleToCreate accepts the element together with whatever was found.
 */
package com.jetbrains.django.lang.template.ref;

import com.google.common.collect.Lists;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.lang.template.DjangoTemplateItemReference;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberNameImpl;
import com.jetbrains.django.lang.template.tags.Jinja2UrlTag;
import com.jetbrains.django.ref.DjangoReferenceUtil;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.python.PythonStringUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateFileReferenceProvider extends PsiReferenceProvider {
   @NotNull
   public PsiReference[] getReferencesByElement(@NotNull PsiElement psiElement, @NotNull ProcessingContext processingContext) {
      if(!DjangoFacet.isPresent(psiElement)) {
         return PsiReference.EMPTY_ARRAY;
      } else if(psiElement instanceof Jinja2MemberNameImpl && getUrlTag(psiElement) != null) {
         StringBuilder sb = new StringBuilder();

         // Rebuild the dotted path from this element and all its preceding siblings
         for(PsiElement el = psiElement; el != null; el = el.getPrevSibling()) {
            // Inserting at the front while walking backwards keeps source order: siblings "app"
            // and "." before the element "views" give "app.views".
            sb.insert(0, el.getText());
         }

         List<PsiReference> result = Lists.<PsiReference>newArrayList();
         result.addAll(getFSItemReferences(psiElement, sb.toString()));
         return result.toArray(PsiReference.EMPTY_ARRAY);
      } else {
         return PsiReference.EMPTY_ARRAY;
      }
   }

   @NotNull
   public static List<PsiReference> getFSItemReferences(@NotNull PsiElement element, @NotNull String path) {
      List<PsiReference> result = Lists.newArrayList();
      PsiDirectory folder = DjangoCoreUtil.getProjectRoot(element);
      if(folder != null) {
         // Searching from the parent of the project root lets a path that starts with the project
         // folder name resolve.
         folder = folder.getParent();
         // Compared below with the element's own project name to decide whether a second lookup is
         // worth trying.
         String projectName = PythonStringUtil.getFirstPrefix(path, ".");
         String elementProjectName = DjangoCoreUtil.getProjectName(element);
         // For example "app.views" becomes "app/views".
         String filePath = path.replace(".", "/");
         PsiFileSystemItem item = DjangoReferenceUtil.findProjectFSItem(folder, filePath);
         // The second try puts the element's project name in front, for example "site" plus
         // "app/views" gives "site/app/views". It is skipped when the path's first segment already
         // equals that name.
         if(item == null && elementProjectName != null && !elementProjectName.equals(projectName)) {
            item = DjangoReferenceUtil.findProjectFSItem(folder, elementProjectName + "/" + filePath);
         }

         if(item == null) {
            // Libraries are searched only when neither project lookup found anything.
            item = DjangoReferenceUtil.findLibraryFSItem(filePath, element);
         }

         // The item may still be null here, and isPossibleToCreate then decides.
         if(DjangoTemplateItemReference.isPossibleToCreate(element, item)) {
            result.add(new DjangoTemplateItemReference(element, item));
         }
      }

      // Empty when no project root is found.
      return result;
   }

   @Nullable
   public static Jinja2UrlTag getUrlTag(PsiElement element) {
      return (Jinja2UrlTag)PsiTreeUtil.getParentOfType(element, Jinja2UrlTag.class);
   }
}

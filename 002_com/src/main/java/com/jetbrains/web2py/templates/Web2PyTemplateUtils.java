/*
 * Static helpers for a Web2Py template file. getModelFiles gathers the Python files in its
 * application's "models" directory. getIncludedFiles gathers the templates reached through the
 * file's extend and include tags. Both return a new list, which is empty when nothing is found.
 */
package com.jetbrains.web2py.templates;

import com.google.common.collect.Lists;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.web2py.Web2PyUtils;
import com.jetbrains.web2py.templates.psi.Web2PyExtendIncludeTag;
import com.jetbrains.web2py.templates.psi.Web2PyFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Web2PyTemplateUtils {
  private Web2PyTemplateUtils() {
  }

  public static List<PyFile> getModelFiles(@NotNull Web2PyFile file) {
    List<PyFile> files = Lists.newArrayList();

    // With no application base, or no "models" subdirectory under it, the list comes back empty.
    PsiDirectory appDir = Web2PyUtils.getApplicationBase(file);
    if (appDir != null) {
      PsiDirectory modelsDir = appDir.findSubdirectory("models");
      if (modelsDir != null) {
        // Only files directly inside "models" are taken; subdirectories are not searched, and
        // non-Python files are skipped.
        final PsiFile[] containedFiles = modelsDir.getFiles();
        for (PsiFile containedFile : containedFiles) {
          if (containedFile instanceof PyFile) {
            files.add((PyFile)containedFile);
          }
        }
      }
    }

    return files;
  }

  public static List<Web2PyFile> getIncludedFiles(@NotNull Web2PyFile file) {
    List<Web2PyFile> files = Lists.newArrayList();

    // Each tag gives at most one file, and duplicates are kept if two tags resolve to the same
    // template.
    List<Web2PyExtendIncludeTag> tags = file.getIncludeExtendTags();
    for (Web2PyExtendIncludeTag tag : tags) {
      final String fileName = tag.getFile();
      // Tags with no file name are skipped before their references are looked at.
      if (fileName != null) {
        final PsiReference[] references = tag.getReferences();
        if (references.length > 0) {
          // Only the last reference of the tag is resolved. Anything that does not resolve to a
          // Web2PyFile is dropped.
          final PsiReference reference = references[references.length - 1];
          final PsiElement resolved = reference.resolve();
          if (resolved instanceof Web2PyFile) {
            files.add((Web2PyFile)resolved);
          }
        }
      }
    }

    return files;
  }
}

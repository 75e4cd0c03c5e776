/*
 * When a project is opened from a directory, picks the given module or else the project's single
 * module, and if it has no template folders yet, scans each content root for a directory whose
 * name ends with "templates" and stores what it finds. Then, unless a template language is already
 * selected, it reads the .html files directly inside each stored folder and asks every known
 * language whether the content points to it, selecting the first that answers yes. Folder settings
 * and a language choice that already exist are left untouched.
 */
package com.jetbrains.python.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectConfigurator;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyTemplatesAutoConfiguration implements DirectoryProjectConfigurator {
  private static final String TEMPLATES = "templates";

  @Override
  public void configureProject(final Project project, @NotNull final VirtualFile baseDir, final Ref<Module> moduleRef) {
    Module module = moduleRef.get();
    if (module == null) {
      final Module[] modules = ModuleManager.getInstance(project).getModules();
      // With no module given and zero or several modules in the project, nothing is configured.
      if (modules.length != 1) return;
      module = modules[0];
    }
    if (module == null) return;

    // Folders are set before detection because detection scans only the folders stored in the
    // service.
    configureTemplateFolders(module);

    final TemplatesService templatesService = TemplatesService.getInstance(module);
    final Language selectedTemplateLanguage = templatesService.getSelectedTemplateLanguage();
    if (selectedTemplateLanguage != null) {
      return;
    }
    final PythonTemplateLanguage templateLanguage = detectTemplateLanguage(templatesService);
    if (templateLanguage != null) {
      templatesService.setTemplateLanguage(templateLanguage.getTemplateLanguageName());
    }
  }

  @Nullable
  private static PythonTemplateLanguage detectTemplateLanguage(@NotNull TemplatesService templatesService) {
    // Folders are tried in the service's order, and the first one yielding a match decides the
    // language.
    for (VirtualFile folder : templatesService.getTemplateFolders()) {
      final PythonTemplateLanguage templateLanguage =
        findTemplateInFolder(templatesService.getKnownTemplateLanguages(), folder);
      if (templateLanguage != null) {
        return templateLanguage;
      }
    }
    return null;
  }

  private static void configureTemplateFolders(@NotNull Module module) {
    final TemplatesService templatesService = TemplatesService.getInstance(module);
    if (!templatesService.getTemplateFolders().isEmpty()) {
      return;
    }
    final Set<VirtualFile> templateFolders = new HashSet<VirtualFile>();
    for (VirtualFile contentRoot : ModuleRootManager.getInstance(module).getContentRoots()) {
      // The break keeps at most one folder per content root: a root holding both a/templates and
      // b/templates adds only whichever the traversal reaches first, and a name such as
      // "mytemplates" also matches.
      for (VirtualFile possibleTemplatesFolder : VfsUtil.collectChildrenRecursively(contentRoot)) {
        if (possibleTemplatesFolder.isDirectory() && possibleTemplatesFolder.getName().endsWith(TEMPLATES)) {
          templateFolders.add(possibleTemplatesFolder);
          break;
        }
      }
    }
    // The set drops duplicates when content roots nest; with no match an empty array is stored.
    templatesService.setTemplateFolders(templateFolders.toArray(VirtualFile.EMPTY_ARRAY));
  }

  @Nullable
  private static PythonTemplateLanguage findTemplateInFolder(@NotNull final Iterable<PythonTemplateLanguage> languages,
                                                             @NotNull final VirtualFile folder) {
    // Only direct children are examined, so .html files in subfolders do not take part.
    for (VirtualFile file : folder.getChildren()) {
      if (!file.isDirectory() && file.getName().endsWith(".html")) {
        String stringContent;
        try {
          // Content is decoded with the file's own charset; a file that cannot be read is skipped
          // and the scan goes on.
          stringContent = file.getCharset().decode(ByteBuffer.wrap(file.contentsToByteArray())).toString();
        }
        catch (IOException e) {
          continue;
        }
        // Languages are tried in the given order, so the first readable .html file and the first
        // language accepting it win.
        for (PythonTemplateLanguage templateLanguage : languages) {
          if (templateLanguage.isFileLeadsToLanguageSelection(stringContent)) {
            return templateLanguage;
          }
        }
      }
    }
    return null;
  }
}

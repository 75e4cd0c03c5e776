// Stand-in for the host Python plug-in's template-language substitution: an HTML file in a template folder of a module
// whose template language is chosen (TemplatesService) is a file of that template language.
package com.jetbrains.python.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.LanguageSubstitutor;

public class TemplateFolderLanguageSubstitutor extends LanguageSubstitutor {
  @Override
  public Language getLanguage(VirtualFile file, Project project) {
    Module module = ModuleUtilCore.findModuleForFile(file, project);
    TemplatesService service = module == null ? null : TemplatesService.getInstance(module);
    if (service == null) return null;
    for (VirtualFile folder : service.getTemplateFolders()) {
      if (VfsUtilCore.isAncestor(folder, file, true)) return service.getSelectedTemplateLanguage();
    }
    return null;
  }
}

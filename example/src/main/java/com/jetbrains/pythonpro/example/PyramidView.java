/*
 * Reports how the Pyramid and Python plugins' registered parts see an open project and one of its
 * files. Template folders and the template language come from the first module's TemplatesService,
 * with folder paths shown relative to the project base. Each Python root type provider is reset on
 * a fresh content-entries editor, asked which folders it marks in each content entry, and then
 * disposed. For the file, the code prints whether it is detected as a Pyramid project and its
 * gutter markers. Every named parameter is then offered to each PyTypeProviderBase type provider,
 * and each type returned is passed to every class-members provider.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ContentFolder;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.pyramid.project.PyramidUtils;
import com.jetbrains.python.module.PyContentEntriesEditor;
import com.jetbrains.python.module.PyRootTypeProvider;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.types.PyClassMembersProviderBase;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeProvider;
import com.jetbrains.python.psi.types.PyTypeProviderBase;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

/**
 * {@code pyramid <path of a views file>} (the project folder being a Pyramid project): the directory configurators
 * run as when the folder is opened (template folders and language found), the folder types of the project structure
 * page with the folders they mark and their warning, whether the project is detected as a
 * Pyramid one, the gutter marks on the file's view functions, and the type the registered type providers give each
 * {@code request} parameter with the members the registered class-members providers add to it.
 */
final class PyramidView {
  private PyramidView() {
  }

  static void show(Project project, List<String> args) {
    // The project SDK is always /usr/bin/python3, whatever the arguments say.
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    TemplatesService templates = TemplatesService.getInstance(module);
    List<String> folders = new ArrayList<>();
    // This drops the base path and its separator: a base of /p and a folder of /p/demo/templates
    // give demo/templates.
    templates.getTemplateFolders().forEach(f -> folders.add(f.getPath().substring(project.getBaseDir().getPath().length() + 1)));
    System.out.println("opened: template folders " + folders + ", template language " + templates.getTemplateLanguage());
    for (PyRootTypeProvider provider : ExtensionPointName.<PyRootTypeProvider>create("Pythonid.pyRootTypeProvider").getExtensionList()) {
      // Each provider gets a new editor, so one provider's marks never carry over to the next.
      PyContentEntriesEditor editor = new PyContentEntriesEditor(module);
      // reset receives a no-op change callback, so nothing reacts to edits made through the
      // editor.
      provider.reset(() -> { }, editor, module);
      List<String> marked = new ArrayList<>();
      for (ContentEntry entry : editor.getContentEntries()) {
        // Only folder names are kept, so two marked folders with the same name in different places
        // look identical.
        for (ContentFolder folder : provider.createFolders(entry)) marked.add(folder.getFile().getName());
      }
      System.out.println("project structure: '" + provider.getName() + "' folders " + marked + " (" + provider.getShortcut() +
                         "), warning '" + ((JLabel)editor.getWarningPanel().getComponent()).getText() + "'");
      // The UI resources built by reset are released before the next provider runs.
      provider.disposeUIResources(module);
    }

    PsiFile file = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath(args.get(0)));
    System.out.println("Pyramid project: " + PyramidUtils.isPyramidProject(file));
    Web2PyView.markers(file);
    // The code-insight fallback context is used for every type and member lookup below.
    TypeEvalContext context = TypeEvalContext.codeInsightFallback(project);
    // Every named parameter in the file is checked, not only request, so self and others are
    // printed too.
    for (PyNamedParameter parameter : PsiTreeUtil.findChildrenOfType(file, PyNamedParameter.class)) {
      PyFunction function = PsiTreeUtil.getParentOfType(parameter, PyFunction.class);
      boolean typed = false;
      for (PyTypeProvider provider : ExtensionPointName.<PyTypeProvider>create("Pythonid.typeProvider").getExtensionList()) {
        // Only PyTypeProviderBase providers are asked, because getParameterType is called through
        // that class.
        if (!(provider instanceof PyTypeProviderBase)) continue;
        Ref<PyType> type = ((PyTypeProviderBase)provider).getParameterType(parameter, function, context);
        // A null Ref and a Ref holding null both count as no type from this provider.
        if (type == null || type.get() == null) continue;
        typed = true;
        System.out.println("  parameter '" + parameter.getName() + "' of " + function.getName() + ": " + type.get().getName() +
                           " (" + provider.getClass().getSimpleName() + ")");
        // Several type providers may each type the same parameter, and every one of them gets its
        // own block of members listings.
        for (PyClassMembersProviderBase members :
          ExtensionPointName.<PyClassMembersProviderBase>create("Pythonid.pyClassMembersProvider").getExtensionList()) {
          List<String> names = new ArrayList<>();
          // The cast requires the provider's type to be a class type.
          for (PyCustomMember member : members.getMembers((PyClassType)type.get(), parameter, context)) names.add(member.getName());
          // Names are sorted so the listing does not depend on the order in which the provider
          // returns them.
          names.sort(null);
          System.out.println("    members (" + members.getClass().getSimpleName() + "): " + names);
        }
      }
      // typed stays false only when no provider returned a non-null type.
      if (!typed) System.out.println("  parameter '" + parameter.getName() + "' of " + function.getName() + ": no type given");
    }
  }
}

/*
 * Resolves and completes the value of a "script" key in an App Engine YAML file. resolve first
 * reads the value as a file path under the facet's project root folder, or under the SDK folder
 * when there is no root. Failing that, under the Python 2.7 runtime, it treats the value as a
 * dotted Python name. getVariants walks the root folder with the inner PythonFileFinder, which
 * collects relative paths of .py files, or, under 2.7, the qualified names of WSGI application
 * objects a file defines. getRangeInElement limits the reference to the text after the key's colon
 * and spaces.
 */
package com.jetbrains.appengine.ref;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.BaseReference;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.resolve.PyQualifiedNameResolveContext;
import com.jetbrains.python.psi.resolve.PyResolveImportUtil;
import com.jetbrains.python.psi.resolve.QualifiedNameFinder;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLElementGenerator;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class AppHandlerScriptReference extends BaseReference {
  private static final String EXTENSION_PYTHON_FILE = PythonFileType.INSTANCE.getDefaultExtension();

  public AppHandlerScriptReference(YAMLKeyValue element) {
    super(element);
  }

  @Override
  public PsiElement resolve() {
    final String filePath = ((YAMLKeyValue)myElement).getValueText();
    final VirtualFile file = findFile(filePath);
    if (file != null) {
      return PsiManager.getInstance(myElement.getProject()).findFile(file);
    }
    if (AppEngineUtil.isPython27Runtime((YAMLFile)myElement.getContainingFile())) {
      // The members option lets a name such as main.app resolve to an attribute inside module
      // main, not just to a module.
      final PyQualifiedNameResolveContext context = PyResolveImportUtil.fromFoothold(myElement).copyWithMembers();
      List<PsiElement> results = PyResolveImportUtil.resolveQualifiedName(QualifiedName.fromDottedString(filePath), context);
      // Only the first match is used; no match gives null.
      return !results.isEmpty() ? results.get(0) : null;
    }
    return null;
  }

  private VirtualFile findFile(String filePath) {
    // A leading slash is dropped so "/main.py" is looked up as "main.py" relative to the root.
    filePath = StringUtil.trimStart(filePath, "/");
    final VirtualFile contentRoot = getContentRoot();
    // When a content root exists the SDK folder is never consulted, even if the file is missing
    // under the root.
    if (contentRoot != null) {
      return contentRoot.findFileByRelativePath(filePath);
    }
    final String sdkFolder = AppEngineFacet.getSdkFolder(myElement);
    if (sdkFolder != null) {
      VirtualFile root = VirtualFileUtil.findFile(sdkFolder);
      if (root != null) {
        return root.findFileByRelativePath(filePath);
      }
    }
    return null;
  }

  private VirtualFile getContentRoot() {
    final Module module = ModuleUtilCore.findModuleForPsiElement(myElement);
    if (module == null) {
      return null;
    }
    final AppEngineFacetConfiguration config = AppEngineFacet.getConfig(module);
    if (config == null) {
      return null;
    }
    return config.getProjectRootFolderFile();
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    final VirtualFile contentRoot = getContentRoot();
    // Unlike findFile, completion has no SDK folder fallback, so without a root it offers nothing.
    if (contentRoot == null) {
      return new Object[0];
    }
    // Completion works on a copy of the file, so the type context is built on the original file.
    final TypeEvalContext context = TypeEvalContext.codeCompletion(myElement.getProject(),
      CompletionUtil.getOriginalOrSelf(myElement).getContainingFile());
    final PythonFileFinder finder = new PythonFileFinder(contentRoot, context);
    VfsUtilCore.processFilesRecursively(contentRoot, finder);
    final Set<String> paths = finder.getPaths();
    final String[] result = new String[paths.size()];
    paths.toArray(result);
    return result;
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // The whole key-value is replaced by a fresh "script: newName" pair rather than having its
    // value edited in place.
    return myElement.replace(YAMLElementGenerator.getInstance(myElement.getProject()).createYamlKeyValue("script", newElementName));
  }

  private class PythonFileFinder implements Processor<VirtualFile> {
    private final Set<String> myPaths;
    private final VirtualFile myRoot;
    @NotNull private final TypeEvalContext myContext;

    private PythonFileFinder(@NotNull VirtualFile root, @NotNull TypeEvalContext context) {
      myPaths = new HashSet<>();
      myRoot = root;
      myContext = context;
    }

    @Override
    public boolean process(VirtualFile virtualFile) {
      if (!virtualFile.isDirectory() && EXTENSION_PYTHON_FILE.equals(virtualFile.getExtension())) {
        // Under 2.7, a file that defines WSGI apps contributes their qualified names instead of
        // its own path; other .py files still add their path.
        if (AppEngineUtil.isPython27Runtime((YAMLFile)myElement.getContainingFile())) {
          final PsiFile psiFile = PsiManager.getInstance(myElement.getProject()).findFile(virtualFile);
          if (psiFile instanceof PyFile && findWSGIApps((PyFile)psiFile)) {
            // Returning true keeps the recursive walk going; false would stop it.
            return true;
          }
        }
        // getRelativePath gives null for a file outside the root, which is then skipped.
        final String relativePath = VfsUtilCore.getRelativePath(virtualFile, myRoot, '/');
        if (relativePath != null) {
          myPaths.add(relativePath);
        }
      }
      return true;
    }

    // Adds the qualified names of top-level WSGI application objects; returns whether any were found
    private boolean findWSGIApps(PyFile file) {
      final List<PyTargetExpression> attributes = file.getTopLevelAttributes();
      boolean foundApps = false;
      for (PyTargetExpression attribute : attributes) {
        final PyExpression value = attribute.findAssignedValue();
        if (value != null) {
          final PyType type = myContext.getType(value);
          if (type instanceof PyClassType) {
            final String classQName = ((PyClassType)type).getClassQName();
            if ("google.appengine.ext.webapp.WSGIApplication".equals(classQName) ||
                "webapp2.WSGIApplication".equals(classQName)) {
              // If the file's shortest importable name is handlers.main and the attribute is app,
              // the variant added is handlers.main.app.
              myPaths.add(QualifiedNameFinder.findShortestImportableName(myElement, file.getVirtualFile()) + "." + attribute.getName());
              foundApps = true;
            }
          }
        }
      }
      return foundApps;
    }

    public Set<String> getPaths() {
      return myPaths;
    }
  }

  @Override
  public TextRange getRangeInElement() {
    final String prefix = getPrefix();
    int start = prefix.length();
    // For the text "script: main.py" the prefix is "script: " (8 chars), so the range is 8 to 15,
    // covering just main.py.
    return new TextRange(start, myElement.getText().length());
  }

  private String getPrefix() {
    final String text = myElement.getText();
    int keyEnd = text.indexOf(":");
    // Without a colon the prefix is the whole text, making the range empty at its end.
    if (keyEnd == -1) {
      return text;
    }
    keyEnd++;
    // Spaces after the colon belong to the prefix so they stay outside the reference range.
    while (keyEnd < text.length() && Character.isWhitespace(text.charAt(keyEnd))) {
      keyEnd++;
    }
    return text.substring(0, keyEnd);
  }
}

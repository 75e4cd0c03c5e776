/*
 * Reads each entry of a Django settings TEMPLATES list into an immutable value holding the backend
 * string, the NAME string with its expression, the resolved DIRS folders and the APP_DIRS flag.
 * getDicts takes the dict literals that DjangoSettingsPy finds for a module and converts each one
 * through createDict. It keeps only entries with a non-empty backend and caches the list per
 * module. createDict evaluates keys and values statically, and skips any key that is not a string
 * or not a known DjangoTemplateEngineKey. The NAME expression is held weakly, so
 * getNameStringAndExpression can return null after that PSI element has been collected.
 */
package com.jetbrains.django.model.modelApi.templates;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PySequenceExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.impl.PyPathEvaluator;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents TEMPLATES dict item.
 */
public final class PyDjangoTemplatesEngineDict {
  @Nullable
  private final String myBackend;
  @Nullable
  private final Pair<String, WeakReference<PyExpression>> myNameStringAndExpression;
  @NotNull
  private final List<VirtualFile> myDirs;
  private final boolean myIsAppDirs;


  private PyDjangoTemplatesEngineDict(@Nullable String backend,
                                      @Nullable Pair<String, PyExpression> nameStringAndExpression,
                                      @NotNull List<VirtualFile> dirs,
                                      boolean appDirs) {
    myBackend = backend;
    // The list built by createDict is wrapped read-only here, and getDirs wraps it again.
    myDirs = Collections.unmodifiableList(dirs);
    myIsAppDirs = appDirs;
    myNameStringAndExpression = nameStringAndExpression != null ? Pair.create(nameStringAndExpression.first, new WeakReference<>(
      nameStringAndExpression.second)) : null;
  }

  @NotNull
  public static List<PyDjangoTemplatesEngineDict> getDicts(@NotNull Module module) {
    // Cached on the module and dropped on any PSI modification count change, so every edit to any
    // Python file recomputes the list on the next call.
    return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
      return new CachedValueProvider.Result<>(
        DjangoSettingsPy.getTemplateDicts(module).stream()
          .map(PyDjangoTemplatesEngineDict::createDict)
          .filter(it -> StringUtil.isNotEmpty(it.myBackend))
          .collect(Collectors.toList()),
        PsiModificationTracker.MODIFICATION_COUNT);
    });
  }

  @NotNull
  private static PyDjangoTemplatesEngineDict createDict(@NotNull final PyDictLiteralExpression dict) {
    String backend = null;
    Pair<String, PyExpression> nameStringAndExpression = null;
    List<VirtualFile> dirs = Collections.emptyList();
    boolean appDirs = false;
    // A repeated key overwrites the earlier value, so the last BACKEND, DIRS or APP_DIRS wins; a
    // NAME that does not evaluate to a string leaves an earlier name in place.
    for (PyKeyValueExpression expression : dict.getElements()) {
      final String keyString = PyEvaluator.evaluate(expression.getKey(), String.class);
      if (keyString == null) continue;
      final DjangoTemplateEngineKey key = DjangoTemplateEngineKey.fromString(keyString);
      if (key == null) continue;
      PyExpression value = expression.getValue();
      switch (key) {
        case BACKEND:
          backend = PyEvaluator.evaluate(value, String.class);
          break;
        case DIRS:
          PySequenceExpression sequence = PyUtil.as(value, PySequenceExpression.class);
          // A DIRS value that is not a list or tuple literal keeps the empty default.
          if (sequence == null) break;
          // Paths are looked up in the settings file's own file system; an element that does not
          // evaluate to a path or names no existing file is silently dropped, so three entries
          // with one missing folder give two dirs.
          VirtualFileSystem fileSystem = dict.getContainingFile().getVirtualFile().getFileSystem();
          dirs = Arrays.stream(sequence.getElements())
            .map(PyPathEvaluator::evaluatePath)
            .filter(it -> it != null)
            .map(fileSystem::findFileByPath)
            .filter(it -> it != null)
            .collect(Collectors.toList());
          break;
        case APP_DIRS:
          final Boolean appDirsObject = PyEvaluator.evaluateAsBoolean(value);
          // Only a statically evaluated true sets the flag; false, None or an unevaluable
          // expression all give false.
          appDirs = appDirsObject != null && appDirsObject;
          break;
        case NAME:
          final String name = PyEvaluator.evaluate(value, String.class);
          if (name != null) nameStringAndExpression = Pair.create(name, value);
      }
    }
    final PyDjangoTemplatesEngineDict engineDict = new PyDjangoTemplatesEngineDict(backend, nameStringAndExpression, dirs, appDirs);
    return engineDict;
  }

  @Nullable
  public String getBackend() {
    return myBackend;
  }

  @Nullable
  Pair<String, PyExpression> getNameStringAndExpression() {
    if (myNameStringAndExpression == null) return null;
    // The referent may already be collected, in which case the pair is not rebuilt.
    final PyExpression expression = myNameStringAndExpression.second.get();
    if (expression == null) return null;
    return Pair.create(myNameStringAndExpression.first, expression);
  }

  @NotNull
  public List<VirtualFile> getDirs() {
    return Collections.unmodifiableList(myDirs);
  }

  public boolean isAppDirs() {
    return myIsAppDirs;
  }

  @Override
  public String toString() {
    final String name;
    name = myNameStringAndExpression != null ? myNameStringAndExpression.first : null;
    return String.format("%s: (name :%s, apps:%s), dirs: %s", myBackend, name, myIsAppDirs, myDirs);
  }
}

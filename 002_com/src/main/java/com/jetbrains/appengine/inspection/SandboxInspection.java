/*
 * Flags Python code in App Engine modules that the sandbox restricts: file writes through the
 * builtin open, sockets, subprocesses, thread starts and imports of some C modules. buildVisitor
 * hands each file to SandboxPythonCallChecker. Its call and import visitors first require an App
 * Engine facet on the element's module, then read the runtime name from getAppEngineRuntime. The
 * runtime picks the checks: thread checks run only for "python", forbidden imports only for
 * "python27", and file, socket and subprocess checks for any runtime. A call matches first by
 * callee text, then by resolving the callee and comparing the module its file imports as.
 */
package com.jetbrains.appengine.inspection;

import com.google.common.collect.ImmutableSet;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.ui.AppEngineBundle;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.python.inspections.PyInspectionVisitor;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyPossibleClassMember;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.resolve.QualifiedNameFinder;

import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLFile;

public class SandboxInspection extends AppEngineInspection {

  /**
   * Module names are compared with the shortest importable name of the file that defines a
   * resolved callee, so an open() that resolves to a user's own module, whose name differs, is not
   * reported.
   */
  private static final String MODULE_BUILTIN = "__builtin__";
  private static final String MODULE_SOCKET = "socket";
  private static final String MODULE_SUBPROCESS = "subprocess";
  private static final String MODULE_THREADING = "threading";
  private static final String MODULE_THREAD = "thread";

  /**
   * These names are tested against the callee's text first; because of the && short-circuit,
   * resolving happens only for calls whose text already matches.
   */
  private static final String FUNC_OPEN = "open";
  private static final String FUNC_SOCKET = "socket";
  private static final String FUNC_SOCKETPAIR = "socketpair";
  private static final String FUNC_CREATE_CONNECTION = "create_connection";
  private static final String FUNC_CALL = "call";
  private static final String FUNC_CHECK_CALL = "check_call";
  private static final String FUNC_POPEN = "Popen";
  private static final String FUNC_START_NEW_THREAD = "start_new_thread";
  private static final String FUNC_START_NEW = "start_new";
  private static final String CLASS_THREAD = "Thread";
  private static final String THREAD_METHOD_START = "start";

  /**
   * Compared by exact equality with the whole dotted name, so "import ctypes" is reported but
   * "import ctypes.util" is not.
   */
  private static final ImmutableSet<String> FORBIDDEN_MODULES_27 = ImmutableSet.of(
      "ctypes", "sqlite", "ssl", "_ssl",
      "fcntl", "spwd", "pwd", "grp", "syslog", "select", "_socket"
  );

  @Nls
  @NotNull
  public String getDisplayName() {
    return AppEngineBundle.message("sandbox-inspection-name");
  }

  @NotNull
  @Override
  public String getShortName() {
    return "Restricted_Python_calls";
  }

  @NotNull
  @Override
  public PsiElementVisitor
  buildVisitor(@NotNull final ProblemsHolder holder,
               final boolean isOnTheFly,
               @NotNull LocalInspectionToolSession session) {
    return new SandboxPythonCallChecker(holder, session);
  }


  /**
   * Reports matches through registerProblem and keeps no state of its own; each visit looks up the
   * module and runtime again, and the runtime comes from a per-module cache.
   */
  private static class SandboxPythonCallChecker extends PyInspectionVisitor {
    private SandboxPythonCallChecker(ProblemsHolder holder,
                                     LocalInspectionToolSession session) {
      super(holder, session);
    }

    @Override
    public void visitPyCallExpression(PyCallExpression node) {
      // Elements outside any module, or in a module without an App Engine facet, are skipped
      // before the runtime lookup or any resolving.
      final Module module = ModuleUtilCore.findModuleForPsiElement(node);
      if (module == null || !AppEngineFacet.isPresent(module)) {
        return;
      }
      // With "runtime: python27" in app.yaml this yields "python27", so starting a thread is not
      // reported but subprocess.call still is.
      final String version = getAppEngineRuntime(module);
      if (isSystemCall(node, version)) {
        registerProblem(node, AppEngineBundle.message("sandbox-inspection-msg"));
      }
    }

    @Override
    public void visitPyImportElement(PyImportElement node) {
      checkForbiddenImport(node, node.getImportedQName());
    }

    @Override
    public void visitPyFromImportStatement(PyFromImportStatement node) {
      // For "from ctypes import util" the source name "ctypes" is checked, so this form is
      // reported even though the plain import of the submodule is not.
      checkForbiddenImport(node, node.getImportSourceQName());
    }

    private void checkForbiddenImport(PsiElement node, QualifiedName qName) {
      final Module module = ModuleUtilCore.findModuleForPsiElement(node);
      if (module == null || !AppEngineFacet.isPresent(module)) {
        return;
      }
      // The runtime is read last, so the yaml lookup happens only for imports whose name is on the
      // list; a null name is skipped.
      if (qName != null &&
          FORBIDDEN_MODULES_27.contains(qName.toString()) &&
          getAppEngineRuntime(module).equals("python27")) {
        registerProblem(node, "This C module is not available in the Python 2.7 App Engine runtime");
      }
    }

    /**
     * The runtime must equal "python" exactly for thread checks. That is also the default when no
     * app.yaml or no runtime key is found.
     */
    private boolean isSystemCall(PyCallExpression call, final String version) {
      // File write, create socket, create subprocess, create thread
      return (isWriteFile(call) || isOpenSocket(call) || isCreateProcess(call)) ||
             (version.equals("python") && (isCreateThread(call) || isStartThread(call)));
    }

    /**
     * Only the second positional argument is examined, and only when it is a string literal.
     * open("f", "wb") is reported, while open("f") or a mode held in a variable returns false.
     */
    private boolean isWriteFile(@NotNull PyCallExpression call) {
      if (call.isCalleeText(FUNC_OPEN) && isCalleeLocatedIn(call, MODULE_BUILTIN)) {
        PyExpression[] args = call.getArguments();
        if (args.length >= 2) {
          final PyExpression modeArg = args[1];
          if (modeArg instanceof PyStringLiteralExpression) {
            String mode = ((PyStringLiteralExpression)modeArg).getStringValue();
            return isWriteMode(mode);
          }
        }
      }
      return false;
    }

    private boolean isOpenSocket(@NotNull PyCallExpression call) {
      return call.isCalleeText(FUNC_SOCKET, FUNC_SOCKETPAIR, FUNC_CREATE_CONNECTION) &&
             isCalleeLocatedIn(call, MODULE_SOCKET);
    }

    /**
     * The callee may resolve to several functions; the call counts if any one lives in a file
     * whose shortest importable name equals moduleName exactly, so "os.path" would not match "os".
     */
    private boolean isCalleeLocatedIn(@NotNull PyCallExpression call, @NotNull String moduleName) {
      return call.multiResolveCalleeFunction(getResolveContext())
                 .stream()
                 .map(c -> {
                   return QualifiedNameFinder.findShortestImportableName(call, c.getContainingFile().getVirtualFile());
                 })
                 .anyMatch(moduleName::equals);
    }

    private boolean isCreateProcess(@NotNull PyCallExpression call) {
      return call.isCalleeText(FUNC_CALL, FUNC_CHECK_CALL, FUNC_POPEN) &&
             isCalleeLocatedIn(call, MODULE_SUBPROCESS);
    }

    private boolean isCreateThread(@NotNull PyCallExpression call) {
      return call.isCalleeText(FUNC_START_NEW_THREAD, FUNC_START_NEW) && isCalleeLocatedIn(call, MODULE_THREAD);
    }

    /**
     * Matches a call with callee text "start" whose resolved targets include a method of a class
     * named Thread from the threading module. Targets that are not methods are dropped by the null
     * filter before their class is taken.
     */
    private boolean isStartThread(@NotNull PyCallExpression call) {
      if (call.isCalleeText(THREAD_METHOD_START)) {
        final Predicate<PyClass> threadFilter = c -> {
          // The containing class may be null, and the predicate rejects it.
          return c != null && CLASS_THREAD.equals(c.getName()) &&
                 MODULE_THREADING.equals(QualifiedNameFinder.findShortestImportableName(call, c.getContainingFile().getVirtualFile()));
        };
        return call.multiResolveCalleeFunction(getResolveContext()).stream()
                   .map(PyCallable::asMethod)
                   .filter(Objects::nonNull)
                   .map(PyPossibleClassMember::getContainingClass)
                   .anyMatch(threadFilter);
      }
      return false;
    }

    private static boolean isWriteMode(String mode) {
      // A null mode counts as a read.
      if (mode == null) {
        return false;
      }
      // Substring test: "w", "wb", "a" and "r+b" count as writes, while "rb" does not.
      return mode.contains("w") || mode.contains("a") || mode.contains("r+");
    }
  }

  /**
   * The runtime string is cached per module. When app.yaml is found, the value depends on that
   * file, so editing it recomputes the value; a missing "runtime" key yields "python". Without a
   * facet or yaml file, the default "python" holds until the file structure or project roots
   * change, so an app.yaml added later is picked up.
   */
  private static String getAppEngineRuntime(Module module) {
    return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
      final AppEngineFacet facet = AppEngineFacet.getInstance(module);
      if (facet != null) {
        final AppEngineFacetConfiguration config = facet.getConfiguration();
        final YAMLFile config_yaml = AppEngineUtil.getAppYaml(module.getProject(), config.getProjectRoot());
        if (config_yaml != null) {
          final Pair<PsiElement, String> val = YAMLUtil.getValue(config_yaml, "runtime");
          if (val != null) {
            return CachedValueProvider.Result.create(val.getSecond(), config_yaml);
          } else {
            return CachedValueProvider.Result.create("python", config_yaml);
          }
        }
      }
      return CachedValueProvider.Result.create("python", VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS, ProjectRootManager.getInstance(module.getProject()));
    });
  }
}

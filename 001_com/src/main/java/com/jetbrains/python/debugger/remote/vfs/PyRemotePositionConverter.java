package com.jetbrains.python.debugger.remote.vfs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathMapper;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.jetbrains.python.debugger.PyDebugProcess;
import com.jetbrains.python.debugger.PyPositionConverter;
import com.jetbrains.python.debugger.PySourcePosition;
import com.jetbrains.python.debugger.remote.ui.PyMappingSimpleResolveDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Source positions between this machine and the one the debugged Python process runs on, through the path mappings.
 * A remote file no mapping covers is looked for in the project by name: one candidate is taken, among several the user
 * picks (the candidate sharing most trailing path components is preselected). The answer is remembered per remote path.
 */
public class PyRemotePositionConverter implements PyPositionConverter {
  private final PyDebugProcess myDebugProcess;
  private final PathMapper myPathMapper;
  /**
   * Remote path to the local file found by name. A null answer is not stored by computeIfAbsent,
   * so for such a path the search, and any dialog, runs again next time.
   */
  private final Map<String, VirtualFile> myResolved = new HashMap<>();

  public PyRemotePositionConverter(PyDebugProcess debugProcess, PathMapper pathMapper) {
    myDebugProcess = debugProcess;
    myPathMapper = pathMapper;
  }

  @Override
  public PySourcePosition convertToPython(XSourcePosition position) {
    String localPath = position.getFile().getPath();
    // Local paths that no mapping covers are sent unchanged.
    String remotePath = myPathMapper.canReplaceLocal(localPath) ? myPathMapper.convertToRemote(localPath) : localPath;
    return new PySourcePosition(remotePath, position.getLine() + 1);
  }

  @Override
  public XSourcePosition convertFromPython(PySourcePosition position, String frameName) {
    VirtualFile file = findLocalFile(position.getFile());
    return XDebuggerUtil.getInstance().createPosition(file, position.getLine() - 1);
  }

  /** The local file a remote path stands for, or null when none is found. */
  public VirtualFile findLocalFile(String remotePath) {
    if (myPathMapper.canReplaceRemote(remotePath)) {
      return LocalFileSystem.getInstance().findFileByPath(myPathMapper.convertToLocal(remotePath));
    }
    // A remote path that exists unchanged on this machine is used as it is, before any search by
    // name.
    VirtualFile same = LocalFileSystem.getInstance().findFileByPath(remotePath);
    if (same != null) return same;
    return myResolved.computeIfAbsent(remotePath, this::resolveByName);
  }

  private VirtualFile resolveByName(String remotePath) {
    // The name is what follows the last slash of either kind, so "C:\app\main.py" and
    // "/app/main.py" both give "main.py". With no separator, max(-1, -1) + 1 is 0 and the whole
    // path is the name.
    String name = remotePath.substring(Math.max(remotePath.lastIndexOf('/'), remotePath.lastIndexOf('\\')) + 1);
    List<VirtualFile> candidates = new ArrayList<>();
    Project project = myDebugProcess.getSession().getProject();
    String basePath = project == null ? null : project.getBasePath();
    VirtualFile base = basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
    // Every file of that name under the project's base directory, at any depth. Without a base
    // directory there are no candidates and the result is null.
    if (base != null) collect(base, name, candidates);
    if (candidates.isEmpty()) return null;
    if (candidates.size() == 1) return candidates.get(0);
    PyMappingSimpleResolveDialog dialog = new PyMappingSimpleResolveDialog(project, remotePath, candidates);
    // Cancelling the dialog gives null.
    return dialog.showAndGet() ? dialog.getSelectedFile() : null;
  }

  private static void collect(VirtualFile dir, String name, List<VirtualFile> result) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) collect(child, name, result);
      else if (child.getName().equals(name)) result.add(child);
    }
  }
}

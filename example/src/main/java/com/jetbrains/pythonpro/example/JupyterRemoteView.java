package com.jetbrains.pythonpro.example;

import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;
import com.intellij.openapi.vfs.VirtualFileManager;
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath;
import org.jetbrains.plugins.notebooks.jupyter.remote.RemotePath;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFileSystem;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterDownloadedNotebooksRegistry;
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterRemoteFileSystem;
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterRemoteVirtualFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * {@code jupyter-remote <server/path>}: the Jupyter remote path as the plug-in's remote file system keys it (normalised,
 * its authority and parent, the escaped local name of its copy), the application listeners that follow VFS changes,
 * and the file system that serves the {@code jupyter-remote} protocol (the host Jupyter module's, a stand-in whose
 * server is a folder: {@code -Djupyter.server.root}, else a fresh copy of the project's {@code jupyter-server} folder).
 * The path is opened (downloaded), a markdown cell is put first in its document, which is saved: the upload is queued
 * and the server's file shown once it has the change.
 */
final class JupyterRemoteView {
  private JupyterRemoteView() {
  }

  static void show(Project project, List<String> args) throws Exception {
    JupyterRemotePath path = JupyterRemotePath.parse(args.get(0));
    if (path == null) {
      System.out.println("not a Jupyter remote path: '" + args.get(0) + "'");
      return;
    }
    System.out.println("remote path: " + path.getFullPath());
    System.out.println("authority: " + path.getAuthority() + (path.isAuthority() ? " (the server root)" : ""));
    System.out.println("parent: " + path.getParent());
    System.out.println("local copy: " + RemotePath.escapeLocalPathForRemoteUsage(path.getFullPath()));
    System.out.println("VFS change listeners:");
    for (ExtensionComponentAdapter<Object> adapter : ExtensionsAreaImpl.getInstance().getAdapters("com.intellij.applicationListeners")) {
      if (VirtualFileManager.VFS_CHANGES.getListenerClass().getName().equals(adapter.getAttribute("topic"))) {
        System.out.println("  " + adapter.getInstance().getClass().getName());
      }
    }
    VirtualFileSystem fileSystem = VirtualFileManager.getInstance().getFileSystem("jupyter-remote");
    System.out.println("jupyter-remote file system: " + (fileSystem == null ? null : fileSystem.getClass().getName()));
    if (!(fileSystem instanceof JupyterRemoteFileSystem remote)) return;
    if (System.getProperty("jupyter.server.root") == null) {
      Path copy = Files.createTempDirectory("jupyter-server");
      File sample = new File(project.getBasePath(), "jupyter-server");
      if (sample.isDirectory()) FileUtil.copyDirContent(sample, copy.toFile());
      System.setProperty("jupyter.server.root", copy.toString());
    }
    Path server = Path.of(System.getProperty("jupyter.server.root"));
    System.out.println("Jupyter server folder: " + server);
    JupyterRemoteVirtualFile file;
    try {
      file = (JupyterRemoteVirtualFile)BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
        (scope, continuation) -> remote.openAsVirtualFile(path, "host example", continuation));
    }
    catch (Exception e) {   // the server's IOException
      System.out.println("not opened: " + e.getMessage());
      return;
    }
    System.out.println("downloaded: " + remote.remotePathToLocalFilePath(path) + " (" + file.getLength() + " bytes)" +
                       (JupyterDownloadedNotebooksRegistry.getInstance().contains(path) ? ", a notebook" : ""));
    if (file.isDirectory()) return;
    Document document = FileDocumentManager.getInstance().getDocument(file);
    String cell = "{\"cell_type\": \"markdown\", \"metadata\": {}, \"source\": [\"Edited in the IDE\"]}";
    int cells = document.getText().indexOf("\"cells\": [");
    WriteCommandAction.runWriteCommandAction(project, () -> {
      if (cells < 0) document.insertString(document.getTextLength(), "\nEdited in the IDE\n");
      else document.insertString(cells + "\"cells\": [".length(), "\n  " + cell + (document.getText().startsWith("]", cells + 10) ? "" : ","));
    });
    FileDocumentManager.getInstance().saveDocument(document);
    Path onServer = server.resolve(path.getJupyterPath());
    for (int i = 0; i < 100 && !document.getText().equals(Files.readString(onServer)); i++) Thread.sleep(100);
    System.out.println("document saved; the server's " + path.getJupyterPath() + " after the queued upload:");
    System.out.println(Files.readString(onServer));
  }
}

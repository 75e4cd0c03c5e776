package com.jetbrains.pythonpro.example;

import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;
import com.intellij.openapi.vfs.VirtualFileManager;
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath;
import org.jetbrains.plugins.notebooks.jupyter.remote.RemotePath;

import java.util.List;

/**
 * {@code jupyter-remote <server/path>}: the Jupyter remote path as the plug-in's remote file system keys it (normalised,
 * its authority and parent, the escaped local name of its copy), the application listeners that follow VFS changes,
 * and whether a file system serves the {@code jupyter-remote} protocol (its server client is a module this plug-in
 * does not hold).
 */
final class JupyterRemoteView {
  private JupyterRemoteView() {
  }

  static void show(List<String> args) {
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
    System.out.println("jupyter-remote file system: " + VirtualFileManager.getInstance().getFileSystem("jupyter-remote"));
  }
}

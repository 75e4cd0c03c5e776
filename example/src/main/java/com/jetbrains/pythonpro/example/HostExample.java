package com.jetbrains.pythonpro.example;

import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import java.util.Arrays;
import java.util.List;

/**
 * The start: plays the IDE's part on the stand-in host. It loads the plug-in's descriptor (reporting any registered
 * class that fails to load), opens a project folder, and runs what the user names on it, printing what a user would
 * see.
 * <p>
 * Usage: {@code HostExample <project folder> <what> [arguments]}, where what is
 * <ul>
 *   <li>{@code file <path>}: the file's type and language, its tokens with their highlighting keys, its PSI tree
 *   ({@link FileView}).</li>
 *   <li>{@code jupyter-remote <server/path>}: a Jupyter remote path as the remote file system keys it, and the
 *   listeners that follow VFS changes ({@link JupyterRemoteView}).</li>
 *   <li>{@code template-tools <path>}: a Django or Jinja2 template's file type and language, and its tokens with
 *   their highlighting keys ({@link TemplateTools}).</li>
 *   <li>{@code debugserver [port]}: the Python Debug Server run configuration: its editor, then the server started in
 *   Debug, waiting on the port until a script connects ({@link DebugServerView}).</li>
 *   <li>{@code add-interpreter <page> [fieldN=value ...]}: an "Add Python Interpreter" page (Vagrant, SSH ...) with
 *   the values typed in, and the SDK it makes ({@link AddInterpreterView}).</li>
 *   <li>{@code remote-sdk <ssh|deployment> <user@host:port> <interpreter> [sudo]}: a remote SDK's run target request,
 *   PTY/sudo adjustment and remote package-manager command ({@link RemoteSdkView}).</li>
 * </ul>
 */
public final class HostExample {
  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: HostExample <project folder> <what> [arguments]; what: file, jupyter-remote, template-tools, debugserver, add-interpreter, remote-sdk");
      System.exit(2);
    }
    List<String> problems = PluginDescriptorLoader.loadAll(HostExample.class.getClassLoader());
    System.out.println("descriptor loaded; classes that failed to load: " + problems.size());
    problems.forEach(p -> System.out.println("  FAILED " + p));

    Project project = ProjectManager.getInstance().loadAndOpenProject(args[0]);
    List<String> rest = Arrays.asList(args).subList(2, args.length);
    switch (args[1]) {
      case "file" -> FileView.show(project, rest);
      case "jupyter-remote" -> JupyterRemoteView.show(rest);
      case "template-tools" -> TemplateTools.show(project, rest);
      case "debugserver" -> DebugServerView.show(project, rest);
      case "add-interpreter" -> AddInterpreterView.show(project, rest);
      case "remote-sdk" -> RemoteSdkView.show(project, rest);
      default -> {
        System.err.println("unknown: " + args[1]);
        System.exit(2);
      }
    }
  }
}

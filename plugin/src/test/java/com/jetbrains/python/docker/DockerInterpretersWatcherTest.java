/*
 * Checks that watching a project's Docker interpreter asks for an SDK update only once the engine
 * reports a new image id for the watched tag. The test makes a Docker SDK the project SDK, fills
 * the engine's image list through image(), and fires the project-opened event to start watching.
 * It captures standard output, where the update line is expected. In finally it puts back the
 * output stream, the project SDK and the shared image list.
 */
package com.jetbrains.python.docker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.intellij.docker.agent.DockerAgentImage;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;
import com.jetbrains.pythonpro.HostFixture;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The watcher of a project's Docker interpreter asks for an SDK update when the image changes, not before. */
class DockerInterpretersWatcherTest {
  /**
   * Replaces the engine's whole image list with one image of the given id, tagged with the image
   * name the SDK uses, so each call looks like a rebuild of that tag.
   */
  private static void image(String id) {
    RemoteDockerRuntime.ENGINE_IMAGES.clear();
    RemoteDockerRuntime.ENGINE_IMAGES.add(new DockerAgentImage() {
      @Override public String getImageId() { return id; }
      @Override public List<String> getImageRepoTags() { return List.of("watched:latest"); }
    });
  }

  @Test
  void imageChangeUpdatesTheSdk() throws Exception {
    Sdk sdk = DockerSdks.docker("Docker", "watched:latest");
    ProjectRootManager rootManager = ProjectRootManager.getInstance(HostFixture.project());
    Sdk before = rootManager.getProjectSdk();
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      rootManager.setProjectSdk(sdk);
      image("sha256:1");
      ApplicationManager.getApplication().getMessageBus().syncPublisher(ProjectManager.TOPIC).projectOpened(HostFixture.project());
      // Gives the watcher time to see the first image before the id changes; the second sleep does
      // the same for the new id.
      Thread.sleep(6000);
      assertEquals("", printed.toString(), "the first sighting only records the image");
      image("sha256:2");
      Thread.sleep(6000);
    }
    finally {
      System.setOut(out);
      rootManager.setProjectSdk(before);
      RemoteDockerRuntime.ENGINE_IMAGES.clear();
    }
    // Compared after output is restored, with trim dropping the trailing line break.
    assertEquals("PythonSdkUpdater: updating " + sdk.getName(), printed.toString().trim());
  }
}

// Stand-in for the IDE host's FileTemplateUtil: a new file from a template. The text of the template resource
// (fileTemplates/internal/NAME.EXTENSION.ft, or NAME.ft where the name ends in the extension) is written with each
// ${property} replaced by its value; nothing else of the template language is stood in for.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class FileTemplateUtil {
  private FileTemplateUtil() {
  }

  public static PsiElement createFromTemplate(FileTemplate template, String fileName, Properties props, PsiDirectory directory)
    throws Exception {
    String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
    String name = template.getName().endsWith("." + extension) ? template.getName() : template.getName() + "." + extension;
    String resource = "fileTemplates/internal/" + name + ".ft";
    try (InputStream text = FileTemplateUtil.class.getClassLoader().getResourceAsStream(resource)) {
      if (text == null) throw new IOException("no file template " + resource);
      Path file = Path.of(directory.getVirtualFile().getPath(), fileName);
      String content = new String(text.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
      if (props != null) for (String key : props.stringPropertyNames()) content = content.replace("${" + key + "}", props.getProperty(key));
      // An existing file is overwritten here, where the IDE refuses to create a file that already
      // exists.
      Files.writeString(file, content);
      PsiManager manager = PsiManager.getInstance(directory.getProject());
      com.intellij.openapi.vfs.VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByNioFile(file);
      return manager.findFile(virtualFile);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}

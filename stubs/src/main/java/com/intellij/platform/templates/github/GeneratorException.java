// Stand-in for the IDE host's GeneratorException: a project template could not be fetched or unpacked.
package com.intellij.platform.templates.github;

public class GeneratorException extends Exception {
  public GeneratorException(String message) {
    super(message);
  }
}

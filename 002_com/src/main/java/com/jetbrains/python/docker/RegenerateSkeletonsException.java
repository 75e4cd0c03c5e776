/*
 * Unchecked exception that carries a cause and adds a "Regenerate skeletons" link to the end of
 * any notification message it formats.
 */
package com.jetbrains.python.docker;

import com.intellij.remote.ExceptionFix;

public class RegenerateSkeletonsException extends RuntimeException implements ExceptionFix {
  public RegenerateSkeletonsException(String message, Throwable cause) {
    super(message, cause);
  }

  @Override
  public void apply() {
    //TODO: implement!
  }

  @Override
  public String getNotificationMessage(String message) {
    return message + "\n<a href=\"#\">Regenerate skeletons</a>";
  }
}

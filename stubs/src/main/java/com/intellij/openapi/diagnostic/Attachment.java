// Stand-in for the IDE host's Attachment: a named text added to an error report.
package com.intellij.openapi.diagnostic;

public class Attachment {
  private boolean myIncluded;

  /**
   * Path and content are dropped here; the IDE keeps both for the report.
   */
  public Attachment(String path, String content) {
  }

  public boolean isIncluded() {
    return myIncluded;
  }

  public void setIncluded(boolean included) {
    myIncluded = included;
  }
}

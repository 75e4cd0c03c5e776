// Stand-in for the IDE host's CredentialsLanguageContribution: a language's settings for one credentials type.
package com.intellij.remote.ext;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.remote.CredentialsType;

public abstract class CredentialsLanguageContribution<T> {
  public static final ExtensionPointName<CredentialsLanguageContribution<?>> EP_NAME =
    ExtensionPointName.create("com.intellij.remote.credentialsLanguageContribution");

  public abstract CredentialsType<?> getType();

  public abstract T getLanguageContribution();

  public abstract Class<T> getLanguageContributionClass();

  /** The contribution of the given class registered for the credentials type, or null. */
  @SuppressWarnings("unchecked")
  public static <T> T find(Class<T> contributionClass, CredentialsType<?> type) {
    for (CredentialsLanguageContribution<?> c : EP_NAME.getExtensionList()) {
      if (c.getLanguageContributionClass() == contributionClass && c.getType() == type) return (T)c.getLanguageContribution();
    }
    return null;
  }
}

// Stand-in for the remote-SDK plug-in's VagrantCredentialsLanguageContributor: marks a language's Vagrant support.
package com.jetbrains.plugins.remotesdk;

public interface VagrantCredentialsLanguageContributor {
}

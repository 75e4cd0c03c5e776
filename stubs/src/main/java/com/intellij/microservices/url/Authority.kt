// Stand-in for the IDE host's Authority (microservices plug-in): the host part of a URL.
package com.intellij.microservices.url

sealed class Authority {
  data class Exact(val text: String) : Authority()
}

// Stand-in for the IDE host's UrlConstants (microservices plug-in).
package com.intellij.microservices.url

object UrlConstants {
  @JvmField
  val HTTP_SCHEMES: List<String> = listOf("http://", "https://")

  @JvmField
  val HTTP_METHODS: List<String> = listOf("GET", "POST", "PUT", "DELETE", "PATCH", "HEAD", "OPTIONS", "TRACE")
}

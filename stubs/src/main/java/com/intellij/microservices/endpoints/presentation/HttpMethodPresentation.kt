// Stand-in for the IDE host's HttpMethodPresentation (microservices plug-in): an endpoint shown as "METHOD url".
package com.intellij.microservices.endpoints.presentation

import com.intellij.navigation.ItemPresentation
import javax.swing.Icon

class HttpMethodPresentation(val url: String?, val httpMethod: String?, private val location: String?, private val icon: Icon?) :
  ItemPresentation {
  override fun getPresentableText(): String = listOfNotNull(httpMethod, url).joinToString(" ")
  override fun getLocationString(): String? = location
  override fun getIcon(unused: Boolean): Icon? = icon
}

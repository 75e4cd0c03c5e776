// Stand-in for the IDE host's EndpointType and EndpointTypes (microservices plug-in): the kinds of endpoints.
package com.intellij.microservices.endpoints

class EndpointType(val queryTag: String)

object EndpointTypes {
  @JvmField
  val HTTP_SERVER_TYPE = EndpointType("HTTP-Server")
}

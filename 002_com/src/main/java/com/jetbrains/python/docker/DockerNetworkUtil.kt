package com.jetbrains.python.docker

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.docker.remote.run.runtime.DockerUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import com.intellij.remoteServer.configuration.RemoteServersManager

import java.net.InterfaceAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URI

val INADDR_ANY = "0.0.0.0"

/**
 * The address of the host the local and Docker containers are run on.
 *
 * This method tries different ways to discover the address depending on a type of Docker connection.
 *
 * @param configuration configuration of Docker cloud account
 * @return host address value
 * @throws IllegalStateException when the host address cannot be detected for the connection
 */
fun getHostAddress(configuration: DockerCloudConfiguration): String {
  // Order matters. A Unix socket is resolved by OS first, then a machine setting, then the Windows
  // legacy check. Any other connection throws.
  return when {
    DockerUtil.isUnixSocket(configuration) -> when {
      SystemInfo.isWindows -> {
        throw IllegalStateException("Unix domain socket ${configuration.apiUrl} is not supported on Windows")
      }

      SystemInfo.isMac -> getDockerForMacHostAddress()
      else -> getDockerForLinuxHostAddress()
    }

    configuration.machine != null -> getVirtualBoxHostAddress()

    isDockerForWindowsLegacyClientConnection(configuration) -> getDockerForWindowsHostAddress()

    else -> throw IllegalStateException("Host address cannot be detected for ${configuration.apiUrl} Docker connection")
  }
}

private const val DOCKER_FOR_MAC_LOCALHOST_DNS_NAME = "docker.for.mac.localhost"
private const val DOCKER_FOR_LINUX_NETWORK_INTERFACE_NAME = "docker0"
private const val DOCKER_FOR_WINDOWS_DEFAULT_HOST_IP_ADDRESS = "10.0.75.1"
private const val VIRTUAL_BOX_HOST_IP = "10.0.2.2"

private val LOG = Logger.getInstance("#com.jetbrains.python.docker.DockerNetworkUtilKt")

private fun getDockerForLinuxHostAddress(): String {
  // Throws IllegalStateException when docker0 is absent or has no address.
  val hostAddress = getInterfaceHostAddress(DOCKER_FOR_LINUX_NETWORK_INTERFACE_NAME)
  LOG.debug("Using $hostAddress host machine address taken from $DOCKER_FOR_LINUX_NETWORK_INTERFACE_NAME network interface")
  return hostAddress
}

private fun getDockerForMacHostAddress(): String {
  LOG.debug("Using $DOCKER_FOR_MAC_LOCALHOST_DNS_NAME host machine address available for Docker 17.06+")
  return DOCKER_FOR_MAC_LOCALHOST_DNS_NAME
}

private fun getVirtualBoxHostAddress(): String {
  LOG.debug("Using VirtualBox host machine default IP address $VIRTUAL_BOX_HOST_IP")
  return VIRTUAL_BOX_HOST_IP
}

fun getDockerForWindowsHostAddress(): String {
  LOG.debug("Using Docker for Windows default host machine IP address $DOCKER_FOR_WINDOWS_DEFAULT_HOST_IP_ADDRESS")
  return DOCKER_FOR_WINDOWS_DEFAULT_HOST_IP_ADDRESS
}

fun isDockerForWindowsLegacyClientConnection(configuration: DockerCloudConfiguration) = when {
  SystemInfo.isWindows -> {
    val apiUrl = configuration.apiUrl
    apiUrl != null && (apiUrl.toLowerCase().contains("127.0.0.1:2375") || apiUrl.toLowerCase().contains("localhost:2375"))
  }
  else -> false
}

/**
 * Returns the configuration of the Docker account named in the given credentials.
 *
 * @param credentials credentials holding the name of the account to search
 * @return a configuration of a Docker account
 * @throws IllegalStateException when Docker account name is not set or such account could not be found
 */
fun getDockerCloudConfiguration(credentials: DockerCredentialsHolder): DockerCloudConfiguration {
  return getDockerCloudConfiguration(credentials.accountName)
}

fun getDockerCloudConfiguration(credentials: DockerComposeCredentialsHolder): DockerCloudConfiguration {
  return getDockerCloudConfiguration(credentials.accountName)
}

fun getDockerCloudConfiguration(accountName: String?): DockerCloudConfiguration {
  // A blank name is rejected the same way as null.
  if (accountName != null && !accountName.isBlank()) {
    val server = RemoteServersManager.getInstance().findByName(accountName, DockerCloudType.getInstance())
    if (server != null) {
      // Throws ClassCastException if the found server's configuration is not a Docker one.
      return server.configuration as DockerCloudConfiguration
    }
    else {
      throw IllegalStateException("Docker account not found")
    }
  }
  else {
    throw IllegalStateException("Docker account not specified")
  }
}

@Throws(SocketException::class)
fun getInterfaceHostAddress(networkInterfaceName: String): String {
  // getByName returns null for an unknown name, which becomes an IllegalStateException below.
  // Lookup errors propagate as SocketException.
  val networkInterface = NetworkInterface.getByName(networkInterfaceName)
  if (networkInterface != null) {
    val description = getInterfaceHostAddress(networkInterface.interfaceAddresses)
    if (description != null) {
      return description
    }
    else throw IllegalStateException("Host address for network interface $networkInterfaceName is absent")
  }
  else throw IllegalStateException("Network interface $networkInterfaceName could not be found")
}

private fun getInterfaceHostAddress(interfaceAddresses: Iterable<InterfaceAddress>): String? {
  // The return inside the inline lambda leaves the whole function, so the first address with a
  // broadcast address wins. Otherwise the accumulator is ignored and the last address is kept. An
  // empty list yields null.
  return interfaceAddresses.fold<InterfaceAddress, String?>(null) { _, interfaceAddress ->
    // Prefer the address that has a broadcast address (inet4), otherwise take the last one
    if (interfaceAddress.broadcast != null)
      return interfaceAddress.address.hostAddress
    else
      interfaceAddress.address.hostAddress
  }
}

fun getDockerEngineAddress(configuration: DockerCloudConfiguration): String? {
  val apiUrl = configuration.apiUrl ?: throw IllegalArgumentException("Docker Engine API URL must be specified")
  // On non-Windows a Unix socket has no network host, so null is returned instead of throwing.
  return if (DockerUtil.isUnixSocket(configuration)) {
    when {
      SystemInfo.isWindows -> throw IllegalStateException("Unix domain socket $apiUrl is not supported on Windows")
      else -> null
    }
  }
  else {
    // The URI constructor throws URISyntaxException on malformed input. The host is null when no
    // host part can be parsed, so callers must handle null here too.
    URI(apiUrl).host // host of (http|https)://<host>[:<port>] Docker Engine API URL
  }
}

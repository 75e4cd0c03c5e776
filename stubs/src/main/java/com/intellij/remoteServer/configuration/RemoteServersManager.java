// Stand-in for the IDE host's RemoteServersManager: the configured remote servers (Docker ...), found by name and type.
package com.intellij.remoteServer.configuration;

import com.intellij.remoteServer.ServerType;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps servers in memory only; a server from createServer is found by findByName only after
 * addServer, which matches the type by identity.
 */
public class RemoteServersManager {
  private static final RemoteServersManager INSTANCE = new RemoteServersManager();
  private final List<RemoteServer<?>> myServers = new CopyOnWriteArrayList<>();

  public static RemoteServersManager getInstance() {
    return INSTANCE;
  }

  public <C> RemoteServer<C> createServer(ServerType<C> type, String name) {
    C configuration = type.createDefaultConfiguration();
    return new RemoteServer<>() {
      @Override public String getName() { return name; }
      @Override public ServerType<C> getType() { return type; }
      @Override public C getConfiguration() { return configuration; }
    };
  }

  public void addServer(RemoteServer<?> server) {
    myServers.add(server);
  }

  @SuppressWarnings("unchecked")
  public <C> RemoteServer<C> findByName(String name, ServerType<C> type) {
    for (RemoteServer<?> server : myServers) {
      if (server.getType() == type && server.getName().equals(name)) return (RemoteServer<C>)server;
    }
    return null;
  }
}

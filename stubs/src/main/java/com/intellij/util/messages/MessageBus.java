// Stand-in for the IDE host's MessageBus: a topic's publisher calls, in order, each listener the descriptors
// register for the topic's listener interface (<applicationListeners><listener topic=... class=.../>), then each
// handler subscribed to the topic through a connection of this bus.
package com.intellij.util.messages;

import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

public class MessageBus {
  private final String myListenersPointName;

  public MessageBus(String listenersPointName) {
    myListenersPointName = listenersPointName;
  }

  /** A project's bus: its listeners are made for that project (a constructor taking the project), once each. */
  public MessageBus(String listenersPointName, com.intellij.openapi.project.Project project) {
    myListenersPointName = listenersPointName;
    myProject = project;
  }

  private com.intellij.openapi.project.Project myProject;
  private final java.util.Map<ExtensionComponentAdapter<Object>, Object> myProjectListeners = new java.util.HashMap<>();

  private Object listener(ExtensionComponentAdapter<Object> adapter) {
    if (myProject == null) return adapter.getInstance();
    synchronized (myProjectListeners) {
      return myProjectListeners.computeIfAbsent(adapter, a -> a.createInstance(myProject));
    }
  }

  private final java.util.List<Object[]> mySubscribers = new java.util.concurrent.CopyOnWriteArrayList<>();   // {topic, handler, connection}

  public MessageBusConnection connect() {
    return new MessageBusConnection(this);
  }

  /** A connection that ends with the given disposable (nothing to end here). */
  public MessageBusConnection connect(com.intellij.openapi.Disposable parentDisposable) {
    // The disposable is ignored: handlers stay subscribed until disconnect(), while the host
    // disconnects once the disposable is disposed.
    return new MessageBusConnection(this);
  }

  void subscribe(MessageBusConnection connection, Topic<?> topic, Object handler) {
    mySubscribers.add(new Object[]{topic, handler, connection});
  }

  void disconnect(MessageBusConnection connection) {
    mySubscribers.removeIf(subscriber -> subscriber[2] == connection);
  }

  public <L> L syncPublisher(Topic<L> topic) {
    Class<L> listenerClass = topic.getListenerClass();
    Object publisher = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) {
        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : topic.toString();
      }
      for (ExtensionComponentAdapter<Object> adapter : ExtensionsAreaImpl.getInstance().<Object>getAdapters(myListenersPointName)) {
        if (!listenerClass.getName().equals(adapter.getAttribute("topic"))) continue;
        try {
          method.invoke(listener(adapter), args);
        }
        catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
      for (Object[] subscriber : mySubscribers) {
        if (subscriber[0] != topic) continue;
        try {
          method.invoke(subscriber[1], args);
        }
        catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
      return null;
    });
    return listenerClass.cast(publisher);
  }
}

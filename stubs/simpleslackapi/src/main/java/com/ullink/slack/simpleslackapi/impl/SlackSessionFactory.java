/*
 * A stand-in for the simpleslackapi class of the same name (no served version has the API the
 * messaging service calls): only the members called.
 */
package com.ullink.slack.simpleslackapi.impl;

import com.ullink.slack.simpleslackapi.SlackSession;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class SlackSessionFactory {

  public static SlackSession createWebSocketSlackSession(String authToken) {
    return new HttpSlackSession(authToken, Proxy.NO_PROXY);
  }

  public static SlackSession createWebSocketSlackSession(String authToken, Proxy.Type proxyType, String proxyAddress, int proxyPort) {
    return new HttpSlackSession(authToken, new Proxy(proxyType, new InetSocketAddress(proxyAddress, proxyPort)));
  }
}

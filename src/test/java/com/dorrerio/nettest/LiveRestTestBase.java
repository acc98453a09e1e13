/*
 * Moves the RestTestBase tests onto a real JDK HTTP server at a fixed local host and port, so code
 * under test can open its own HTTP connections back to the service.
 */
package com.dorrerio.nettest;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URI;

import org.glassfish.jersey.test.jdkhttp.JdkHttpServerTestContainerFactory;
import org.glassfish.jersey.test.spi.TestContainerFactory;

/**
 * RestTestBase served over real HTTP at HOST + "/nettest/rest/", for jobs whose code calls the
 * service back (or a worker) as host + "/nettest/rest/webapi/...".
 */
public abstract class LiveRestTestBase extends RestTestBase {
  /**
   * The port is picked once, when the class loads, and is shared by every subclass test.
   */
  protected static final String HOST = "http://127.0.0.1:" + freePort();

  @Override
  protected TestContainerFactory getTestContainerFactory() {
    // The JDK HTTP server listens on a real socket, which outside callers such as NTUtils requests
    // can reach.
    return new JdkHttpServerTestContainerFactory();
  }

  @Override
  protected URI getBaseUri() {
    return URI.create(HOST + "/nettest/rest/");
  }

  private static int freePort() {
    // Port 0 lets the system choose a free port; the socket is closed before the test server binds
    // that port.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}

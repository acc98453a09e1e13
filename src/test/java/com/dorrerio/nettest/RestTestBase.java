/*
 * Base for endpoint tests. It runs NTApplication inside JerseyTest and offers small helpers that
 * build webapi/ targets with query parameters and read the response body as a String.
 */
package com.dorrerio.nettest;

import com.dorrerio.nettest.core.NTApplication;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.test.JerseyTest;

/** Drives the endpoints through the Jersey application that web.xml serves. */
public abstract class RestTestBase extends JerseyTest {

  @Override
  protected Application configure() {
    return new NTApplication();
  }

  /** webapi/path with the query parameters given as name, value pairs. */
  protected WebTarget webapi(String path, String... params) {
    WebTarget t = target("webapi/" + path);
    // The loop stops at the last complete pair, so an odd trailing name is ignored; for example
    // ("a", "1", "b") adds only a=1.
    for (int i = 0; i + 1 < params.length; i += 2)
      t = t.queryParam(params[i], params[i + 1]);
    return t;
  }

  /** GET webapi/path with the query parameters given as name, value pairs. */
  protected String get(String path, String... params) {
    // In JAX-RS, get(String.class) throws for a non-success status, so a failing endpoint fails
    // the test instead of returning its body.
    return webapi(path, params).request().get(String.class);
  }

  protected String post(String path, String body) {
    // The body is sent as text/plain and takes no query parameters; the reply is read back as a
    // String.
    return target("webapi/" + path).request().post(Entity.entity(body, MediaType.TEXT_PLAIN), String.class);
  }
}

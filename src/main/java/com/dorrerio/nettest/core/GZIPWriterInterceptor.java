/*
 * Wraps a JAX-RS response body in a GZIP stream when the request's Accept-Encoding mentions gzip,
 * and otherwise lets the write pass through unchanged; the injected request headers decide which
 * path is taken.
 */
package com.dorrerio.nettest.core;

import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.ext.Provider;
import javax.ws.rs.ext.WriterInterceptor;
import javax.ws.rs.ext.WriterInterceptorContext;

/** Gzips the bodies of the resources bound with @Compress for clients that accept gzip. */
@Provider
@Compress
public class GZIPWriterInterceptor implements WriterInterceptor {

  @javax.ws.rs.core.Context
  private HttpHeaders headers;

  @Override
  public void aroundWriteTo(WriterInterceptorContext context) throws IOException, WebApplicationException {
    // Without injected headers the body is written plain; the test is a substring match, so any
    // header containing gzip qualifies.
    String accept = headers == null ? null : headers.getHeaderString(HttpHeaders.ACCEPT_ENCODING);
    if (accept == null || !accept.contains("gzip")) {
      context.proceed();
      return;
    }
    // Set before proceed, since the entity writer may commit the headers as soon as it starts
    // writing.
    context.getHeaders().putSingle(HttpHeaders.CONTENT_ENCODING, "gzip");
    GZIPOutputStream gzip = new GZIPOutputStream(context.getOutputStream());
    context.setOutputStream(gzip);
    try {
      context.proceed();
    } finally {
      // finish writes the GZIP trailer without closing the container's stream, and it runs even
      // when the writer throws.
      gzip.finish();
    }
  }
}

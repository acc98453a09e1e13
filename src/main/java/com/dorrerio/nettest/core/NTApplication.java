/*
 * Builds the Jersey configuration in its constructor by registering the resource, the exception
 * mapper, the gzip interceptor and Jackson, plus a ContextResolver that gives Jackson a
 * field-based ObjectMapper.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.core.exception.GenericExceptionMapper;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.ws.rs.ext.ContextResolver;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * The Jersey application that web.xml serves at /rest/*: the resource NTRestService (its
 * ResourceFilterBean comes in through @BeanParam), GenericExceptionMapper, the @Compress gzip
 * interceptor and a JSON provider. The service's result classes keep their state in plain,
 * mostly package-private fields, so the JSON provider reads and writes fields.
 */
public class NTApplication extends ResourceConfig {

  public NTApplication() {
    register(NTRestService.class);
    register(GenericExceptionMapper.class);
    register(GZIPWriterInterceptor.class);
    register(JacksonFeature.class);
    // JacksonFeature looks up ContextResolver<ObjectMapper> providers, so FieldMapper's mapper is
    // used in place of the default one; getContext ignores the type and returns the same mapper
    // for every class.
    register(FieldMapper.class);
  }

  /** The ObjectMapper of the JSON provider: it reads and writes fields of any visibility. */
  public static class FieldMapper implements ContextResolver<ObjectMapper> {
    /**
     * Getters, setters and creators are hidden (NONE) and only fields are detected, so a class's
     * JSON shape is exactly its field names; the single configured mapper is shared by all
     * requests.
     */
    private final ObjectMapper mapper = new ObjectMapper()
        .setVisibility(PropertyAccessor.ALL, Visibility.NONE)
        .setVisibility(PropertyAccessor.FIELD, Visibility.ANY);

    @Override
    public ObjectMapper getContext(Class<?> type) {
      return mapper;
    }
  }
}

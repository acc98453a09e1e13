/*
 * Declares a runtime-retained JAX-RS name-binding annotation that ties filters or interceptors to
 * the resources it marks.
 */
package com.dorrerio.nettest.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.ws.rs.NameBinding;

@NameBinding
@Retention(RetentionPolicy.RUNTIME)
public @interface Compress {}

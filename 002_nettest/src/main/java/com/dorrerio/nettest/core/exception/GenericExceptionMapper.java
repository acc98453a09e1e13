/*
 * Maps any Throwable handed to it to an HTTP 500 response whose body is an ErrorMessage.
 */
package com.dorrerio.nettest.core.exception;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

public class GenericExceptionMapper implements ExceptionMapper<Throwable>{

	@Override
	public Response toResponse(Throwable exception) {
		// The third argument is always an empty string, and getMessage returns null for exceptions
		// built without a message.
		ErrorMessage errorMessage = new ErrorMessage(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), exception.getMessage(), "");
    	return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                .entity(errorMessage)
                .build();
	}

}

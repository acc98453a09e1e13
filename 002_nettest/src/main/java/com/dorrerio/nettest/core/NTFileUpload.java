/*
 * Servlet that accepts a multipart POST, saves each file part under /tmp by its base name, and
 * answers with a small JSON status.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Log;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class NTFileUpload extends HttpServlet {

	private static final long serialVersionUID = 1L;
	Gson gson = new Gson();
	private static String className = "NTFileUpload";
	private final String UPLOAD_DIRECTORY = "/tmp/";

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

		Log.debugLog(className, "uploadZippedFile", "", "" , "Method start");
		JsonObject SUCCESSJsonObj = new JsonObject();
		
		// For a non-multipart request only a request attribute is set, and the response body is
		// the empty object {}.
		if(ServletFileUpload.isMultipartContent(request)){
			try {
				List<FileItem> multiparts = new ServletFileUpload(
						new DiskFileItemFactory()).parseRequest(request);
			
				for(FileItem item : multiparts){
					if(!item.isFormField()){
						// Keeps only the last path component of the client name, so
						// "dir/report.zip" is saved as "report.zip".
						String name = new File(item.getName()).getName();
						item.write( new File(UPLOAD_DIRECTORY + File.separator + name));
						// addProperty replaces earlier values, so with several file parts status
						// and fileName describe the last one saved.
						SUCCESSJsonObj.addProperty("status", "File uploaded successfully");
						SUCCESSJsonObj.addProperty("fileName", name);
					}
				}
				request.setAttribute("message", "File Uploaded Successfully");
			} catch (Exception ex) {
				Log.stackTraceLog(className, "uploadZippedFile", "", "","Exception:", ex);
				
				// Overwrites status with "error"; a fileName from parts saved before the failure
				// stays in the reply.
				SUCCESSJsonObj.addProperty("status", "error");
			}          
			
		}else{
			request.setAttribute("message",
					"Sorry this Servlet only handles file upload request");
		}
		
		response.setContentType("text/html");
		response.getWriter().print(gson.toJson(SUCCESSJsonObj));
	}
}

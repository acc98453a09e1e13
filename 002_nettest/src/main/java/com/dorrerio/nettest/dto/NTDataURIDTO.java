package com.dorrerio.nettest.dto;

/**
 * There is no no-argument constructor, so every instance starts with all four values from the
 * caller. The setters can replace any of them later.
 */
public class NTDataURIDTO {
	private String selector;
	private String templateid_pageid;
	private String fieldname;
	private String datauri;

	public NTDataURIDTO(String selector, String templateid_pageid, String fieldname, String datauri) {
		this.selector = selector;
		this.templateid_pageid = templateid_pageid;
		this.fieldname = fieldname;
		this.datauri = datauri;
	}

	/**
	 * @return the selector
	 */
	public String getSelector() {
		return selector;
	}

	/**
	 * @param selector the selector to set
	 */
	public void setSelector(String selector) {
		this.selector = selector;
	}

	/**
	 * @return the fieldname
	 */
	public String getFieldname() {
		return fieldname;
	}

	/**
	 * @param fieldname the fieldname to set
	 */
	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	/**
	 * @return the datauri
	 */
	public String getDatauri() {
		return datauri;
	}

	/**
	 * @param datauri the datauri to set
	 */
	public void setDatauri(String datauri) {
		this.datauri = datauri;
	}

	/**
	 * @return the templateid_pageid
	 */
	public String getTemplateid_pageid() {
		return templateid_pageid;
	}

	/**
	 * @param templateid_pageid the templateid_pageid to set
	 */
	public void setTemplateid_pageid(String templateid_pageid) {
		this.templateid_pageid = templateid_pageid;
	}
}

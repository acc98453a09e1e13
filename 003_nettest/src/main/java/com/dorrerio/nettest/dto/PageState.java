/*
 * Turns a comma-separated list of page names into a 256-entry mask of page ids, with ALL selecting
 * every entry.
 */
package com.dorrerio.nettest.dto;

import com.dorrerio.nettest.util.NVMetaData;

import java.util.ArrayList;
import java.util.List;

public class PageState {
	public int id;
	public String[] pageName;
	public boolean[] pageIds = new boolean[256];
	public List<PageStateRules> rules;
	/**
	 * For pages "ALL", pageName becomes the one-element array {"ALL"}.
	 */
	public PageState(int id, String pages) 
	{
		this.rules = new ArrayList<PageStateRules>();
		this.id = id;
		this.pageName = pages.split(",");
		convertPageNameTopageIds(pages);
	}
		
	private void convertPageNameTopageIds(String pages) 
	{
		if(pages.equals("ALL"))
		{
			for (int i = 0; i < 256; i++) 
			{
				pageIds[i] = true;
			}
		}
		else
		{
			for (String pagename : pages.split(",")) 
			{
				int pageid = NVMetaData.pageMapKeyIsPageName.get(pagename).getPageid();
				// Ids reported as -1 are skipped and leave the mask unchanged.
				if(pageid != -1)
				{
					pageIds[pageid]=true;
				}
			}
		}
	}
}

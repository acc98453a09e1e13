package com.dorrerio.nettest.dto;

import com.dorrerio.nettest.util.NVMetaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the rule list for a set of pages, with one flag per page id.
 */
public class PageState {

 public int id;

 public String[] pageName;

 /**
  * Indexed by page id, so a page id has to be between 0 and 255.
  */
 public boolean[] pageIds = new boolean[256];

 public List<PageStateRules> rules = new ArrayList<>();

 public PageState(int id, String pname) {
   this.id = id;
   pageName = pname.split(",");
   convertPageNameTopageIds(pname);
 }

 private void convertPageNameTopageIds(String pname) {
   System.out.println("convertPageNameTopageIds pageName=> " + pname);
   System.out.println("convertPageNameTopageIds NVMetaData.pageMapKeyIsPageName=> " + NVMetaData.pageMapKeyIsPageName);
   
   // "ALL" turns on every page id without consulting the page map.
   if (pname.equals("ALL")) {
     for (int i = 0; i < 256; i++) {
       pageIds[i] = true;// this code has been written in case of all so that all page of pageName can be valid.
     }
   } else {
     // Names are trimmed, and names absent from the page map are skipped. Pages whose id is -1 are left off.
     for (String pgNm : pname.split(",")) {
       pgNm = pgNm.trim();
       System.out.println("convertPageNameTopageIds pgNm=> " + pgNm);
       if (NVMetaData.pageMapKeyIsPageName.get(pgNm) == null) {
         continue;
       }
       int pageId = NVMetaData.pageMapKeyIsPageName.get(pgNm).getPageid();
       if (pageId != -1) {
         pageIds[pageId] = true;
       }
     }
     System.out.println("pageIds:" + Arrays.toString(pageIds));
   }
 }

}

/*
 * Loads a client's page metadata rows from PostgreSQL into two static lookup maps, one keyed by
 * page id and one by page name, both holding the same entry objects. Each init overload replaces
 * both maps with empty ones and then fills them, so readers of the public fields see only the
 * latest load and depend on init having run first.
 */
package com.dorrerio.nettest.util;

import com.dorrerio.nettest.dto.PageMetaDataEntry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class NVMetaData {
  
  public static HashMap<Integer, PageMetaDataEntry> pageMap;
  public static HashMap <String, PageMetaDataEntry> pageMapKeyIsPageName;
  
  private static final String className = "NVMetaData";

  private static void loadPageMetaData(String clientId, String dblocation, String dbnetVision) {
    System.out.println("loadPageMetaData called with  clientId : "+clientId + " and ip " + dblocation  + " and port " + dbnetVision);
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet rs = null;
    
    //create the query
    String query = "select * from nvpagemetadatatable_" + clientId ;
    try {
      /*Load the Driver*/
      Class.forName("org.postgresql.Driver");
     if(dblocation == null ){
     dblocation = "127.0.0.1";
     }
     if( dbnetVision == null){
     dbnetVision = "5432";
     }
      String url = "jdbc:postgresql://"+dblocation+":"+dbnetVision+"/test?user=dbuser&password=";
      if(Log.getTcgDebugLevel() > 2)
       Log.tcgLog(className, "loadPageMetaData", "connection string is:" + url + " query:" + query);
      connection = DriverManager.getConnection(url);
      
      statement = connection.prepareStatement(query);
      
      rs = statement.executeQuery();
      while(rs.next()) {
        int pageId = rs.getInt("pageid");
        String pageName = rs.getString("pagename");
        String pattern = rs.getString("pattern");
        PageMetaDataEntry pageEntry = new PageMetaDataEntry(pageId,pageName,pattern);
        // When two rows share a pagename, the later row wins in the name map, while rows with
        // distinct ids all stay in the id map.
        pageMap.put(pageId,pageEntry);
        System.out.println("Putting in pageMapKeyIsPageName name : "+pageName + " and value " + pageEntry );
        pageMapKeyIsPageName.put(pageName,pageEntry);
      }
    } catch (Exception e) {
      Log.tcgStackLog(className, "loadPageMetaData", "Exception in connecting to db ", e);
    } finally {
      NTQueryUtils.closeDBResources(connection, statement, rs);
    }
  }
  
  /**
   * synchronized serialises init calls against each other; the new maps are assigned before
   * loading starts, so they fill in place.
   */
  public static synchronized void init(String clientId, String dblocation, String dbnetVision){
    pageMap = new HashMap<Integer, PageMetaDataEntry>();
    pageMapKeyIsPageName = new HashMap<String, PageMetaDataEntry>();
    loadPageMetaData(clientId,dblocation,dbnetVision);
  }
 /**
  * Loads from the default host and port chosen in loadPageMetaData.
  */
 public static synchronized void init(String clientId){
    pageMap = new HashMap<Integer, PageMetaDataEntry>();
    pageMapKeyIsPageName = new HashMap<String, PageMetaDataEntry>();
    loadPageMetaData(clientId,null,null);
  }

}

/*
 * Shared count of finished pagedump downloads, added to in batches by downloader threads under a
 * lock.
 */
package com.dorrerio.nettest.tool;

public class NTPagedumpDownloadProgress {
  int pdCounter = 0;
  
  public NTPagedumpDownloadProgress(){
    
  }
  
  public synchronized void incrementCounter(int i){
    pdCounter += i;
  }
  
  public int getPdCounter(){
    return pdCounter;
  }

}

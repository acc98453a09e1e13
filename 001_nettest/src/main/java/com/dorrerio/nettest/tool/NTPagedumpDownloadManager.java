/*
 * Splits a list of pagedump paths into contiguous index ranges and downloads each range on its own
 * thread. All downloaders share the same records list and the same NTPagedumpDownloadProgress, so
 * their counts add up in one counter. run blocks until every download thread has finished.
 */
package com.dorrerio.nettest.tool;

import com.dorrerio.nettest.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NTPagedumpDownloadManager implements Runnable{
  
  private static final String className = "NTPagedumpDownloadManager";
  private int threadCount = 10;
  private ArrayList<String> records;
  private String serverName;
  private NTPagedumpDownloadProgress ntpdp;
  /**
   * A threadCount of zero or less keeps the default of 10.
   */
  public NTPagedumpDownloadManager(String serverName, ArrayList<String> records, int threadCount, NTPagedumpDownloadProgress ntpdp){
    this.serverName = serverName;
    this.records = records;
    if(threadCount > 0)
      this.threadCount = threadCount; 
    this.ntpdp = ntpdp;
  }
  
  @Override
  public void run(){
    startThreads();
  }
  
  private void startThreads() {
    List<Thread> threads = new ArrayList<>();
    int i = 0, chunkSize = 0;
    int threadRuns = 0;
    // Under 1000 records, ranges are 100 wide. For example, 250 records give 0-100, 100-200 and
    // 200-250, while 300 records give four ranges, the last being the empty 300-300.
    if(records.size() < 1000){ 
      chunkSize = 100; 
      threadRuns = records.size()/100 + 1; 
    }else{ 
      chunkSize = records.size()/threadCount; 
      threadRuns = threadCount; 
    }
    int j = chunkSize;
    Thread thread = null;
    for(int k = 1; k <= threadRuns; k++){
      // The last range always runs to the end of the list and takes the remainder: 1005 records
      // over 10 threads give chunks of 100 and a last range of 900-1005.
      if(k == threadRuns)j = records.size();
      Log.tcgLog(className, "startThreads", "start=" + i + " end=" + j);
      thread = new Thread(new NTPagedumpDownloader(serverName, records, i, j, ntpdp));
      threads.add(thread);
      thread.start();
      i = j;
      j = j + chunkSize;
    }
    for(Thread th : threads) {
      try {
        th.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    Log.tcgLog(className, "startThreads", "Pagedump Download finished for a thread of NTPagedumpDownloadManager, thread id: " + Thread.currentThread().getId());
  }
  
  public static void main(String[] args) {
  }

}

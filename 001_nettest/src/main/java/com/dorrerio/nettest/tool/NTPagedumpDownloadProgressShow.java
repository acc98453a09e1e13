/*
 * Polls a shared download counter every half second and turns it into a progress percentage. The
 * percentage is written to the CSV status file of the click-based generation or of the template
 * assignment, whichever was passed in. The loop ends when the counter reaches overallPdCount, when
 * stop() is called or when the sleep is interrupted.
 */
package com.dorrerio.nettest.tool;

import com.dorrerio.nettest.util.Log;

import java.util.Collections;

public class NTPagedumpDownloadProgressShow implements Runnable{
  private static final String className = "NTPagedumpDownloadProgressShow";
  private NTPagedumpDownloadProgress ntpdp;
  // set by stop() from the tool's thread
  private volatile boolean exit = false;
  private int overallPdCount;
  private ClickBasedTemplateGeneration cbtg;
  private TemplateAssignment ta;
  
  public NTPagedumpDownloadProgressShow(NTPagedumpDownloadProgress ntpdp){
    this.ntpdp = ntpdp;
  }
    
  public NTPagedumpDownloadProgressShow(NTPagedumpDownloadProgress ntpdp, int overallPdCount, ClickBasedTemplateGeneration cbtg){
    this.ntpdp = ntpdp;
    this.overallPdCount = overallPdCount;
    this.cbtg = cbtg;
  }
  
  public NTPagedumpDownloadProgressShow(NTPagedumpDownloadProgress ntpdp, int overallPdCount, TemplateAssignment ta){
    this.ntpdp = ntpdp;
    this.overallPdCount = overallPdCount;
    this.ta = ta;
  }
  public void stop(){
    exit = true;
  }
  
  @Override
  public void run() {
    int priviousPdCount = 0, currentPdCount = 0, pdCount = 0, priviousPercentage = 0, finalPercentage = 0;
    String percentage;
    // share of the overall progress covered by the download step
    int arg; 
    // Example with cbtg: 100 of 200 pagedumps give 100*30/200 = 15, written as 25 because the
    // download step starts at 10. With ta the same counts give 2, written as 7.
    if(cbtg != null)
      arg = 30;
    else if(ta != null)
      arg = 5;
    else
      arg = 0;
    while (true && !exit) {
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        Log.tcgStackLog(className, "run", "", e);
        break;
      }
      // stopped while asleep: the tool has gone on and writes its own progress (else a late
      // download percentage overwrote the tool's 100)
      if (exit)
        break;
      priviousPdCount = currentPdCount;
      currentPdCount = ntpdp.getPdCounter();
      
      if(cbtg != null || ta != null){
        finalPercentage = (currentPdCount*arg)/overallPdCount;
        // Writing only on a change keeps polls that see no new downloads from rewriting the file.
        if(finalPercentage != priviousPercentage) {
          if(cbtg != null){
            percentage = String.valueOf(10 + finalPercentage);
            cbtg.updateFile(true, null, 4, Collections.singletonMap(2, percentage), cbtg.csvFilePath);
            if (Log.getTcgDebugLevel() > 3) Log.tcgLog(className, "run", "Updating ClickBasedTemplateGenerator with percentage: " + percentage);
          }
          if(ta != null){
            percentage = String.valueOf(5 + finalPercentage);
            TemplateAssignment.nttask.updateFile(true, null, 5, Collections.singletonMap(2, percentage), TemplateAssignment.csvFilePath);
            if (Log.getTcgDebugLevel() > 3) Log.tcgLog(className, "run", "Updating TemplateAssignment with percentage: " + percentage);
          }
          
          priviousPercentage = finalPercentage;
        }
      }
      
      pdCount = currentPdCount - priviousPdCount; 
      // This compares with a fresh read of the counter, so a batch added after the read above
      // still ends the loop.
      if(overallPdCount == ntpdp.getPdCounter())exit = true;
    }
    Log.tcgLog(className, "run", "pagedump download progress measuring thread stopped");
  }
}

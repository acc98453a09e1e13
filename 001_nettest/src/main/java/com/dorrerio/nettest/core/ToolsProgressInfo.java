/*
 * Overall progress snapshot: per-task entries, the current item, overall progress, a done flag and
 * a record count.
 */
package com.dorrerio.nettest.core;

import java.util.ArrayList;

class ToolsProgressInfo {
  
  ArrayList<ToolsProgress> toolsData;
  String currentlyProcessing;
  int overallProgress;
  boolean done;
  public long processedRawRecordCount = 0;
}

/*
 * Static lookup tables, all indexed by the same subtask id 0 to 6, that map an id to its display
 * name and to its progress weight in each run mode.
 */
package com.dorrerio.nettest.core;

/**
 * The subtasks of a test identification run, indexed by the subtask id in the Task_<id>.csv
 * rows: 0 is the whole task, 1 the clustered NetTest identification, 2 PatternIdentifier,
 * 3 UniqueClickIdentifier, 4 ClickBasedTemplateGeneration, 5 TemplateAssignment and 6 the final
 * NetTest pass. The weights are each subtask's share of the overall progress in percent: a replay
 * run has only subtasks 2 and 6, a functional run has 1 to 6; each mode's weights sum to 100.
 */
public class NTTaskFields {

  public static String[] taskIdName = {"TestCaseGeneration", "NetTest (clustered)", "PatternIdentifier",
      "UniqueClickIdentifier", "ClickBasedTemplateGeneration", "TemplateAssignment", "NetTest"};

  public static int[] replayWeight = {0, 0, 10, 0, 0, 0, 90};

  /**
   * 25 + 5 + 10 + 20 + 15 + 25 = 100; index 0, the whole task, carries no weight of its own in
   * either mode.
   */
  public static int[] functionalWeight = {0, 25, 5, 10, 20, 15, 25};
}

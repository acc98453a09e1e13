/*
 * Mutable holder pairing a long sid with an instance number and a weight; the constructor and
 * setters only store values.
 */
package com.dorrerio.nettest.core;

class SidInstance {
  private long sid;
  private int instance;
  private int weight;

  public SidInstance(long sid, int instance, int weight)
  {
    this.sid = sid;
    this.instance = instance;
    this.weight = weight;
  }

  public long getSid() {
    return sid;
  }

  public void setSid(long sid) {
    this.sid = sid;
  }

  public int getInstance() {
    return instance;
  }

  public void setInstance(int instance) {
    this.instance = instance;
  }

  public int getWeight() {
    return weight;
  }

  public void setWeight(int weight) {
    this.weight = weight;
  }

}

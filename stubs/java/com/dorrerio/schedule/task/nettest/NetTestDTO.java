package com.dorrerio.schedule.task.nettest;

/**
 * Stand-in for the scheduler's NetTest task request, the JSON body it POSTs to
 * /executeandscheduletest when a scheduled task fires: test plan ids (comma separated),
 * profile, build, release, priorities (comma separated, or "all"), host, cluster mode and mail.
 */
public class NetTestDTO {
  private String testPlanId;
  private int profile;
  private int build;
  private String release;
  private String priority;
  private String host;
  private boolean clusterMode;
  private MailInfo mailInfo;

  public static class MailInfo {
    private String mailTo;
    private String mailBody;
    private String mailSubject;

    public String getMailTo() {
      return mailTo;
    }

    public void setMailTo(String mailTo) {
      this.mailTo = mailTo;
    }

    public String getMailBody() {
      return mailBody;
    }

    public void setMailBody(String mailBody) {
      this.mailBody = mailBody;
    }

    public String getMailSubject() {
      return mailSubject;
    }

    public void setMailSubject(String mailSubject) {
      this.mailSubject = mailSubject;
    }
  }

  public String getTestPlanId() {
    return testPlanId;
  }

  public void setTestPlanId(String testPlanId) {
    this.testPlanId = testPlanId;
  }

  public int getProfile() {
    return profile;
  }

  public void setProfile(int profile) {
    this.profile = profile;
  }

  public int getBuild() {
    return build;
  }

  public void setBuild(int build) {
    this.build = build;
  }

  public String getRelease() {
    return release;
  }

  public void setRelease(String release) {
    this.release = release;
  }

  public String getPriority() {
    return priority;
  }

  public void setPriority(String priority) {
    this.priority = priority;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public boolean isClusterMode() {
    return clusterMode;
  }

  public void setClusterMode(boolean clusterMode) {
    this.clusterMode = clusterMode;
  }

  public MailInfo getMailInfo() {
    return mailInfo;
  }

  public void setMailInfo(MailInfo mailInfo) {
    this.mailInfo = mailInfo;
  }
}

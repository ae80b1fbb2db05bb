package com.tencent.mbox.cp;

/*
 * Local, offline stand-in of the QQ MBox SDK's own-player record (served by no registry), with the
 * fields its callers MBoxSession and ChallengeRankScreen read.
 */
public class UserInfo {

  public String uid;
  public String nickName;
  public int sex;
  public int score;
  public int level;
  public String dataKey;
  public String dataValue;
  public int status;
  public int age;
}

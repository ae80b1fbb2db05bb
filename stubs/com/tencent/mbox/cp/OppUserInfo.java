package com.tencent.mbox.cp;

/*
 * Local, offline stand-in of the QQ MBox SDK's opponent record (served by no registry), with the
 * fields its callers MBoxSession and ChallengeRankScreen read.
 */
public class OppUserInfo {

  public String uid;
  public String nickName;
  public int sex;
  public int score;
  public int level;
  public String dataKey;
  public String dataValue;
}

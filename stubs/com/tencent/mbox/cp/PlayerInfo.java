package com.tencent.mbox.cp;

/*
 * Local, offline stand-in of the QQ MBox SDK's player-list entry (served by no registry), with the
 * fields its caller ChallengeRankScreen reads.
 */
public class PlayerInfo {

  public String uid;
  public String nickName;
  public int sex;
  public int score;
  public String dataKey;
  public String dataValue;
}

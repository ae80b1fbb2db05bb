package com.tencent.mbox.cp;

/*
 * Local, offline stand-in of the QQ MBox SDK's own-player record (served by no registry), with the
 * fields its callers MBoxSession and ChallengeRankScreen read: the opponent record's and two more.
 */
public class UserInfo extends OppUserInfo {

  public int status;
  public int age;
}

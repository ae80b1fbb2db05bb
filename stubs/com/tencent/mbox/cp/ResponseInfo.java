package com.tencent.mbox.cp;

/*
 * Local, offline stand-in of the QQ MBox SDK's answer (served by no registry), written from its
 * callers MBoxSession and ChallengeRankScreen: a code (0 = ok) and a message.
 */
public class ResponseInfo {

  private int code;
  private String message;

  public ResponseInfo(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }
}

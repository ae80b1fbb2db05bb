package com.tencent.mbox.cp;

/*
 * Local, offline stand-in of the listener of Tencent's QQ MBox SDK (served by no registry),
 * written from its caller MBoxSession: the service answers each request through notify.
 */
public interface InfoListener {

  void notify(int type, ResponseInfo info);
}

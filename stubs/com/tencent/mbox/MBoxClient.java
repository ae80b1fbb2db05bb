package com.tencent.mbox;

import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.OppUserInfo;
import com.tencent.mbox.cp.PlayerInfo;
import com.tencent.mbox.cp.ResponseInfo;
import com.tencent.mbox.cp.UserInfo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/*
 * Local, offline stand-in of the client of Tencent's QQ MBox SDK (QQ sign-in, ranking and
 * challenges), which no registry serves. Written from its callers MBoxSession and
 * ChallengeRankScreen, not from the vendor's SDK, and it never goes on the network:
 * - the login page (startMBox 12 or 17) is a small Form whose OK logs in the one local player;
 *   either key returns to the Displayable the game handed over; the forum (10) is a Form that
 *   says it has nothing to show, and its key returns;
 * - uploadUserData keeps the player's best score with its key and value in memory; 1001 answers
 *   the local player built from them, 2005 the ranking of the uploads ("score|nick|#|...");
 * - there are no other players: the player list is empty, and 1002, join and give up answer a
 *   non-zero code.
 * Every request is answered at once through InfoListener.notify.
 */
public class MBoxClient implements CommandListener {

  private static final String LOCAL_UID = "10000";
  private static final String LOCAL_NICK = "本机玩家";

  private Display display;
  private Displayable back;
  private InfoListener listener;
  private Form loginPage;
  private Form forumPage;
  private boolean inForum;
  private Command okCommand;
  private boolean login;
  private boolean uploaded;
  private int bestScore;
  private String dataKey = "0";
  private String dataValue = "0";
  private UserInfo userInfo;
  private OppUserInfo oppUserInfo;
  private PlayerInfo[] playersInfo = new PlayerInfo[0];

  public MBoxClient(MIDlet midlet, Display display, Displayable back, InfoListener listener,
      int screenWidth, int screenHeight, int leftSoftKey, int rightSoftKey, int timeout,
      int zoneId, String title) {
    this.display = display;
    this.back = back;
    this.listener = listener;
  }

  public void startMBox(int connection, int page) {
    if (page == 12 || page == 17) {
      if (loginPage == null) {
        loginPage = page("QQ登录", "本机离线版：以" + LOCAL_NICK + "的身份登录（不联网）。");
        okCommand = new Command("登录", Command.OK, 1);
        loginPage.addCommand(okCommand);
      }
      display.setCurrent(loginPage);
    } else if (page == 10) {
      if (forumPage == null) {
        forumPage = page("QQ社区", "本机离线版：没有社区内容。");
      }
      inForum = true;
      display.setCurrent(forumPage);
    }
  }

  private Form page(String title, String text) {
    Form form = new Form(title);
    form.append(text);
    form.addCommand(new Command("返回", Command.BACK, 1));
    form.setCommandListener(this);
    return form;
  }

  public void commandAction(Command command, Displayable page) {
    if (command == okCommand) {
      login = true;
    }
    inForum = false;
    display.setCurrent(back);
  }

  public boolean isInForum() {
    return inForum;
  }

  public boolean isLogin() {
    return login;
  }

  public UserInfo getUserInfo() {
    return userInfo;
  }

  public OppUserInfo getOppUserInfo() {
    return oppUserInfo;
  }

  public PlayerInfo[] getPlayersInfo() {
    return playersInfo;
  }

  public void uploadUserData(int score, String oppUid, int oppScore, int mode, String key,
      String value, String extra) {
    if (!uploaded || score > bestScore) {
      bestScore = score;
      dataKey = key;
      dataValue = value;
      uploaded = true;
    }
    listener.notify(4, new ResponseInfo(0, "上传成功"));
  }

  public void requestData(int request) {
    switch (request) {
      case 1001:
        userInfo = new UserInfo();
        userInfo.uid = LOCAL_UID;
        userInfo.nickName = LOCAL_NICK;
        userInfo.score = uploaded ? bestScore : 0;
        userInfo.level = 1;
        userInfo.dataKey = dataKey;
        userInfo.dataValue = dataValue;
        userInfo.status = 0;
        listener.notify(7, new ResponseInfo(0, ""));
        break;

      case 1002:
        oppUserInfo = null;
        listener.notify(8, new ResponseInfo(1, "没有挑战对手"));
        break;

      case 2005:
        listener.notify(3, new ResponseInfo(0, uploaded ? bestScore + "|" + LOCAL_NICK : null));
        break;
    }
  }

  public void requestPlayerInfo(int tab, int count, int page) {
    playersInfo = new PlayerInfo[0];
    listener.notify(9, new ResponseInfo(0, ""));
  }

  public void joinChallenge(String uid, String dataValue, int score) {
    listener.notify(10, new ResponseInfo(1, "没有这个玩家"));
  }

  public void giveupChallenge(String uid) {
    listener.notify(11, new ResponseInfo(1, "没有进行中的挑战"));
  }
}

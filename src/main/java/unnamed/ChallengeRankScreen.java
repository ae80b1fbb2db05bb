/*
 * Drives the online score and challenge screens of a 240x320 game: a ranking list, a score-upload
 * banner, a login prompt, an opponent list, a challenge detail panel and a give-up screen, keyed
 * by the states 60000 to 60005. The host calls onStateChanged when a state opens and paintState
 * every frame, and paintState both draws and reads GameScreen.lastKeyCode, so key handling happens
 * during painting. Network work goes through mboxManager and its client, and replies come back
 * through onRequestDone and onResponse. There the markers userDataUpdated and opponentDataUpdated
 * decide which screen or stage follows each own-info (1001) or opponent-info (1002) reply.
 * BattleScreen.reward is shared state, set here from the uploaded score measured against the own
 * best or the opponent's score.
 */
package unnamed;

import com.tencent.mbox.cp.ResponseInfo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Serves as the session's result listener and as the cell drawer of listView, whose drawPart
 * callback paints each opponent row of the 60003 list.
 */
public final class ChallengeRankScreen implements ResultListener, SpriteDrawer {

  /**
   * Index into mboxManager.playersInfo of the opponent picked on the list; the retry and
   * re-challenge keys of states 60004 and 60005 reuse it.
   */
  private int selectedOpponent;
  /**
   * Host that switches screens, draws backdrops, tabs and key labels, and receives the back,
   * confirm, reset and start-game actions.
   */
  private ScreenHandler commandHandler;
  private MBoxSession mboxManager;
  private String title;
  private String uploadKey;
  private String uploadExtra;
  private String[] lines;
  private int scrollIndex;
  /**
   * Stage of the upload banner (state 60001): 0 offer, 1 uploading, 2 upload failed, 3 result, 5
   * connecting, 6 data fetch failed. Stage 4 is only passed through inside setStage.
   */
  private int status;
  private int uploadScore;
  private String statusMessage;
  /**
   * When set, a closing banner hands control back through commandHandler.backToTable(); every
   * cancel key sets it and every upload or retry key clears it.
   */
  private boolean backToTable;
  /**
   * Snapshot of the own score taken when state 60001 opens, before the upload changes the stored
   * best; setStage(3) compares the new score with it.
   */
  private int userScore;
  /**
   * Snapshot of the own challenge status from the same moment; 1 makes setStage(3) and onResponse
   * treat the upload as an opponent challenge.
   */
  private int userStatus;
  /**
   * Content mode of the ranking list: 1 loading, 2 parsed score records, 3 plain message text.
   */
  private int listMode;
  /**
   * Action of the right key on the ranking list: 0 calls onBack, 1 calls onConfirm.
   */
  private int returnTo;
  /**
   * A non-empty value makes drawMessage draw the error overlay; onRequestDone fills it for failed
   * requests of type 1 and 6.
   */
  private String errorText = "";
  public boolean active;
  /**
   * Left edge of the scrolling own-info text on the opponent list; it starts at the right screen
   * edge.
   */
  private int marqueeX = 240;
  /**
   * Set when an upload finishes while no own user info is cached; setStage(3) then judges the
   * score against the freshly fetched best with >= and clears it.
   */
  private boolean isContinue;
  /**
   * State of the opponent list (60003): 0 loading, 1 shown, 2 failed.
   */
  private int listState;
  /**
   * Category tab of the opponent list; the tab keys keep it within 1 to 4, and drawTab receives it
   * minus one.
   */
  private int retryIndex = 4;
  /**
   * Top y of the panel area shared by the list, the challenge panels and the banner text.
   */
  private int contentY = 72;
  /**
   * State of the challenge panel (60004): 0 connecting, 1 joined, 2 error, 3 already in another
   * challenge.
   */
  private int joinState;
  /**
   * State of the give-up screen (60005): 0 connecting, 1 succeeded, 2 failed.
   */
  private int giveupState;
  /**
   * Frame counter kept in 0..3 that makes the list's scroll arrows bob.
   */
  private int animFrame;
  private int nameX = 35;
  /**
   * Names drawn wider than this many pixels on the challenge panel are cut to two characters plus
   * "~".
   */
  private int maxNameWidth = 196;
  // what to do once the opponent info (request 1002) has arrived
  private int opponentDataUpdated = -1;
  // what to do once the own user info (request 1001) has arrived
  private int userDataUpdated = -1;
  /**
   * While this or needUpdateOpponentInfo is set, stage 0 shows a waiting text instead of the
   * upload offer; each clears once the matching info is cached.
   */
  private boolean needUpdateUserInfo;
  private boolean needUpdateOpponentInfo;
  /**
   * Frames spent waiting in stage 0; past 100 the banner switches to stage 6.
   */
  private int latencyTime;
  private ListView listView;

  /**
   * Only midlet, display, parent and handler are used; the session gets fixed soft-key codes -6
   * and -7, a 240x320 size, the still-empty title and this object as its listener.
   */
  public ChallengeRankScreen(MIDlet midlet, Display display,
      Displayable parent, int leftSoftKey, int rightSoftKey, int screenWidth, int screenHeight,
      int timeout, int zoneId, ScreenHandler handler) {
    this.commandHandler = null;
    this.mboxManager = null;
    this.title = "";
    this.lines = null;
    this.scrollIndex = 0;
    this.status = 0;
    this.uploadScore = 0;
    this.statusMessage = "";
    this.isContinue = false;
    mboxManager = new MBoxSession(midlet, display, parent, -6, -7, 240, 320, this, 20, 55, title);
    this.commandHandler = handler;

    // The list view receives this object as its cell drawer, so drawPart paints its cells.
    if (listView == null) {
      listView = new ListView(0, 1, 1, this);
    }
  }

  /**
   * Wraps text at "\n" and at the given pixel width into lines, which drawScrollList and
   * drawMessage then show; scrollIndex is left as it was.
   */
  private void setLines(String text, int text_max_width) {

    String delim = "\n";
    lines = TextBox.splitTextWrapped(text, delim, text_max_width, false);
  }

  /**
   * Draws lines as a one-line-per-20px scrolling column and handles the scroll keys on the same
   * frame, so a key press shows before the text is drawn.
   */
  private void drawScrollList(int text_x, int text_y, int scrollbar_x, int height,
      int anchor, int text_color, int outline_color) {

    // Example: height 265 gives 13 visible lines, height 320 gives 16.
    int numVisibleLines = height / 20;
    // Down keys (-2, '8') move only while a further page exists, and up keys (-1, '2') only above
    // the top, so scrollIndex stays within the text.
    switch (GameScreen.pressedKey) {
      case -2:
      case 56: // '8'
        if (scrollIndex + numVisibleLines < lines.length)
          scrollIndex = GameScreen.wrapUp(scrollIndex, lines.length, false);
        break;

      case -1:
      case 50: // '2'
        if (scrollIndex > 0)
          scrollIndex = GameScreen.wrapDown(scrollIndex, lines.length, false);
        break;
    }
    // The scrollbar appears only when the text is longer than the window. Example: 30 lines,
    // height 265, scrollIndex 5 puts the thumb 5*265/30 = 44px down and makes it 13*265/30 = 114px
    // long.
    if (numVisibleLines < lines.length) {
      GameScreen.graphics.setColor(9546);
      GameScreen.graphics.drawRect(scrollbar_x, text_y, 2, height);
      GameScreen.graphics.setColor(745597); 
      GameScreen.graphics.fillRect(scrollbar_x + 1, text_y, 1, height);
      GameScreen.graphics.setColor(4848122);
      GameScreen.graphics.fillRect(scrollbar_x + 1, text_y + (scrollIndex * height)
          / lines.length, 1, (numVisibleLines * height) / lines.length);
    }
    GameScreen.graphics.setColor(0);
    int l = text_y;
    // Draws from scrollIndex and stops at the window size or at the end of lines, whichever comes
    // first.
    for (int k = scrollIndex; k < scrollIndex + numVisibleLines
        && k < lines.length; k++) {
      GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, lines[k], text_x, l, anchor, text_color,
          outline_color);
      l += 20;
    }

  }

  /**
   * Sets the banner stage and runs that stage's entry work; status is written before the switch,
   * so a nested call in a case overrides it.
   */
  private void setStage(int command, String message) {

    status = command;
    switch (command) {
      default:
        break;

      // Stage 4 starts an upload: the nested setStage(1) moves status to 1 and opens request
      // tracking of type 2, and only then is the score sent, so the reply lands in onRequestDone
      // type 2.
      case 4: // '\004'
        MBoxSession.passThrough = 0;
        setStage(1, "正在上传...");
        mboxManager.uploadScore(uploadScore, uploadKey, uploadExtra, "");
        break;

      case 2: // '\002'
        statusMessage = message;
        break;

      case 1: // '\001'
        // Request type 2 is the one onRequestDone handles as the upload result, failed or not.
        mboxManager.beginRequest(2);
        break;

      case 0: // '\0'
        statusMessage = message;
        break;
	  // Builds the result text and final reward once the upload has succeeded and the own info,
	  // and for a challenge the opponent info, has been fetched again.
	  case 3:
	  	  {
	  String bs = "`qqnet.userInfo = " + mboxManager.userInfo ;
	    new StringBuffer().append(bs).toString();
	  bs = "`qqnet.userInfo.status = " + mboxManager.userInfo.status ;
	  new StringBuffer().append(bs).toString();	  	
	  	  
	  String s1;
	  // A challenge result needs cached own info and the status snapshot 1; onResponse fetches the
	  // opponent info before reaching here in that case.
	  if ((mboxManager.userInfo != null) && (userStatus == 1))
	  {
		  bs = "uploadJiFen = " + uploadScore	;
		  new StringBuffer().append(bs).toString();
		  
		 // Example: uploading 1200 against an opponent best of 1000 is a won challenge with reward
		 // 50; uploading 900 gives 20.
		 if (uploadScore > mboxManager.oppUserInfo.score) {
			 s1 = "恭喜您超越了对手的最高积分记录，挑战成功！";
			 BattleScreen.reward = 50;
		 } else { 
			 s1 = "您上传的积分未能超越对手的成绩，挑战失败！";
			 BattleScreen.reward = 20;
		  }
	  } else		  	  
	  {
		  bs = "qqnet.userInfo=============== " + mboxManager.userInfo ;
		  new StringBuffer().append(bs).toString();
		  
		  bs = "uploadJiFen = " + uploadScore	;
		  new StringBuffer().append(bs).toString();
		  bs = "userFen = " + userScore	;
		  new StringBuffer().append(bs).toString();		  
		  // With isContinue the comparison uses the just-fetched best and >=, since that best may
		  // already hold this upload; example: best 800, upload 800 still counts as a new record
		  // with reward 20.
		  if (this.isContinue) {
			  if (uploadScore >= mboxManager.userInfo.score){
				  s1 = "恭喜您成功打破了自己的最高积分记录。";
				  BattleScreen.reward = 20; 
			  }else{
				  s1 = "您的本次积分低于以往的最高记录，上传无效，请继续努力！";
				  BattleScreen.reward = 10;
			  }
			  isContinue = false;
		  }
		  else if (uploadScore > userScore){
			  s1 = "恭喜您成功打破了自己的最高积分记录。";
			  BattleScreen.reward = 20;
		  }
		  else{ 
			  s1 = "您的本次积分低于以往的最高记录，上传无效，请继续努力！";
			  BattleScreen.reward = 10;
		  }
	  }
	  bs = "=========================== " + s1 ;
	  new StringBuffer().append(bs).toString();
      // The result text is wrapped at 200px into lines, which stage 3 draws.
      setLines(s1, 200);
      break;
	  }

    }
  }

  
  /**
   * Mode 3 wraps the message as text, mode 2 splits it into score records at each "|#|", and other
   * modes keep lines untouched; listMode is set last in every case.
   */
  private void setListMode(int command, String message) {

    switch (command) {
      default:
        break;

      case 3: // '\003'
        setLines(message, 230);
        break;

      case 2: // '\002'
        lines = TextBox.splitText(message, "|#|");
        break;
    }
    listMode = command;
  }

  
  /**
   * Draws the error overlay while active; lines must hold the wrapped errorText, which
   * onRequestDone sets together with active.
   */
  public final void drawMessage(Graphics graphics) {

    // The right key dismisses the overlay on the same frame, before anything is drawn.
    if (GameScreen.lastKeyCode == -7) {
      lines = null;
      active = false;
    }
    if (!active)
      return;
    commandHandler.drawOnlineBackdrop();
    graphics.setColor(0);
    if (errorText.length() > 0) {
      // Centres the block vertically: three lines give (320 - 58) / 2 = 131 as the top y.
      int k = (320 - (20 * lines.length - 2)) / 2;
      // A single line draws errorText itself, which equals lines[0] when the text did not wrap.
      if (lines.length == 1)
        GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, errorText, 120, k, 17,
            0, 0xffffff);
      else
        for (int l = 0; l < lines.length; l++) {
          GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, lines[l], 120,
              k + 20 * l, 17, 0, 0xffffff);
        }

    }
  }

  
  /**
   * Forwards the session's completion signal to the host's busy flag.
   */
  public final void onCompleted(boolean pauseOnHide) {

    commandHandler.setBusy(pauseOnHide);
  }

  
  /**
   * Receives the end of a tracked request; requestType matches the value given to beginRequest or
   * the session's own request kinds.
   */
  public final void onRequestDone(int requestType, boolean failed, String message) {

    String bs = "bError == "+failed + "   result = "+message+",ID ==== "+requestType+",result === "+message;
    new StringBuffer().append(bs).toString();
    
    if (failed) {
      switch (requestType) {
        default:
          break;

        // Failed requests of type 1 and 6 open the error overlay with the message wrapped at
        // 230px.
        case 1: // '\001'
        case 6: // '\006'
          errorText = message;
          lines = TextBox.splitTextWrapped(errorText, "\n", 230, false);
          active = true;
          break;

        case 4: // '\004'
          // A failed type 4 only replaces lines with the prefixed message and changes no visible
          // state.
          String s = "Q币支付失败：" + message;
          setLines(s, 230);
          break;

        case 3: // '\003'
          setListMode(3, message);
          break;

        case 2: // '\002'
          // A failed upload moves the banner to stage 2, which offers to upload again.
          setStage(2, message);
          break;
          
        case 7:
          // Type 7 is opened by showOpponents and challengeOpponent; its end, failed or not, shows
          // the list's error state.
          showOpponents(retryIndex, 2);
          break;
      }
    } else {
      switch (requestType) {
        default:
          break;

        case 4: // '\004'
          commandHandler.onReset2();
          break;

        case 3: // '\003'
          // The text "null" counts the same as a missing message, so an empty ranking shows a
          // message instead of records.
          if (message == null || message.equals("null"))
            setListMode(3, "无排行榜数据");
          else
            setListMode(2, message);
          break;

        // After a successful upload the own info is fetched again with marker 4, so onResponse
        // type 7 continues to the result stage.
        case 2: // '\002'
          if (mboxManager.userInfo != null) {
            isContinue = false;
            int i = userScore;
          	bs = "userFen = " + i;			
          	new StringBuffer().append(bs).toString();
          	
          } else {
            // With no own info cached, the result will be judged against the newly fetched best,
            // see setStage case 3.
            isContinue = true;
          }
          userDataUpdated = 4;
          MBoxSession.passThrough = 1;
          mboxManager.client.requestData(1001);
          break;
          
        case 7:
          showOpponents(retryIndex, 2);
          break;
      }
    }
  }

  
  /**
   * Runs once when a state opens; states without a case need no setup.
   */
  public final void onStateChanged(int state) {

    switch (state) {
      default:
        break;

      case 60000: 
        // Shows the loading text and asks for the ranking; onRequestDone type 3 then fills the
        // list.
        setListMode(1, "");
        mboxManager.requestRanking();
        break;

      case 60001: 
      
	      // Snapshot of the own score and status taken before the upload can change them.
	      if (mboxManager.userInfo != null) {
	      	userScore = mboxManager.userInfo.score;		  
		  	userStatus =  mboxManager.userInfo.status;
	      }

	      String bs = "userFen =========================== " + userScore;  
	      new StringBuffer().append(bs).toString(); 

        // A player who is not logged in starts the upload at once; a logged-in one first sees the
        // offer in stage 0.
        if (!mboxManager.client.isLogin()) {
          backToTable = false;
          setStage(4, "正在上传...");
        } else {
          setStage(0, "本次成绩为：" + uploadScore + "，强烈推荐您免费上传积分，联网挑战其他玩家！");
        }
        break;
    }
  }

  
  /**
   * Draws the given state and acts on this frame's key; each state polls timeouts, reads keys and
   * may switch screens while painting.
   */
  public final void paintState(int state, Graphics graphics) {

    switch (state) {
      default:
        break;

      case 60000: 
        // Ranking list: a title, a badge, then content depending on listMode.
        Graphics g = graphics;
        commandHandler.drawOnlineBackdrop();
        g.setColor(0xff0000);
        GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "积分排行榜", 120, 16, 17, 4390656, 1441870);
        g.setColor(0);
        GameCanvas.drawCenterBadge(g, 120, 50);
        switch (listMode) {
          default:
            break;

          case 1: // '\001'
            GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "正在获取积分...", 120, 55, 17, 4390656, 1441870);
            // Polls the session timeout each frame while the ranking is loading.
            mboxManager.checkTimeout();
            break;

          case 2: // '\002'
            if (lines.length <= 0) {
              GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "无积分数据", 120, 55, 17, 4390656, 1441870);
              break;
            }
            // boxWidth is the number of visible rows (10) and boxHeight the list height in pixels.
            int boxWidth = 10;
            int boxHeight = 212;
            switch (GameScreen.pressedKey) {
              case -2:
              case 56: // '8'
                if (scrollIndex + boxWidth < lines.length)
                  scrollIndex = GameScreen.wrapUp(scrollIndex, lines.length, false);
                break;

              case -1:
              case 50: // '2'
                if (scrollIndex > 0)
                  scrollIndex = GameScreen.wrapDown(scrollIndex, lines.length, false);
                break;
            }
            int k1 = 75;
            // Example: 25 records with scrollIndex 3 put the thumb 3*212/25 = 25px down with a
            // length of 212*10/25 = 84px.
            if (boxWidth < lines.length) {
              GameScreen.graphics.setColor(9546);
              GameScreen.graphics.drawRect(230, 75, 2, boxHeight);
              GameScreen.graphics.setColor(745597);
              GameScreen.graphics.fillRect(231, 75, 1, boxHeight);
              GameScreen.graphics.setColor(4848122);
              GameScreen.graphics.fillRect(231, 75 + (scrollIndex * boxHeight)
              / lines.length, 1, (boxHeight * boxWidth) / lines.length);
            }
            GameScreen.graphics.setColor(0);
            // Column headers for rank, score and nickname; score is right-aligned at x 105 by
            // anchor 24, the nickname left-aligned at 135 by anchor 20.
            GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "排名", 20, 55, 17, 16773376, 1441870);
    		GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "分数", 105, 55, 24, 16773376, 1441870);
    		GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "QQ昵称", 135, 55, 20, 16773376, 1441870);
            for (int j1 = scrollIndex; j1 < scrollIndex + boxWidth
                && j1 < lines.length; j1++) {
              // Each record reads "score|nickname"; records without a '|' after the first
              // character are skipped, but still take a row's space.
              int k2 = lines[j1].indexOf("|");
              if (k2 > 0) {
                // The rank drawn is the record's position in the list plus one.
                GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, ""+(j1+1), 20, k1, 17, 4390656, 1441870);	  
                GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, lines[j1].substring(0, k2), 105, k1, 24, 4390656, 1441870);
                String s3 = lines[j1].substring(k2 + 1, lines[j1].length());
                // Nicknames wider than 100px are cut to their first four characters plus "...".
                if (GameScreen.font.stringWidth(s3) > 100)
                  s3 = s3.substring(0, 4) + "...";
                GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, s3, 135, k1, 20, 4390656, 1441870);
              }
              k1 += 20;
            }

            break;

          case 3: // '\003'
            drawScrollList(120, 55, 230, 265, 17, 4390656, 1441870);
            break;
        }
        // The soft keys work only once the ranking has arrived or failed, not during loading.
        if (listMode > 1) {
          GameCanvas.drawSoftKeyBar(true, true, "QQ社区", "返回", GameCanvas.isLeftKey(), GameCanvas.isRightKey());
          switch (GameScreen.lastKeyCode) {
            case -7:
              if (returnTo == 0)
                commandHandler.onBack();
              else if (returnTo == 1)
                commandHandler.onConfirm();
              break;

            // The left key opens the session login.
            case -6:
              mboxManager.login();
              break;
          }
        }
        break;

      case 60001: 
        // Upload banner: the table is drawn beneath, and the content only while drawBanner returns
        // true.
        Graphics g1 = graphics;
        commandHandler.drawTable();
        if (GameCanvas.drawBanner(g1, 120, 182, 240, 3, 11))
          if (GameCanvas.bannerClosing) {
            if (backToTable)
              commandHandler.backToTable();
          } else
          {
              int curTextY = contentY;
              switch (status) {
                default:
                  break;

                // Stage 6: the own or opponent info did not arrive; the left key restarts the
                // whole flow through startChallenge, the right key cancels with no reward.
                case 6: 
                  curTextY += 50;
                  GameCanvas.drawOutlinedTextPlain(g1, "获取数据失败！", 120, curTextY + 20, 17, 16773376, 1441870);
                  GameCanvas.drawSoftKeyBar(true, true, "重新获取", "取消上传", GameCanvas.isConfirmKey(), GameCanvas.isRightKey());
                  switch (GameScreen.lastKeyCode) {
                    case -7:
                      backToTable = true;
                      GameCanvas.bannerClosing = true;
                      BattleScreen.reward = 0;
                      break;

                    case -6:
                      backToTable = false;
                      startChallenge(uploadScore, uploadKey, uploadExtra);
                      break;
                  }
                  break;

                case 0: 
                 
                  // Waits for the info requested by startChallenge or onResponse; each flag clears
                  // as soon as the session caches the matching info.
                  if (needUpdateUserInfo || needUpdateOpponentInfo) {
                    curTextY += 50;
                    GameCanvas.drawOutlinedTextPlain(g1, "正在获取数据...", 120, curTextY + 20, 17, 16773376, 1441870);
                    if (mboxManager.userInfo != null)
                      needUpdateUserInfo = false;
                    if (mboxManager.oppUserInfo != null)
                      needUpdateOpponentInfo = false;
                    // Counts frames, not time: the 101st waiting frame switches to stage 6.
                    latencyTime++;
                    if (latencyTime > 100)
                      status = 6;
                    break;
                  }
                  
                  curTextY += 50;
                  // Previews the reward with the same rules as the result stage: a challenge pays
                  // 50 or 20, otherwise a new own best pays 20 and anything else 10.
                  if ((mboxManager.userInfo != null) && (mboxManager.oppUserInfo != null)
                      && (mboxManager.userInfo.status == 1)) {
                    if (uploadScore > mboxManager.oppUserInfo.score)
                      BattleScreen.reward = 50;
                    else
                      BattleScreen.reward = 20;
                  } else if ((mboxManager.userInfo != null) && (uploadScore > mboxManager.userInfo.score))
                    BattleScreen.reward = 20;
                  else
                    BattleScreen.reward = 10;
                  String s1 = null;
                  boolean isFighting   = (mboxManager.userInfo != null)
                      && (mboxManager.oppUserInfo != null) && (mboxManager.userInfo.status == 1);
                  String s4 = "挑战对手：";
                  GameCanvas.drawOutlinedTextPlain(g1, s4, 60, curTextY, 17, 16773376, 1441870);
                  // Places values to the right of their labels. Example: a label 80px wide gives
                  // k12 = 140 and a centre x of 60 + 40 + 70 = 170.
                  int k12 = 180 - TextBox.getStringWidth(s4, false) / 2;                 
                  if (isFighting)
                    s1 = mboxManager.oppUserInfo.nickName.length() <= 5 ? mboxManager.oppUserInfo.nickName
                        : mboxManager.oppUserInfo.nickName.substring(0, 4) + "~";
                  else                 
                    s1 = "无";		    	
                  GameCanvas.drawOutlinedTextPlain(g1, s1 , 60 + TextBox.getStringWidth(s4, false) / 2 + k12 / 2, curTextY, 17, 4390656, 1441870);
          
                  curTextY += 25;
                  GameCanvas.drawOutlinedTextPlain(g1, "对手积分：", 60, curTextY, 17, 16773376, 1441870);
                  String opponentScore = isFighting ? mboxManager.oppUserInfo.score + "分" : "无";
                  GameCanvas.drawOutlinedTextPlain(g1, opponentScore, 60  + TextBox.getStringWidth(s4, false) / 2 + k12 / 2, curTextY, 17, 4390656, 1441870);                  
                  curTextY += 35;
                  GameCanvas.drawOutlinedTextPlain(g1, "上传成功后可获得奖励", 120, curTextY, 17, 16773376, 1441870);
                  curTextY += 25;
                  String jiaJiang = BattleScreen.reward + "";
                  int length = TextBox.getStringWidth(jiaJiang, false);
                  // Centres the reward number and its icon as one group: a 16px number gives a
                  // group width of 41, text at x 100 and the icon at 131.
                  int rewardWidth = length + 25;
                  int k120 = 120 - rewardWidth / 2;
                  GameCanvas.drawOutlinedTextPlain(g1, jiaJiang, k120, curTextY, 20, 4390656, 1441870);
                  Image image = Images.smallImage.getFrame(55);
                  k120 += TextBox.getStringWidth(jiaJiang, false) + 15;
                  g1.drawImage(image, k120, curTextY, 20);
                  GameCanvas.drawCenterBadge(g1, 120, 254);
                  
                  jiaJiang = "当前积分：" + uploadScore + "分";                    
                  // The full label-plus-score text is measured only to centre the line; label and
                  // score are then drawn separately in two colours.
                  length = TextBox.getStringWidth(jiaJiang, false);
                  k120 = 120 - length / 2;
                  GameCanvas.drawOutlinedTextPlain(g1, "当前积分：", k120 , 264, 20, 16773376, 1441870);
                  jiaJiang = "当前积分：";
                  String scoreText = uploadScore + "分" ; 
                  int labelWidth = TextBox.getStringWidth(jiaJiang, false);                                                
                  GameCanvas.drawOutlinedTextPlain(g1, scoreText , k120 + labelWidth , 264, 20, 4390656, 1441870);

                  GameCanvas.drawSoftKeyBar(true, true, "上传", "取消", GameCanvas.isConfirmKey(), GameCanvas.isRightKey());
                  switch (GameScreen.lastKeyCode) {
                    case -7:
                      BattleScreen.reward = 0;
                      backToTable = true;
                      GameCanvas.bannerClosing = true;
                      break;

                    // Both -6 and -5 start the upload; the right key cancels with reward 0.
                    case -6:
                    case -5:
                      backToTable = false;
                      setStage(4, "正在上传...");
                      break;
                  }
                  break;

                case 1: // '\001'
                  curTextY += 50;
                  GameCanvas.drawOutlinedTextPlain(g1, "正在上传...", 120, curTextY + 20, 17, 16773376, 1441870);
                  // Polls the upload timeout each frame.
                  mboxManager.checkTimeout();
                  break;

                case 2: 
                  curTextY += 50;
                  // statusMessage holds the failure message set by setStage(2).
                  GameCanvas.drawOutlinedTextPlain(g1, statusMessage, 120, curTextY + 20, 17, 16773376, 1441870);
                  GameCanvas.drawSoftKeyBar(true, true, "重新上传", "取消上传", GameCanvas.isConfirmKey(), GameCanvas.isRightKey());
                  switch (GameScreen.lastKeyCode) {
                    case -7:
                      backToTable = true;
                      GameCanvas.bannerClosing = true;
                      BattleScreen.reward = 0;
                      break;

                    case -6:
                      backToTable = false;
                      setStage(4, "正在上传...");
                      break;
                  }
                  break;
                  
                case 3:
          	  		curTextY += 50;
      	            if (lines != null) {
      	            	// The result text scrolls in a 320px window, so up to 16 lines show.
      	            	drawScrollList(20, curTextY, 0, 320, 20, 16773376, 1441870);
      	            	// Moves the reward line below the text at 18px per line plus a gap.
      	            	curTextY += lines.length * 18 + 35;
      	            }
      	            GameCanvas.drawOutlinedTextPlain(g1, "本次上传获得奖励", 120, curTextY, 17, 16773376, 1441870);
      	          	curTextY += 20;
      	            jiaJiang = BattleScreen.reward + "";
      	            length = TextBox.getStringWidth(jiaJiang, false);
      	            rewardWidth = length + 25;
      	            k120 = 120 - rewardWidth / 2;
      	            GameCanvas.drawOutlinedTextPlain(g1, jiaJiang, k120, curTextY, 20, 4390656, 1441870);
      	            image = Images.smallImage.getFrame(55);
      	            k120 += TextBox.getStringWidth(jiaJiang, false) + 15;
      	            g1.drawImage(image, k120, curTextY, 20);
      	            GameCanvas.drawCenterBadge(g1, 120, 254);
      	            jiaJiang = "当前积分：" + uploadScore + "分";          	            
      	            length = TextBox.getStringWidth(jiaJiang, false);
      	            k120 = 120 - length / 2;
      	            GameCanvas.drawOutlinedTextPlain(g1, "当前积分：", k120 , 264, 20, 16773376, 1441870);
      	            jiaJiang = "当前积分：";
      	            scoreText = uploadScore + "分" ; 
      	            labelWidth = TextBox.getStringWidth(jiaJiang, false);                                                
      	            GameCanvas.drawOutlinedTextPlain(g1, scoreText , k120 + labelWidth , 264, 20, 4390656, 1441870);
                    GameCanvas.drawSoftKeyBar(true, true, "QQ社区", "继续", GameCanvas.isConfirmKey(), GameCanvas.isRightKey());
                  // Keys are ignored while a popup is shown, so dismissing it does not also act
                  // here.
                  if (!PopupDialog.isActive()){
                	  switch (GameScreen.lastKeyCode){
                      case -7:
                    	  backToTable = true;
                    	  GameCanvas.bannerClosing = true;                                              	  
                    	  break;
                      case -6:
                          backToTable = false;
                      	  // The left key opens the forum and leaves backToTable cleared.
                      	  mboxManager.enterForum();
                      	  break;
                      default:
                          break;
                      }
                  	}
                  break;                    
                case 5: // '\005'
                  curTextY += 50;
                  GameCanvas.drawOutlinedTextPlain(g1, "连接中...", 120, curTextY + 20, 17, 16773376, 1441870);
                  break;
              }
          }
        break;

      // Login prompt: once the client reports a login, the list opens on category 3.
      case 60002: 
        commandHandler.drawOnlineBackdrop();
        if (mboxManager.client.isLogin()) {
          showOpponents(3, 0);
        } else {
          GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "请先登录QQ", 120, 160, 17, 0, 0xffffff);
          commandHandler.drawLeftLabel("确定", 0);
          commandHandler.drawRightLabel("返回", 0);
          switch (GameScreen.lastKeyCode) {
            default:
              break;

            case -7:
              commandHandler.onBack();
              break;

            // Left, select and '5' all start the login.
            case -6:
            case -5:
            case 53: // '5'
              openLogin();
              break;
          }
        }
        break;

      // Challenge panel: opponent info in the upper half, own info 92px lower.
      case 60004: 
        Graphics g4 = graphics;
        commandHandler.drawOnlineBackdrop();
        commandHandler.drawTab(-1);
        GameCanvas.drawOutlinedTextPlain(g4, "挑战信息", 120, 40, 17, 16305661, 6291857);
        Images.smallImage.getFrame(22);
        // The backdrop image is drawn right-anchored at x 120 and then mirrored (transform 2)
        // left-anchored at 120, building a symmetric panel from one half.
        GameScreen.graphics.drawImage(Images.smallImage.image, 120, contentY, 24);
        GameScreen.graphics.drawRegion(Images.smallImage.image, 0, 0,
            Images.smallImage.image.getWidth(), Images.smallImage.image.getHeight(), 2, 120, contentY,
            20);
        GameCanvas.drawCenterBadge(GameScreen.graphics, 120, contentY + 92
        );
        switch (joinState) {
          case 0: // '\0'
            GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "正在连接服务器", 120, 160, 17, 16773376, 1441870);
            // Polls the join request's timeout while connecting.
            mboxManager.checkTimeout();
            break;

          case 1: // '\001'
            String s5 = "[Lv"+mboxManager.oppUserInfo.level+"]"+mboxManager.oppUserInfo.nickName
                    + "（"+(mboxManager.oppUserInfo.sex==1?"女":"男")+"）：";
            // Names too wide for maxNameWidth keep their first two characters plus "~".
            if (GameScreen.font.stringWidth(s5) > maxNameWidth)
              s5 = "[Lv"+mboxManager.oppUserInfo.level+"]"+mboxManager.oppUserInfo.nickName.substring(0, 2)
                      + "~（"+(mboxManager.oppUserInfo.sex==1?"女":"男")+"）：";
            GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, s5, nameX, contentY + 6, 20, 13238031, 2032485);
            s5 = "当前积分：";
            int k9 = TextBox.getStringWidth(s5, false);
            GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, s5, nameX + 20, contentY + 6 + 19, 20, 0xffff00, 2032485);
            String s8 = mboxManager.oppUserInfo.score + "";
            int size = TextBox.getStringWidth(s8, false);
            GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, s8, nameX + 20 + k9, contentY + 6 + 19, 20, 0xff0000, 2032485);
            GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, mboxManager.oppUserInfo.score + "", nameX + 20
                + k9, contentY + 6 + 19, 20, 0xff0000, 2032485);
            GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "分", nameX + 20 + k9
                + size, contentY + 6 + 19, 20, 0xffff00, 2032485);
            // The opponent's dataKey is read as a rank level for getRankName and dataValue as the
            // best win streak; both are parsed without a default.
            String s9 = BattleScreen.getRankName(Integer.parseInt(mboxManager.oppUserInfo.dataKey)) + "(";
            k9 = TextBox.getStringWidth(s9, false);
            GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, s9, nameX + 20, contentY + 6 + 38, 20, 0xffff00, 2032485);
            s9 = mboxManager.oppUserInfo.dataKey + "";
            int k10 = TextBox.getStringWidth(s9, false);
            GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, s9, nameX + 20 + k9, contentY + 6 + 38, 20, 0xff0000, 2032485);
            GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "级)", nameX + 20 + k9
                + k10, contentY + 6 + 38, 20, 0xffff00, 2032485);
            s9 = "最高："  ;
            String s17 = "最高：";
            k9 = TextBox.getStringWidth(s17, false);
            GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, s9, nameX + 20, contentY + 6 + 57, 20, 0xffff00, 2032485);
            s9 = Integer.parseInt(mboxManager.oppUserInfo.dataValue) + "";
            int k12 = TextBox.getStringWidth(s9, false);
            GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, s9, nameX + 20 + k9, contentY + 6 + 57, 20, 0xff0000, 2032485);
            GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "连胜", nameX + 20 + k9 + k12, contentY + 6 + 57, 20, 0xffff00, 2032485);
            
            // The own panel repeats the opponent layout 92px lower, using mboxManager.userInfo.
            s5 = "[Lv"+mboxManager.userInfo.level+"]"+mboxManager.userInfo.nickName
            + "（"+(mboxManager.userInfo.sex==1?"女":"男")+"）：";
            if (GameScreen.font.stringWidth(s5) > maxNameWidth)
            s5 = "[Lv"+mboxManager.userInfo.level+"]"+mboxManager.userInfo.nickName.substring(0, 2)
  		  	 + "~（"+(mboxManager.userInfo.sex==1?"女":"男")+"）：";
  			 GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, s5, nameX, contentY + 92 + 6, 20, 13238031, 2032485);
  			 s5 = "当前积分：";
  			 String jiyun = "当前积分：";
  			 k9 = TextBox.getStringWidth(jiyun, false);
  			 GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, s5, nameX + 20, contentY + 92 + 6 + 19, 20, 0xffff00, 2032485);
  			 s8 = mboxManager.userInfo.score + "";
  			 size = TextBox.getStringWidth(s8, false);
  			 GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, mboxManager.userInfo.score + "", nameX + 20 + k9, contentY  + 92 + 6 + 19, 20, 0xff0000, 2032485);
  			 GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "分", nameX + 20 + k9 + size, contentY + 92 + 6 + 19, 20, 0xffff00, 2032485);

  			 String rankNum = mboxManager.userInfo.dataKey;
  			 int num1 = 0;
  			 String contiWin = mboxManager.userInfo.dataValue;
  			 int num2 = 0;
  			 int num3 = num1;
  			 int num4 = num2;
    		    
  			 // Null or empty own fields fall back to 0 before parsing.
  			 if ((rankNum != null) && (!rankNum.equals("")))
  				 num3 = Integer.parseInt(rankNum);
  			 if ((contiWin != null) && (!contiWin.equals("")))
  				 num4 = Integer.parseInt(contiWin);
  			 s9 = BattleScreen.getRankName(num3) + "("  ;
  			 k9 = TextBox.getStringWidth(s9, false);
  			 GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, s9, nameX + 20, contentY + 92 + 6 + 38, 20, 0xffff00, 2032485);
  			 s9 = num3 + "";
  			 k10 = TextBox.getStringWidth(s9, false);
  			 GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, s9, nameX + 20 + k9, contentY + 92 + 6 + 38, 20, 0xff0000, 2032485);
  			 GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "级)", nameX + 20 + k9 + k10, contentY + 92 + 6 + 38, 20, 0xffff00, 2032485);
  			 s9 = "最高："  ;
  			 s17 = "最高：";
  			 k9 = TextBox.getStringWidth(s17, false);
  			 GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, s9, nameX + 20, contentY + 92 + 6 + 57, 20, 0xffff00, 2032485);
  			 s9 = num4 + "";
  			 k12 = TextBox.getStringWidth(s9, false);
  			 GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, s9, nameX + 20 + k9, contentY + 92 + 6 + 57, 20, 0xff0000, 2032485);
  			 GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "连胜", nameX + 20 + k9 + k12, contentY + 92 + 6 + 57, 20, 0xffff00, 2032485);
  			 GameCanvas.drawSoftKeyBar(true, true, "切换对手", "继续", GameCanvas.isConfirmKey(),
  					GameCanvas.isRightKey());
  			 if (!PopupDialog.isActive()){
                  switch (GameScreen.lastKeyCode){
                      case -7:
                    	  commandHandler.onBack();
                    	  break;
                      // The left key returns to the list to pick another opponent; the right key
                      // leaves through onBack.
                      case -6:
                          showOpponents(retryIndex, 1);
                          break;
                      default:
                          break;
                  }
              }            	            		
            break;

          case 2: // '\002'
            GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "挑战异常！", 120, 160, 17, 16773376, 1441870);
            GameCanvas.drawSoftKeyBar(true, true, "重试", "返回", GameCanvas.isConfirmKey(), GameCanvas.isRightKey());
            switch (GameScreen.lastKeyCode) {
              // Here the right key goes back to the shown list and the left key sends the join
              // request again for the same opponent.
              case -7:
            	showOpponents(retryIndex, 1);
            	break;
              case -6:
                challengeOpponent(selectedOpponent, 0);
                break;

              default:
                break;
            }
            break;

          case 3: // '\003'
            // The player already has a running challenge: the left key starts the game, the right
            // key gives that challenge up.
            GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "正在挑战其他选手，无法继续" + mboxManager.oppUserInfo.nickName, 120, 160, 17, 0, 0xffffff);
            GameCanvas.drawSoftKeyBar(true, true, "继续", "放弃", GameCanvas.isConfirmKey(), GameCanvas.isRightKey());
            switch (GameScreen.lastKeyCode) {
              case -7:
                giveUp(0);
                break;

              case -6:
            	commandHandler.startGame();
                break;

              default:
                break;
            }
            break;
        }
        break;

      // Opponent list with one tab per category and the same mirrored backdrop as the challenge
      // panel.
      case 60003: 
        commandHandler.drawOnlineBackdrop();
        
        commandHandler.drawTab(retryIndex-1);
        Images.smallImage.getFrame(23);
        GameScreen.graphics.drawImage(Images.smallImage.image, 120, contentY, 24);
        
        GameScreen.graphics.drawRegion(Images.smallImage.image, 0, 0,
            Images.smallImage.image.getWidth(), Images.smallImage.image.getHeight(), 2, 120, contentY,
            20);

        switch (listState) {
          case 0: // '\0'
        	GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "数据获取中", 120, 160, 17, 16773376, 1441870);
            // Polls the list request's timeout while loading.
            mboxManager.checkTimeout();
            break;

          case 1: // '\001'         	  
            if (listView.getItemCount() == 0){
                GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "暂无数据", 120, 160, 17, 16773376, 1441870);
            }
            else {            
            	// Own rank and streak are parsed here the same way as on the challenge panel.
            	String rankNum = mboxManager.userInfo.dataKey;
        		int num1 = 0;
        		String contiWin = mboxManager.userInfo.dataValue;
        		int num2 = 0;
                if ((rankNum != null) && (!rankNum.equals("")))
                	num1 = Integer.parseInt(rankNum);
                if ((contiWin != null) && (!contiWin.equals("")))
                	num2 = Integer.parseInt(contiWin);
                
           		GameCanvas.drawFadeOverlay(0, 0, 240, 26, 0xffffff, 20);               
                String userInfo = "[LV"+mboxManager.userInfo.level+"]"+mboxManager.userInfo.nickName + "：" + mboxManager.userInfo.score + "分";
                
                // scrolling marquee of the own user info
                GameScreen.graphics.setClip(10, 5, 220, 18);
                GameScreen.graphics.setColor(0xffffff);
                GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, userInfo, marqueeX, 5, 20, 0xff0000, 0xffffff);
                GameScreen.graphics.setClip(0, 0, 240, 320);  
    			// Moves 2px per frame and restarts at x 240 once fully past the left edge; a 150px
    			// text loops every (240 + 151) / 2, about 196 frames.
    			marqueeX -= 2;
    			if (marqueeX < -(GameScreen.font.stringWidth(userInfo))){
    				marqueeX = 240;
    			}
                
                listView.draw();
                
                animFrame++;
                // The arrows shift 2px on one frame of every four.
                animFrame &= 3;
                if (listView.canScrollUp()) {
                  Images.smallImage.getFrame(0);
                  GameScreen.graphics.drawRegion(Images.smallImage.image, 0, 0,
                          Images.smallImage.image.getWidth(), Images.smallImage.image.getHeight(), 6, 120, contentY + 9
                                  - (animFrame != 0 ? 0 : 2), 33);
                }
                if (listView.canScrollDown()) {
                  Images.smallImage.getFrame(0);
                  GameScreen.graphics.drawRegion(Images.smallImage.image, 0, 0,
                          Images.smallImage.image.getWidth(), Images.smallImage.image.getHeight(), 5, 120, contentY + 206
                                  + 9 + (animFrame != 0 ? 0 : 2), 17);
                }
            }
            // The challenge key is enabled only when the list has entries.
            GameCanvas.drawSoftKeyBar(listView.getItemCount() != 0, true, "挑战", "返回",
                    GameCanvas.isConfirmKey(), GameCanvas.isRightKey());
            if (!PopupDialog.isActive()) {
              switch (GameScreen.lastKeyCode) {
                default:
                  break;

                case -6:
                case -5:
                case 53: // '5'
                  selectedOpponent = listView.getSelectedIndex();
                  // Only opponents with a higher score may be challenged; others get a popup and
                  // no request is sent.
                  if (selectedOpponent >= 0 && mboxManager.userInfo.score >= mboxManager.playersInfo[selectedOpponent].score){
                	  PopupDialog.showMessage("请选择分数比你高的对手开始挑战。", -1);
                	  break;
                  }
                  
                  if (selectedOpponent >= 0){
                	  challengeOpponent(selectedOpponent, 0);
                    }
                  break;

                case -2:
                case 56: // '8'
                  listView.moveDown(false);
                  break;

                case -1:
                case 50: // '2'
                  listView.moveUp(false);
                  break;

                case -7:
                  commandHandler.onBack();
                  break;
              }
            }
            break;

          case 2: // '\002'
            GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "获取数据异常！", 120, 160, 17, 0, 0xffffff);
            GameCanvas.drawSoftKeyBar(true, true, "重试", "返回", GameCanvas.isConfirmKey(), GameCanvas.isRightKey());
            switch (GameScreen.lastKeyCode) {
              case -6:
            	showOpponents(retryIndex, 0);
                break;

              case -7:
                commandHandler.onBack();
                break;
            }
            break;
        }
        // Tab keys work in the shown and failed states, not while loading.
        if (listState != 0 && !PopupDialog.isActive()) {
          switch (GameScreen.lastKeyCode) {
            case -4:
            case 54: // '6'
          	  retryIndex = GameScreen.wrapUp(retryIndex, 6, true);
          	  // A result of 5 wraps back to tab 1, and below a result of 0 becomes tab 4, so only
          	  // tabs 1 to 4 are requested.
          	  if(retryIndex == 5){
          		  retryIndex = 1;
          	  }
          	  showOpponents(retryIndex, 0);          	  
          	  break;
            case -3:
            case 52: // '4'
              retryIndex = GameScreen.wrapDown(retryIndex, 5, true);
              if(retryIndex ==0){
          		  retryIndex = 4;
          	  }
              showOpponents(retryIndex, 0);
              break;

            default:
              break;
          }
        }
        break;
        
      // Give-up screen; its state is set by giveUp and by the response handler.
      case 60005:
          commandHandler.drawOnlineBackdrop(); 
          GameScreen.graphics.setColor(0);
          switch (giveupState) {
            case 0: // '\0'
            	GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "正在连接服务器", 120, 160, 1, 0, 0xffffff);
                break;

            case 1: // '\001'
            	GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "放弃成功", 120, 160, 17, 0, 0xffffff);
            	commandHandler.drawLeftLabel("继续挑战", 0);
            	if (GameScreen.lastKeyCode == -6) 
            		challengeOpponent(selectedOpponent, 0);
                break;

            case 2: // '\002'
            	GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "放弃失败", 120, 160, 17, 0, 0xffffff);
            	commandHandler.drawLeftLabel("重试", 0);
            	commandHandler.drawRightLabel("返回", 0);
            	if (GameScreen.lastKeyCode == -6){ 
            		giveUp(0);
                    break;
            	}
            	else if (GameScreen.lastKeyCode == -7){
            		showOpponents(retryIndex, 1);
                    break;
            	}
            	break;
          }
          break;
    }
  }

  
  /**
   * Opens the forum, then leaves through onBack for 0 or onConfirm for 1 and clears the busy flag;
   * other values only open the forum.
   */
  public final void openForum(int commandAction) {

    mboxManager.enterForum();
    if (commandAction == 0) {
      commandHandler.onBack();
      onCompleted(true);
    }
    if (commandAction == 1) {
      commandHandler.onConfirm();
      onCompleted(true);
    }
  }

  
  /**
   * Shows the ranking with the right key set to leave through onBack.
   */
  public final void openRankList(int idx) {

    returnTo = 0;

    commandHandler.showScreen(60000);
  }

  
  /**
   * Starts the upload flow for a finished game: stores the score and save data, resets the banner
   * stage and the wait state, and shows the banner.
   */
  public final void startChallenge(int score, String saveKey, String saveExtra) {

    uploadKey = saveKey;
    uploadExtra = saveExtra;
    uploadScore = score;
    status = 0;

    needUpdateUserInfo = false;
    needUpdateOpponentInfo = false;
    latencyTime = 0;
    // Drops the cached own info so the data shown and compared is fetched anew.
    mboxManager.userInfo = null;

    if (mboxManager.client.isLogin()) {
      if ((mboxManager.userInfo != null) && (mboxManager.userInfo.status == 1) && (mboxManager.oppUserInfo == null)) {
        // Marker 2 makes onResponse type 8 show the banner once the opponent info is in.
        needUpdateOpponentInfo = true;
        latencyTime = 0;
        onCompleted(false);
        MBoxSession.passThrough = 1;
        opponentDataUpdated = 2;
        mboxManager.client.requestData(1002);
      } else if (mboxManager.userInfo != null) {
        commandHandler.showScreen(60001);
        return;
      } else {
        // Marker 2 makes onResponse type 7 go on to the opponent info or straight to the banner.
        needUpdateUserInfo = true;
        latencyTime = 0;
        onCompleted(false);
        MBoxSession.passThrough = 1;
        userDataUpdated = 2;
        mboxManager.client.requestData(1001);
      }
    }
    // The banner opens right away; stage 0 shows a waiting text until the flags clear.
    commandHandler.showScreen(60001);
  }

  
  /**
   * Shows the opponent list for a category and enters the given list state; state 0 sends
   * requests, state 1 lays out the received players.
   */
  private void showOpponents(int category, int state) {
    commandHandler.showScreen(60003);
    listState = state;
    retryIndex = category;
    switch (listState) {
      case 0: // '\0'
        MBoxSession.passThrough = 1;
        // Without own info, that info is fetched first with marker 0, and onResponse calls back
        // here to request the players.
        if (mboxManager.userInfo == null) {
          userDataUpdated = 0;
          mboxManager.client.requestData(1001);
        } else {
          mboxManager.client.requestPlayerInfo(retryIndex, 10, 1);
        }
        mboxManager.beginRequest(7);
        break;

      case 1: // '\001'
        // Takes the received players and sizes the list to them: 4 visible rows of two columns, 60
        // and 40 wide, with the first row selected.
        mboxManager.playersInfo = mboxManager.client.getPlayersInfo();
        for (int i = 0; i < mboxManager.playersInfo.length; i++){
          new StringBuffer().append("玩家数据"+mboxManager.playersInfo[i].dataValue).toString();
        }

        listView.setTopIndex(0);
        listView.setBounds(10, contentY + 15, 220, 206);
        listView.setGrid(mboxManager.playersInfo.length, 2);
        listView.setPadding(10);
        listView.setVisibleRows(4);
        listView.setItemCount(mboxManager.playersInfo.length);
        
        listView.setColumnWidth(0, 60);
        listView.setColumnWidth(1, 40);
        listView.setSelectedIndex(0);
        break;
    }
  }

  
  /**
   * Shows the challenge panel in the given state; state 0 sends the join request for the chosen
   * player, whose reply arrives as onResponse type 10.
   */
  private void challengeOpponent(int index, int state) {

    commandHandler.showScreen(60004);
    joinState = state;
    switch (joinState) {
      case 0: // '\0'
        MBoxSession.passThrough = 1;
        mboxManager.client.joinChallenge(mboxManager.playersInfo[index].uid, mboxManager.playersInfo[index].dataValue, mboxManager.playersInfo[index].score);
        mboxManager.beginRequest(7);
        break;

      case 1: // '\001'
        // State 1 confirms the challenge in a popup.
        PopupDialog.showMessage("恭喜你，宣战成功。请前往主菜单[进入游戏]，并在本日内超越对手！", -1);
        break;
    }
  }

  
  /**
   * Shows the give-up screen after refreshing the opponent info from the client; state 0 sends the
   * give-up for that opponent, answered by onResponse type 11.
   */
  private void giveUp(int state) {

    commandHandler.showScreen(60005);
    mboxManager.oppUserInfo = mboxManager.client.getOppUserInfo();
    giveupState = state;
    switch (giveupState) {
      case 0: // '\0'
        MBoxSession.passThrough = 1;
        mboxManager.client.giveupChallenge(mboxManager.oppUserInfo.uid);
        break;
    }
  }

  
  /**
   * Starts the session login and shows the login prompt, which opens the list as soon as the
   * client reports a login.
   */
  private void openLogin() {

    mboxManager.client.startMBox(1, 17);
    commandHandler.showScreen(60002);
  }

  
  /**
   * Entry to the challenge flow: the list on category 3 when logged in, the login first otherwise.
   */
  public final void openChallenge() {

    commandHandler.setBusy(false);
    if (mboxManager.client.isLogin()) {
      showOpponents(3, 0);
    } else {
      openLogin();
    }
  }

  
  /**
   * Handles client replies, code 0 meaning success: 11 give-up, 9 player list, 7 own info, 8
   * opponent info, 10 join.
   */
  public final void onResponse(int type, ResponseInfo result) {

    switch (type) {
      case 11: // '\013'
        int i = result.getCode();
        if (i == 0)
        {
          giveUp(1);
        }
        else
        {
          giveUp(2);
        }
        break;

      case 9: // '\t'
        int j = result.getCode();
        if (j == 0) {
          mboxManager.playersInfo = mboxManager.client.getPlayersInfo();
          showOpponents(retryIndex, 1);
        } else {
          showOpponents(retryIndex, 2);
        }
        break;

      case 7: // '\007'
        int k = result.getCode();
        if (k == 0) {
          mboxManager.userInfo = mboxManager.client.getUserInfo();
          // userDataUpdated picks the follow-up: 1 shows the list, 2 continues startChallenge, 0
          // requests the players, 3 confirms a join, 4 finishes an upload.
          if (userDataUpdated == 1) {
            showOpponents(retryIndex, 1);
          } else if (userDataUpdated == 2) {
            if ((mboxManager.userInfo.status == 1) && (mboxManager.oppUserInfo == null)) {
              needUpdateOpponentInfo = true;
              latencyTime = 0;
              MBoxSession.passThrough = 1;
              opponentDataUpdated = 2;
              mboxManager.client.requestData(1002);
            } else {
              commandHandler.showScreen(60001);
            }
          } else if (userDataUpdated == 0) {
            showOpponents(retryIndex, 0);
          } else if (userDataUpdated == 3) {
            challengeOpponent(selectedOpponent, 1);
          } else if (userDataUpdated == 4) {
        	  // After an upload in a challenge, the opponent info is needed before the result
        	  // (marker 3 leads to setStage(3) in type 8).
        	  if ((userStatus == 1) && (mboxManager.oppUserInfo == null)) {
        		  needUpdateOpponentInfo = true;
                  latencyTime = 0;
                  MBoxSession.passThrough = 1;
                  opponentDataUpdated = 3;
                  mboxManager.client.requestData(1002);
              } else {
                  setStage(3, "");
              }
          }
        } else if (userDataUpdated == 2 || userDataUpdated == 4) {
          status = 6;
        } else {
          showOpponents(retryIndex, 2);
        }
        break;

      case 8: // '\b'
        int code = result.getCode();
        if (code == 0) {
          mboxManager.oppUserInfo = mboxManager.client.getOppUserInfo();
          // opponentDataUpdated picks the follow-up: 0 fetches own info to confirm the join, 1
          // shows the running-challenge state, 2 shows the banner, 3 shows the upload result.
          if (opponentDataUpdated == 0){
            userDataUpdated = 3;
            mboxManager.client.requestData(1001);
          }else if (opponentDataUpdated == 1){
            challengeOpponent(selectedOpponent, 3);
          }else if (opponentDataUpdated == 2){
            commandHandler.showScreen(60001);
          }
          else if (opponentDataUpdated == 3) {
              setStage(3, "");
          }
        } else if (opponentDataUpdated >= 2) {
          status = 6;
        } else {
          challengeOpponent(selectedOpponent, 2);
        }
        break;

      case 10: // '\n'
        int l = result.getCode();
        // A join with code 0 succeeded and -1 means a challenge is already running; both fetch the
        // opponent info first, other codes show the error.
        if (l == 0) {
          opponentDataUpdated = 0;
          mboxManager.client.requestData(1002);
        } else if (l == -1) {
          opponentDataUpdated = 1;
          mboxManager.client.requestData(1002);
        } else {
          challengeOpponent(selectedOpponent, 2);
        }
        break;
    }
  }

  
  /**
   * Cell callback of listView; only layer 0 draws, using row as an index into
   * mboxManager.playersInfo.
   */
  public final void drawPart(int x, int y, int w, int row, int column, boolean isSelected, int layer) {
 
    switch (layer) {
      default:
        break;

      case 0: // '\0'
        if (column == 0) {
          // The selected row is highlighted across the full 240px screen width, 44px high.
          if (isSelected) {
            GameScreen.graphics.setColor(871036);
            GameScreen.graphics.fillRect(0, y, 240, 44);
          }
          GameScreen.graphics.setColor(0xffffff);
          String s = mboxManager.playersInfo[row].nickName + "（"+(mboxManager.playersInfo[row].sex==1?"女":"男")+"）";
          // Names with sex mark wider than 118px keep four characters plus "~".
          if (GameScreen.font.stringWidth(s) > 118)
            s = mboxManager.playersInfo[row].nickName.substring(0, 4) + "~（"+(mboxManager.playersInfo[row].sex==1?"女":"男")+"）";
          GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, s, x + 6, y + 1, 20, 13238031, 2032485);
          // dataKey is parsed as the rank level, drawn as a name followed by the number in
          // parentheses.
          String s2 = BattleScreen.getRankName(Integer.parseInt(mboxManager.playersInfo[row].dataKey)) + "(";
          int size = TextBox.getStringWidth(s2, false);
          GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, s2, x + 6, y + 23, 20, 0xffff00, 2032485);
          s2 = mboxManager.playersInfo[row].dataKey + "";
          int size2 = TextBox.getStringWidth(s2, false);
          GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, s2, x + 6 + size, y + 23, 20, 0xff0000, 2032485);
          GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "级)", x + 6 + size
              + size2, y + 23, 20, 0xffff00, 2032485);
        }
        if (column == 1) {
          GameScreen.graphics.setColor(0xffffff);
          // Column 1 is right-aligned (anchor 24): the unit sits at the cell's right edge minus 6,
          // and the number ends 1px left of it.
          GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "分", x + w - 6, y + 1, 24, 0xffff00, 2032485);
          GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "" + mboxManager.playersInfo[row].score, x + w
              - 6 - TextBox.getStringWidth("分", false) - 1, y + 1, 24, 0xff0000, 2032485);
          GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, "连胜", x + w - 6, y + 23, 24, 0xffff00, 2032485);
          GameCanvas.drawOutlinedTextPlain(GameScreen.graphics, Integer.parseInt(mboxManager.playersInfo[row].dataValue) + "", x + w
              - 6 - TextBox.getStringWidth("连胜", false) - 1, y + 23, 24, 0xff0000, 2032485);
        }
        break;
      }
  }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.ResponseInfo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The online screens over the local QQ MBox stand-in, and the SMS billing stand-in, reached from
 * the main menu as a player reaches them. The methods run in name order: the stand-in keeps its
 * uploads and its login for the whole run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {

    /**
     * Reads a private field by reflection. getDeclaredField sees only fields declared on o's own
     * class, so an inherited field throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Joins the view's lines with no separator, so a one-entry ranking compares as the single
     * string "500|本机玩家".
     */
    private static String text(GameCanvas gc) throws Exception {
        String[] lines = (String[]) field(gc.gameView, "lines");
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            b.append(lines[i]);
        }
        return b.toString();
    }

    /** Main menu item, picked with the fire key as the player does (from the table, via its menu's way back). */
    private static void choose(GameCanvas gc, int item) throws Exception {
        // A menu pick only works from state 2, so the test returns there and gives the menu a few
        // frames first.
        if (GameCanvas.currentState != 2) {
            GameCanvas.setState(2);
            Phone.frames(3);
        }
        // Setting the index directly selects the item without stepping through the menu with keys.
        Field f = GameCanvas.class.getDeclaredField("selectedIndex");
        f.setAccessible(true);
        f.setInt(gc, item);
        Phone.press(Phone.FIRE);
        Phone.frames(10);
    }

    /** A score handed over after a challenge game, as BattleScreen.nextRound does. */
    private static void upload(GameCanvas gc, int score) {
        gc.gameView.startChallenge(score, "3", "2");
        Phone.frames(10);
    }

    private static byte[] save() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("starlord2012_v19", true);
        byte[] b = rs.getRecord(1);
        rs.closeRecordStore();
        return b;
    }

    /**
     * Phone.boot boots once per JVM, so every test class shares this game and its record store.
     * This undoes the purchase made in d_ so other classes start unpaid.
     */
    @AfterClass
    public static void unpay() {
        GameCanvas.purchased = false;
        GameScreen.writeBits(0, 2049, 0);
        GameScreen.saveRecord();
    }

    @Test
    public void a_rankingListsTheUploadedScores() throws Exception {
        GameCanvas gc = Phone.boot();
        choose(gc, 4);
        assertEquals(60000, GameCanvas.currentState);
        // Before any upload the ranking is empty.
        assertEquals("无排行榜数据", text(gc));
        upload(gc, 500);
        choose(gc, 4);
        assertEquals("500|本机玩家", text(gc));
        // an answered request is no longer awaited: its timeout reports no error afterwards
        MBoxSession session = (MBoxSession) field(gc.gameView, "mboxManager");
        // requestStartTime is static (set with a null target). Zeroing it makes request 3 look
        // long overdue, so checkTimeout would report an error if the request were still awaited.
        session.beginRequest(3);
        session.notify(3, new ResponseInfo(0, "500|本机玩家"));
        Field started = MBoxSession.class.getDeclaredField("requestStartTime");
        started.setAccessible(true);
        started.setLong(null, 0L);
        session.checkTimeout();
        assertEquals("500|本机玩家", text(gc));
    }

    @Test
    public void b_uploadAnswersItsResultAndRewardThenContinues() throws Exception {
        GameCanvas gc = Phone.boot();
        upload(gc, 300);
        // This relies on a_ having already uploaded 500. 300 is below that best and earns 10,
        // while 900 beats it and earns 20.
        assertEquals(60001, GameCanvas.currentState);
        assertTrue(text(gc).indexOf("上传无效") >= 0);
        assertEquals(10, BattleScreen.reward);
        upload(gc, 900);
        assertTrue(text(gc).indexOf("打破了自己的最高积分记录") >= 0);
        assertEquals(20, BattleScreen.reward);
        // the opponent's info failing during the upload stays on the upload screen, with its retry
        Field next = ChallengeRankScreen.class.getDeclaredField("opponentDataUpdated");
        next.setAccessible(true);
        next.setInt(gc.gameView, 2);
        // Answer 8 with a non-zero code is how the client reports a failed opponent request
        // (1002).
        gc.gameView.onResponse(8, new ResponseInfo(1, ""));
        Phone.frames(2);
        assertEquals(60001, GameCanvas.currentState);
        assertEquals(6, ((Integer) field(gc.gameView, "status")).intValue());
        // The right soft key leaves the retry screen.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(20);
        assertEquals(6, GameCanvas.currentState);
    }

    @Test
    public void c_challengeIsRefusedWhileUnpaid() throws Exception {
        GameCanvas gc = Phone.boot();
        // While unpaid, the challenge item opens a popup and the state stays 2. Fire closes the
        // popup so the next test boots to a plain menu.
        choose(gc, 2);
        assertEquals(2, GameCanvas.currentState);
        assertTrue(PopupDialog.isActive());
        Phone.press(Phone.FIRE);
        Phone.frames(10);
    }

    @Test
    public void d_unpaidPurchaseGrantsNothingUntilAPaidAnswer() throws Exception {
        GameCanvas gc = Phone.boot();
        byte[] before = save();
        gc.startSmsPurchase((byte) 0, (byte) 0);
        Phone.frames(10);
        assertEquals(18, PopupDialog.getResultId());
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(10);
        // This waits in real time, not in frames, because result 21 is only checked after that
        // time has passed.
        Thread.sleep(1500);
        assertEquals(21, PopupDialog.getResultId());
        assertFalse(GameCanvas.purchased);
        // An unpaid answer must write nothing to the record store.
        assertTrue(Arrays.equals(before, save()));
        // Only the paid answer sets the flag, bit 2049 and the saved record.
        gc.onResult(1);
        assertTrue(GameCanvas.purchased);
        assertEquals(1, GameScreen.readBits(2049, 0));
        assertFalse(Arrays.equals(before, save()));
        Phone.frames(10);
        // Closes the result so e_ starts from the main menu.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(10);
    }

    @Test
    public void e_loginThenTheOpponentList() throws Exception {
        GameCanvas gc = Phone.boot();
        // Now that the game is paid, the same item reaches the login page (60002) instead of the
        // refusal.
        choose(gc, 2);
        assertEquals(60002, GameCanvas.currentState);
        // the login page's OK, as the phone's event thread delivers it (the harness runs no events)
        MBoxClient client = (MBoxClient) field(field(gc.gameView, "mboxManager"), "client");
        // The harness runs no event thread, so the OK command is delivered by calling
        // commandAction directly.
        client.commandAction((Command) field(client, "okCommand"), (Displayable) field(client, "loginPage"));
        assertTrue(client.isLogin());
        Phone.frames(4);
        assertEquals(60003, GameCanvas.currentState);
        assertEquals(1, ((Integer) field(gc.gameView, "listState")).intValue());
        assertEquals(0, ((ListView) field(gc.gameView, "listView")).getItemCount());
        // nothing to challenge in an empty list: the challenge key leaves the list as it is
        Phone.press(Phone.FIRE);
        assertEquals(60003, GameCanvas.currentState);
        // a list built with four rows shows four
        ListView fourRows = new ListView(0, 4, 1, null);
        fourRows.setItemCount(4);
        assertFalse(fourRows.canScrollDown());
    }
}

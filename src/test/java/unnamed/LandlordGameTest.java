/*
 * Tests LandlordGame directly on 64-bit card masks. h builds masks from rank letters, table sets
 * up a position mid-round, and act runs one seat's three-step turn. The tests check the pattern
 * codes from classifyPattern, which plays may follow which, scoring and spring flags, and bidding
 * and handing over the spare cards. They also play many AI games and check AI choices in fixed
 * positions. Boot is needed only where dealing or hand generation runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The card engine as the card table drives it: rules, bidding, scoring and the AI seats. */
public class LandlordGameTest {

    /** Cards by rank letter (3456789TJQKA2, x small joker, X big joker), suits taken in order. */
    static long h(String s) {
        long m = 0L;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == 'x' || c == 'X') {
                m |= 1L << (c == 'x' ? 52 : 53);
            } else if (c != ' ') {
                // Rank r (0 for 3 up to 12 for 2) owns bits 4r to 4r+3, one per suit, and a
                // repeated letter takes the next free bit, so "Q Q" sets bits 36 and 37; jokers
                // take bits 52 and 53.
                int bit = "3456789TJQKA2".indexOf(c) * 4;
                while ((m >> bit & 1L) != 0L) {
                    bit++;
                }
                m |= 1L << bit;
            }
        }
        return m;
    }

    /** A table in play: hands set, landlord chosen, every seat decomposed as after its last move. */
    static LandlordGame table(int landlord, String s0, String s1, String s2) {
        // resetRound runs first, then the hands and landlord are set; only then are refreshSeat
        // and commitSeat called, so each seat's decomposition is built from its new hand.
        LandlordGame g = new LandlordGame();
        g.resetRound();
        g.leader = landlord;
        g.handMasks[0] = h(s0);
        g.handMasks[1] = h(s1);
        g.handMasks[2] = h(s2);
        for (int i = 0; i < 3; i++) {
            g.refreshSeat(i);
            g.commitSeat(i);
        }
        return g;
    }

    /** A star's turn as the table plays it; returns what it chose (0 = pass). */
    static long act(LandlordGame g, int seat) {
        // A turn is actSeat with steps 0, 1 and 2; the choice is read from seats[seat].picked
        // after step 1, and for seat 0 it is also copied into playedMasks[0] before step 2.
        g.actSeat((byte) seat, 0, false);
        g.actSeat((byte) seat, 1, false);
        long picked = g.seats[seat].picked;
        if (seat == 0) {
            g.playedMasks[0] = picked;
        }
        g.actSeat((byte) seat, 2, false);
        return picked;
    }

    @Test
    public void classifyPatternNamesEveryKindRankAndLength() {
        LandlordGame g = new LandlordGame();
        String[] hands = {"5", "X", "9 9", "Q Q Q", "Q Q Q 3", "4 4 4 K K", "3 4 5 6 7", "9 T J Q K A",
            "3 3 4 4 5 5", "7 7 7 8 8 8", "7 7 7 8 8 8 3 K", "7 7 7 8 8 8 3 3 K K", "6 6 6 6 3 9", "6 6 6 6 3 3 9 9",
            "2 2 2 2", "x X",
            "", "3 4", "x 2", "3 3 4 4", "T J Q K A 2", "7 7 7 8 8 8 3 7", "7 7 7 8 8 8 3 3", "3 3 3 3 4"};
        // Each expected code is compared whole against classifyPattern; the last eight hands, from
        // the empty string on, must give -1.
        int[] kinds = {0x31, 0xf1, 0x72, 0xa3, 0xa4, 0x25, 0x516, 0x676, 0x317, 0x258, 0x259, 0x25a, 0x4b, 0x4c,
            0xdd, 14, -1, -1, -1, -1, -1, -1, -1, -1};
        for (int i = 0; i < hands.length; i++) {
            assertEquals(hands[i], kinds[i], g.classifyPattern(h(hands[i])));
        }
    }

    @Test
    public void canLeadPlayBeatsOnlyByTheRules() {
        LandlordGame g = new LandlordGame();
        // leading: any valid play, nothing invalid
        g.playedMasks[0] = h("3 4 5 6 7");
        assertTrue(g.canLeadPlay());
        g.playedMasks[0] = h("3 4");
        assertFalse(g.canLeadPlay());
        // answering seat 2's play (or seat 1's when seat 2 passed)
        String[][] cases = {
            {"8 8", "9 9", "y"}, {"8 8", "7 7", "n"}, {"8 8", "9 9 9", "n"}, {"3 4 5 6 7", "4 5 6 7 8", "y"},
            {"3 4 5 6 7", "4 5 6 7 8 9", "n"}, {"K K K 3", "A A A 4", "y"}, {"x X", "2 2 2 2", "n"},
            {"A A A A", "3 3 3 3", "n"}, {"A A A A", "2 2 2 2", "y"}, {"x", "3 3 3 3", "y"}, {"2 2 2 2", "x X", "y"}};
        for (int i = 0; i < cases.length; i++) {
            // Even cases put the earlier play in seat 2; odd cases put it in seat 1 with seat 2
            // empty, so both sources are exercised.
            g.playedMasks[2] = i % 2 == 0 ? h(cases[i][0]) : 0L;
            g.playedMasks[1] = i % 2 == 0 ? 0L : h(cases[i][0]);
            g.playedMasks[0] = h(cases[i][1]);
            assertEquals(cases[i][0] + " / " + cases[i][1], cases[i][2].equals("y"), g.canLeadPlay());
        }
        // The totals match only the accepted plays: AAAA answered by 2222 and x answered by 3333
        // give 2 bombs, and 2222 answered by x X gives 1 rocket; the rejected bombs add nothing.
        assertEquals(2, g.bombCount);
        assertEquals(1, g.rocketCount);
    }

    @Test
    public void canCounterSeesWhetherTheHandCanBeat() {
        LandlordGame g = new LandlordGame();
        // Checks handMasks[0] against playedMasks[2]: 3333 cannot beat KKKK but can answer a
        // single 8, and 4 5 6 holds no pair for 9 9.
        g.handMasks[0] = h("3 3 3 3 5");
        g.playedMasks[2] = h("K K K K");
        assertFalse(g.canCounter());
        g.playedMasks[2] = h("8");
        assertTrue(g.canCounter());
        g.handMasks[0] = h("4 5 6");
        g.playedMasks[2] = h("9 9");
        assertFalse(g.canCounter());
    }

    @Test
    public void scoreSeatPaysStakeTimesMultiplierWithSpringFlags() {
        // {winner, landlord's bid, plays of seats 0..2, expected change of seat 0, 1, 2, expected spring flag}
        int[][] cases = {{1, 2, 3, 4, 2, -4, 8, -4, 0}, {0, 2, 3, 4, 2, 4, -8, 4, 0}, {1, 3, 0, 5, 0, -6, 12, -6, 1},
            {2, 0, 2, 1, 3, 2, -4, 2, -1}};
        for (int i = 0; i < cases.length; i++) {
            int[] c = cases[i];
            LandlordGame g = new LandlordGame();
            g.resetRound();
            g.leader = 1;
            g.multiplier = 2;
            g.bids[1] = c[1];
            for (int s = 0; s < 3; s++) {
                g.playCounts[s] = c[2 + s];
            }
            g.scoreSeat(c[0]);
            for (int s = 0; s < 3; s++) {
                assertEquals("case " + i + " seat " + s, c[5 + s], g.scoreChanges[s]);
            }
            assertEquals("case " + i, c[8], g.spring);
        }
    }

    @Test
    public void biddingAndFinishRoundGiveTheLandlordTwentyCards() {
        LandlordGame g = new LandlordGame();
        g.resetRound();
        g.handMasks[0] = h("3 4 6 8 9 J Q K A 5 5 7 7 T T J A");
        g.handMasks[1] = h("x X 2 2 2 2 K K K A 3 4 5 6 7 8 9");
        g.handMasks[2] = h("3 4 5 6 7 8 9 T J Q K A 2 3 4 5 6");
        // unusedMask holds the three Qs after the first, bits 37-39; finishRound gives them to the
        // leader, taking seat 1 from 17 to 20 cards.
        g.unusedMask = h("Q Q Q Q") - h("Q");
        g.rateSeat(0);
        assertEquals(1, g.bids[0]);
        g.rateSeat(1);
        assertEquals(3, g.bids[1]);
        g.rateSeat(2);
        assertEquals(0, g.bids[2]);
        g.leader = 1;
        g.finishRound();
        assertEquals(20, LandlordGame.countCardsMask(g.handMasks[1], true));
        assertEquals(g.unusedMask, g.handMasks[1] & g.unusedMask);
        assertEquals(20, g.handSizes[1]);
        assertEquals(17, g.handSizes[0]);
        // the player as landlord: data[] holds the 20 cards, highest first
        g.leader = 0;
        g.handMasks[1] = h("3");
        g.finishRound();
        assertEquals(20, g.handSizes[0]);
        assertEquals(12 << 3 | 1, g.data[0]);
        g.data[0] = LandlordGame.setFlag(g.data[0]);
        g.data[19] = LandlordGame.setFlag(g.data[19]);
        g.decodePlayed();
        // data is highest first, so flagging data[0] and data[19] must decode to bit 45, seat 0's
        // second ace, and bit 0, its 3.
        assertEquals(1L << 45 | 1L, g.playedMasks[0]);
    }

    @Test
    public void aiGamesPlayLegalMovesToAnEmptyHand() {
        Phone.boot();
        LandlordGame g = new LandlordGame();
        for (int game = 0; game < 1500; game++) {
            g.resetRound();
            g.dealCards(0);
            // Bidding runs in turn from firstBidder and a strictly higher bid takes the lead, so
            // ties and an all-zero round keep the earlier bidder.
            int lord = g.firstBidder;
            for (int k = 0; k < 3; k++) {
                int s = (g.firstBidder + k) % 3;
                g.rateSeat(s);
                if (g.bids[s] > g.bids[lord]) {
                    lord = s;
                }
            }
            g.leader = lord;
            g.finishRound();
            int s = lord;
            int turns = 0;
            while (g.hasCards(0) && g.hasCards(1) && g.hasCards(2)) {
                assertTrue("game " + game + " does not end", ++turns < 120);
                // The play to answer is the previous seat's, or the one before when the previous
                // seat passed; 0 means this seat leads.
                long answered = g.playedMasks[(s + 2) % 3] != 0L ? g.playedMasks[(s + 2) % 3] : g.playedMasks[(s + 1) % 3];
                long hand = g.handMasks[s];
                long play = act(g, s);
                // A turn must remove exactly the played cards, and play only cards the seat held.
                assertEquals(hand & ~play, g.handMasks[s]);
                assertEquals(0L, play & ~hand);
                if (play != 0L) {
                    // act does not count plays, so playCounts is kept here for scoreSeat.
                    g.playCounts[s]++;
                    int k = g.classifyPattern(play);
                    assertTrue("game " + game + ": " + Long.toHexString(play), k > 0);
                    if (answered != 0L) {
                        int a = g.classifyPattern(answered);
                        // A play beats the answered one when its kind is 14, or its kind is 13
                        // against a kind below 13 or a lower 13, or when the 0xf0f bits match and
                        // its 0xf0 bits are higher.
                        boolean beats = (k & 15) == 14 || (k & 15) == 13 && ((a & 15) < 13 || (a & 15) == 13 && (k & 0xf0) > (a & 0xf0))
                            || (k & 0xf0f) == (a & 0xf0f) && (k & 0xf0) > (a & 0xf0);
                        assertTrue("game " + game + ": " + Integer.toHexString(k) + " on " + Integer.toHexString(a), beats);
                    }
                } else {
                    // A pass is allowed only when there is something to answer.
                    assertTrue("game " + game + ": passed a lead", answered != 0L);
                }
                s = (s + 1) % 3;
            }
            // The winner is the first seat with no cards; the changes must still sum to zero.
            g.scoreSeat(g.hasCards(0) ? g.hasCards(1) ? 2 : 1 : 0);
            assertEquals(0, g.scoreChanges[0] + g.scoreChanges[1] + g.scoreChanges[2]);
        }
    }

    @Test
    public void farmerLeadsWhenItsPartnerHoldsOnlyAStraight() {
        LandlordGame g = table(0, "3 5 7 9 J K A 2 2 x X 4 4 6 6 8 8", "3 4 5 8 9 T T J Q K", "3 4 5 6 7");
        // Seat 1 leads with nothing on the table; any valid pattern passes, not a particular one.
        assertTrue(g.classifyPattern(act(g, 1)) > 0);
    }

    @Test
    public void farmerBeatsTheLandlordsPlayNotItsPartners() {
        LandlordGame g = table(1, "4 6 8 T Q A 2 5 5", "5 9 9 K", "7 7 7 4 6 8 T J Q A 2 K K");
        // Landlord seat 1 has played 3 3 3: seat 2 must beat it with 7 7 7, and seat 0 must then
        // pass rather than beat its partner.
        g.playedMasks[1] = h("3 3 3");
        assertEquals(h("7 7 7"), act(g, 2));
        assertEquals(0L, act(g, 0));
    }

    @Test
    public void leadDoesNotDependOnTheSuitOfTheSingle() {
        LandlordGame g = table(2, "3 4 5 7 9 T J Q A x 6 6 9", "4 5 6 7 9 T J Q K K", "3 8 8 2 2");
        long first = act(g, 2);
        g = table(2, "3 4 5 7 9 T J Q A x 6 6 9", "4 5 6 7 9 T J Q K K", "3 8 8 2 2");
        // Seat 2's 3 moves from bit 0 to bit 1, the next suit, and the same play must still be
        // chosen.
        g.handMasks[2] = g.handMasks[2] & ~1L | 2L;
        g.refreshSeat(2);
        g.commitSeat(2);
        assertEquals(first, act(g, 2));
    }

    @Test
    public void straightGivesBackItsEndCardFromTenUp() {
        // a pair or triple at the end of a long straight is kept, above the 9 as below it
        LandlordGame g = table(1, "3 4 6 8 J K A x Q Q", "5 6 7 8 9 T T", "3 4 5 7 9 J K A 2");
        // Seat 1's T is paired in the first table and tripled in the second; both must lead the
        // code 0x536.
        assertEquals(0x536, g.classifyPattern(act(g, 1)));
        g = table(1, "3 4 6 8 J K A x Q Q Q", "5 6 7 8 9 T T T", "3 4 5 7 9 J K A 2");
        assertEquals(0x536, g.classifyPattern(act(g, 1)));
    }

    @Test
    public void searchesTakeKickersOutsideTheTriples() {
        LandlordGame g = new LandlordGame();
        g.handMasks[1] = h("8 8 8 8 9 9");
        // The 8s here are a quad, yet the search must still return a triple with one single.
        assertEquals(0x64, g.classifyPattern(g.findTripleSingle((byte) 1, 5)));
        g.handMasks[1] = h("8 8 8 8 9 9 9 T J");
        assertEquals(0x269, g.classifyPattern(g.findTriplesWithSingles((byte) 1, 4, 2)));
        // pairs in any two suits
        g.handMasks[1] = h("8 8 8 9 9 9 5 5 5 5 J J J J") - h("5 5 J J");
        assertEquals(0x26a, g.classifyPattern(g.findTriplesWithPairs((byte) 1, 3, 2)));
    }

    @Test
    public void quadAndOneMeldLeftBombAStraight() {
        LandlordGame g = table(0, "3 5 7 9 J K 2 x", "8 8 8 8 K", "4 4 6 6 T T Q Q A A");
        g.playedMasks[0] = h("3 4 5 6 7");
        // Landlord seat 0 has led a straight, and seat 1, holding 8888 and a K, must bomb.
        assertEquals(h("8 8 8 8"), act(g, 1));
    }

    @Test
    public void farmerDoesNotLeadTheSmallJokerIntoTheBigOne() {
        LandlordGame g = table(0, "X 4 4 6 6 9 9", "x 3", "5 5 7 7 T T Q Q");
        // Seat 0 holds the big joker; seat 1, with x and 3, must lead the 3.
        assertEquals(h("3"), act(g, 1));
    }

    @Test
    public void followingAPlaneCompletesTheTappedTriple() {
        LandlordGame g = new LandlordGame();
        g.handMasks[0] = h("5 5 5 6 6 6 9 J");
        g.encodeHand();
        g.playedMasks[2] = h("3 3 3 4 4 4");
        // J 9 6 6 6 5 5 5: the 5s chosen, then one 6 tapped
        for (int i = 5; i < 8; i++) {
            g.data[i] = LandlordGame.setFlag(g.data[i]);
        }
        g.data[2] = LandlordGame.setFlag(g.data[2]);
        g.choosePlay(false, 2);
        g.decodePlayed();
        assertEquals(h("5 5 5 6 6 6"), g.playedMasks[0]);
    }

    @Test(timeout = 20000)
    public void specialDealFitsLongRunsBesideTheStraight() {
        Phone.boot();
        LandlordGame g = new LandlordGame();
        g.setSingleLength(0, 5, 5);
        g.setTripleLength(0, 4, 4);
        for (int i = 0; i < 300; i++) {
            // even: straight and a pair run of 4 or 5; odd: straight and a plane of 4
            g.setPairLength(i % 2 * 200, 4, 5);
            g.resetRound();
            g.generateHand(false, false, 3, 0, 0, 0, 0, 0);
            assertEquals(17, LandlordGame.countCardsMask(g.handMasks[0], true));
        }
    }
}

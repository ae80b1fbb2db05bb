/*
 * Runs the card logic of a three-seat game on 54-bit masks, with one bit per card and four suit
 * bits per rank. dealCards or generateHand fill handMasks for all seats and leave three cards in
 * unusedMask, which finishRound adds to the leader's hand. Seat 0's hand is mirrored as
 * rank-sorted bytes in data, where bit 7 marks a selected card: encodeHand fills it, choosePlay
 * extends a selection, and decodePlayed copies the selection into playedMasks[0]. classifyPattern
 * packs any mask into a type, rank and length code. canLeadPlay, canCounter, actSeat and
 * choosePlay compare that code against the move to beat, which is the non-empty played mask of
 * seat 2, or else of seat 1. The HandSolver in each seat supplies plays and bid data, scoreSeat
 * settles scores, and the paint methods draw masks as overlapping card rows through GameCanvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 斗地主牌局逻辑：手牌以位掩码保存（每个点数占 4 位，第 52、53 位为小王、大王），负责发牌、牌型判定、选牌提示与牌面绘制。
public final class LandlordGame extends GameModel {
    /**
     * Starts every seat with 17 cards counted, a score of 100, a pick size of -1 and no bid, and
     * sets the first bidder to seat 2 and the multiplier to 1. data and handBackup get 20 slots,
     * which is room for a 17-card hand plus the three cards finishRound adds to the leader. The
     * HandSolver for each seat is built last, once every array of this model is allocated and
     * cleared, and it receives this model and its seat index.
     */
    public LandlordGame() {
        super();
        state = 0;
        this.cardsPerSeat = 17;
        originX = 3;
        table = new int[3];
        handMasks = new long[3];
        this.playedMasks = new long[3];
        data = new byte[20];
        handBackup = new byte[20];
        bids = new int[3];
        scoreChanges = new int[3];
        this.pickSizes = new int[3];
        handSizes = new int[3];
        this.seatScores = new int[3];
        playCounts = new int[3];
        this.seatScores[0] = this.seatScores[1] = this.seatScores[2] = 100;
        this.pickSizes[0] = this.pickSizes[1] = this.pickSizes[2] = -1;
        firstBidder = 2;
        this.multiplier = 1;
        for (byte b = 0; b < 3; b++) {
            handSizes[b] = 17;
        }
        leader = -1;
        // playCounts has three entries, so this walks the same three seats and marks every table
        // slot as -1.
        for (int i = playCounts.length - 1; i >= 0; --i) {
            table[i] = -1;
        }
        clearSeatMasks();
        clearPlayedMasks();
        clearHand();
        clearBackup();
        resetBids();
        for (int i = 0; i < 3; i++) {
            seats[i] = new HandSolver(this, i);
        }
    }

    /**
     * Delegates to the seat's solver; idx must be 0, 1 or 2 because seats holds three solvers.
     */
    public final void refreshSeat(int idx) {
        this.seats[idx].refresh();
    }

    public final void commitSeat(int idx) {
        this.seats[idx].commit();
    }

    /**
     * Gives the pattern code of the cards seat idx last put out, or -1 when its played mask is
     * empty, because an empty mask counts zero cards.
     */
    public final int classifyPlayed(int idx) {
        return this.classifyPattern(this.playedMasks[idx]);
    }

    /**
     * Clears everything a round builds up but keeps seatScores, so totals carry over between
     * rounds. Unlike the constructor it sets every hand size to 0, and finishRound later sets them
     * to 17 and 20. Each HandSolver is emptied field by field rather than rebuilt: limits go to
     * -1, and all group masks, tile counts and meld tallies go to 0.
     */
    public final void resetRound() {
        clearSeatMasks();
        clearPlayedMasks();
        clearHand();
        clearBackup();
        resetBids();
        leader = -1;
        this.pickSizes[0] = this.pickSizes[1] = this.pickSizes[2] = -1;
        handSizes[0] = handSizes[1] = handSizes[2] = 0;
        // Rotates who bids first: 2 becomes 0, 0 becomes 1 and 1 becomes 2.
        firstBidder++;
        firstBidder %= 3;
        this.multiplier = 1;
        for (int i = 0; i < 3; i++) {
            HandSolver seat = this.seats[i];
            long[] groups = seat.groups;
            for (int g = 0; g < groups.length; g++) {
                groups[g] = 0L;
            }
            HandSolver.fillArray(seat.tileCounts, 0);
            HandSolver.fillArray(seat.meldTally, 0);
            HandSolver.fillArray(seat.limits, -1);
            seat.picked = 0L;
            seat.meldCount = 0;
            seat.needed = 0;
            playCounts[i] = 0;
        }
        spring = 0;
        bombCount = 0;
        rocketCount = 0;
        // statistics holds what scoreSeat recorded (bid, rockets, bombs) and starts each round at
        // zero.
        for (int i = 0; i < this.statistics.length; i++) {
            this.statistics[i] = 0;
        }
    }

    private void clearSeatMasks() {
        for (byte b = 0; b < 3; b++) {
            handMasks[b] = 0L;
        }
    }

    /**
     * True while seat idx still holds at least one card.
     */
    public final boolean hasCards(int idx) {
        return handMasks[idx] != 0L;
    }

    private void resetBids() {
        for (byte b = 0; b < 3; b++) {
            bids[b] = -1;
            scoreChanges[b] = 0;
        }
    }

    public final void clearPlayedMasks() {
        for (byte b = 0; b < 3; b++) {
            this.playedMasks[b] = 0L;
        }
    }

    /**
     * Out-of-range seats are ignored rather than raising an error, in the same way that hasPlayed
     * reports false for them.
     */
    public final void clearPlayed(int idx) {
        if (idx > 2 || idx < 0) {
            return;
        }
        this.playedMasks[idx] = 0L;
    }

    public final boolean hasPlayed(int idx) {
        return idx <= 2 && idx >= 0 && this.playedMasks[idx] != 0L;
    }

    /**
     * Computes the hint for seat 0. The move to answer is seat 2's cards if it put any out,
     * otherwise seat 1's, and its pattern code and source seat go to the solver's play. With
     * neither on the table the turn is a free lead, so all played masks are cleared and play gets
     * -1, -1. The solver's picked mask is read before load() runs and is kept in hintMask, which
     * findBeatingIndex later matches against data.
     */
    public final void playBestMove() {
        int idx = 2;
        if (this.playedMasks[2] > 0L || this.playedMasks[1] > 0L) {
            long mask;
            if ((mask = this.playedMasks[2]) == 0L) {
                mask = this.playedMasks[1];
                idx = 1;
            }
            int pattern = this.classifyPattern(mask);
            this.seats[0].play(pattern, idx);
        } else {
            this.clearPlayedMasks();
            this.seats[0].play(-1, -1);
        }
        final long picked = this.seats[0].picked;
        this.seats[0].load();
        this.hintMask = picked;
    }

    /**
     * Deals 51 cards by rejection sampling: a random position is retried until it names a card
     * still in unusedMask, and seats take cards in turn 0, 1, 2. cardIdx counts completed rounds,
     * so the loop stops after 17 rounds. The three cards left in unusedMask are the ones
     * finishRound later gives to the leader.
     */
    public final void dealCards(int seed) {
        int seatIdx = 0;
        int cardIdx = 0;
        // 2^54 - 1, which sets bits 0 to 53, one for each card.
        this.unusedMask = 18014398509481983L;
        while (cardIdx < 17) {
            int pos;
            if (((this.unusedMask) >> (pos = GameScreen.randomRange(0, 53)) & 1L) <= 0L) {
                continue;
            }
            this.unusedMask &= ~(1L << pos);
            this.markCard(seatIdx, pos);
            ++seatIdx;
            if (seatIdx != 3) {
                continue;
            }
            seatIdx = 0;
            ++cardIdx;
        }
    }

    /**
     * Counts how many of the four bits from start upward are set; when start is a multiple of 4
     * this is the number of cards of one rank in the mask.
     */
    private static int countRankBits(long mask, int start) {
        int total = 0;
        for (int idx = 0; idx < 4; ++idx) {
            if ((mask >> start + idx & 1L) <= 0L) {
                continue;
            }
            ++total;
        }
        return total;
    }

    // 按模式为 0 号座位（玩家）生成特殊手牌，其余牌随机分给 1、2 号座位
    public final void generateHand(boolean withBomb, boolean withRocket, int mode, int pctA, int pctB, int pctC, int minTwos, int maxTwos) {
        // result collects seat 0's cards. Modes 1 to 3 fill it toward 17 cards, while modes 4 and
        // 5 take 20 cards from their helpers and return three of them to unusedMask further down,
        // so 34 cards are left for seats 1 and 2.
        long result = 0L;
        // Mode 1 works on a pool of ranks rather than cards: bit i of pool stands for rank i
        // (0–11), and a rank leaves the pool once it is used for a bomb or excluded.
        if (mode == 1) {
            int remaining = 17;
            int rollA;
            int rollB;
            int rollC;
            // Each roll is a percent check: a draw from 1 to 100 sets the flag when it is at most
            // the given percentage, so pctA 30 succeeds for draws 1–30. rollA asks for an extra
            // bomb, and rollB and rollC ask for the jokers at bits 52 and 53.
            if ((rollA = GameScreen.randomRange(1, 100)) > pctA) {
                rollA = 0;
            } else {
                rollA = 1;
            }
            if ((rollB = GameScreen.randomRange(1, 100)) > pctB) {
                rollB = 0;
            } else {
                rollB = 1;
            }
            if ((rollC = GameScreen.randomRange(1, 100)) > pctC) {
                rollC = 0;
            } else {
                rollC = 1;
            }
            // twosCount is how many rank-12 cards (bits 48–51) to add later.
            int twosCount = GameScreen.randomRange(minTwos, maxTwos);
            result = 0L;
            long pool = 0L;
            for (int i = 0; i < 12; i++) {
                pool |= 1L << i;
            }
            // A bomb takes all four suits of a random pooled rank as 15 shifted by rank * 4; for
            // example, rank 3 gives bits 12–15.
            if (withBomb) {
                int pos = GameScreen.randomRange(0, 11);
                while (((pool) >> pos & 1L) == 0L) {
                    pos = GameScreen.randomRange(0, 11);
                }
                pool &= ~(1L << pos);
                result = 15L << (pos << 2);
                remaining -= 4;
            }
            // Both jokers go in together, and the single-joker rolls are cancelled so that neither
            // joker is added a second time.
            if (withRocket && remaining >= 2) {
                result |= 0x30000000000000L;
                remaining -= 2;
                rollB = 0;
                rollC = 0;
            }
            // Up to four ranks drop out of the pool: cut1 in 0–4 and cut1+5 in 5–9, cut2 in 7–11
            // and cut2−5 in 2–6. These can coincide, for example cut1 2 with cut2 7, so between
            // two and four ranks are removed. Int shifts suffice here because ranks stay below 12.
            int cut1 = GameScreen.randomRange(0, 4);
            int cut2 = GameScreen.randomRange(7, 11);
            pool &= ~(1 << cut1);
            pool &= ~(1 << cut2);
            pool &= ~(1 << cut1 + 5);
            pool &= ~(1 << cut2 - 5);
            // The optional second bomb is only taken while four slots are left, so this step
            // cannot push the hand past 17 cards.
            if (rollA != 0 && remaining >= 4) {
                int p = GameScreen.randomRange(0, 11);
                while (((pool) >> p & 1L) == 0L) {
                    p = GameScreen.randomRange(0, 11);
                }
                pool &= ~(1L << p);
                result |= 15L << (p << 2);
                remaining -= 4;
            }
            if (rollB != 0 && remaining >= 1) {
                result |= 1L << 52;
                remaining -= rollB != 0 ? 1 : 0;
            }
            if (rollC != 0 && remaining >= 1) {
                result |= 1L << 53;
                remaining -= rollC != 0 ? 1 : 0;
            }
            // Adds rank-12 cards with random suits, skipping suits already held, until twosCount
            // cards are added or no slots remain; the do-while makes at least one attempt once the
            // guard passes.
            if (twosCount > 0 && remaining > 0) {
                int added = 0;
                do {
                    int tag = GameScreen.randomRange(0, 3);
                    if (((result) >> tag + 48 & 1L) != 0L) {
                        continue;
                    }
                    result |= 1L << tag + 48;
                    ++added;
                    --remaining;
                } while (added < twosCount && remaining > 0);
            }
            // The labelled block lets any inner loop end the whole fill as soon as remaining
            // reaches 0. First, every rank still in the pool gets one card of a random suit,
            // lowest rank first.
            if (remaining > 0) {
                fill: {
                    for (int i = 0; i < 12; i++) {
                        if (((pool) >> i & 1L) > 0L) {
                            --remaining;
                            result |= 1L << (i << 2) + GameScreen.randomRange(0, 3);
                            if (remaining <= 0) {
                                break fill;
                            }
                        }
                    }
                    // Where four pooled ranks i..i+3 are consecutive, rank i+1 or i+2 is dropped,
                    // and the next loop does the same for three consecutive ranks. This thins
                    // stretches of adjacent ranks before the random top-up.
                    for (int i = 0; i < 9; i++) {
                        if (((pool) >> i & 15L) != 15) {
                            continue;
                        }
                        pool &= ~(1L << i + GameScreen.randomRange(1, 2));
                    }
                    for (int i = 0; i < 10; i++) {
                        if (((pool) >> i & 7L) != 7) {
                            continue;
                        }
                        pool &= ~(1L << i + GameScreen.randomRange(0, 2));
                    }
                    // tempPool keeps the thinned pool so it can be restored if the top-up runs out
                    // of ranks before remaining reaches 0. Each pick removes the rank from pool
                    // and adds one card of a suit that is not yet in result.
                    long tempPool = pool;
                    while (pool > 0L) {
                        int startIdx = GameScreen.randomRange(0, 11);
                        if (((pool) >> startIdx & 1L) <= 0L) {
                            continue;
                        }
                        pool &= ~(1 << startIdx);
                        int c;
                        do {
                            c = GameScreen.randomRange(0, 3);
                        } while (((result) >> (startIdx << 2) >> c & 1L) > 0L);
                        result |= 1L << (startIdx << 2) << c;
                        if (--remaining == 0) {
                            break fill;
                        }
                    }
                    // 第一轮可用点数用完仍未凑满时，换一组点数再补
                    pool = tempPool;
                    // This second pass drops one rank from each pair of adjacent pooled ranks and
                    // then repeats the same random top-up. If that also runs dry, the message
                    // below is printed and result keeps fewer than 17 cards.
                    for (int i = 0; i < 11; i++) {
                        if (((pool) >> i & 3L) != 3) {
                            continue;
                        }
                        pool &= ~(1L << i + GameScreen.randomRange(0, 1));
                    }
                    while (pool > 0L) {
                        int startIdx = GameScreen.randomRange(0, 11);
                        if (((pool) >> startIdx & 1L) <= 0L) {
                            continue;
                        }
                        pool &= ~(1 << startIdx);
                        int c;
                        do {
                            c = GameScreen.randomRange(0, 3);
                        } while (((result) >> (startIdx << 2) >> c & 1L) > 0L);
                        result |= 1L << (startIdx << 2) << c;
                        if (--remaining == 0) {
                            break fill;
                        }
                    }
                    System.out.println("error when sendSpecialPaiType1");
                }
            }
        } else if (mode == 2) {
            // Mode 2 builds one run first and then adds a bomb, jokers, rank-12 cards and filler.
            // Here pool is a card mask of everything not yet given to seat 0, starting from all 54
            // cards. Single runs are forced to at least five ranks; these fields persist, so the
            // clamp also affects later calls.
            if (this.singleMinLength < 5) {
                this.singleMinLength = 5;
            }
            if (this.singleMaxLength < 5) {
                this.singleMaxLength = 5;
            }
            int remaining = 17;
            int rollA;
            int rollB;
            int rollC;
            if ((rollA = GameScreen.randomRange(1, 100)) > pctA) {
                rollA = 0;
            } else {
                rollA = 1;
            }
            if ((rollB = GameScreen.randomRange(1, 100)) > pctB) {
                rollB = 0;
            } else {
                rollB = 1;
            }
            if ((rollC = GameScreen.randomRange(1, 100)) > pctC) {
                rollC = 0;
            } else {
                rollC = 1;
            }
            int twosCount = GameScreen.randomRange(minTwos, maxTwos);
            long banFlag = 0L;
            long pool = 18014398509481983L;
            // seg picks the run type by weight: seg ≤ singleWeight gives a single run, seg ≤
            // singleWeight + pairWeight gives a pair run, and anything above gives a triple run.
            // For example, weights 40 and 30 give single runs for 1–40, pair runs for 41–70 and
            // triple runs for 71–100.
            int seg = GameScreen.randomRange(1, 100);
            int cnt = 0;
            int start = 0;
            int kind = 0;
            if (seg <= this.singleWeight) {
                // With both bomb and rocket requested, single runs are capped at 11 ranks; like
                // the caps below, this rewrites the stored fields.
                if (withRocket && withBomb) {
                    if (this.singleMinLength > 11) {
                        this.singleMinLength = 11;
                    }
                    if (this.singleMaxLength > 11) {
                        this.singleMaxLength = 11;
                    }
                }
                // start ranges up to 12 − cnt, so the run ends at rank 11 at most; a 5-rank run
                // starts at 0–7. Each rank gets one card of a random suit, and that card is
                // removed from pool.
                cnt = GameScreen.randomRange(this.singleMinLength, this.singleMaxLength);
                start = GameScreen.randomRange(0, 12 - cnt);
                int c = start;
                while (c < start + cnt) {
                    banFlag = 1L << (c << 2) + GameScreen.randomRange(0, 3);
                    result |= banFlag;
                    pool &= ~banFlag;
                    --remaining;
                    ++c;
                }
                kind = 1;
            } else if (seg <= this.singleWeight + this.pairWeight) {
                if (withRocket && withBomb) {
                    if (this.pairMinLength > 5) {
                        this.pairMinLength = 5;
                    }
                    if (this.pairMaxLength > 5) {
                        this.pairMaxLength = 5;
                    }
                }
                cnt = GameScreen.randomRange(this.pairMinLength, this.pairMaxLength);
                start = GameScreen.randomRange(0, 12 - cnt);
                int c = start;
                while (c < start + cnt) {
                    // pairBits lists the six ways to take two suits of a rank. The chosen value is
                    // shifted to rank c, so each rank in the run costs two cards, and tripleBits
                    // below does the same with three.
                    banFlag = this.pairBits[GameScreen.randomRange(0, this.pairBits.length - 1)] << (c << 2);
                    result |= banFlag;
                    pool &= ~banFlag;
                    remaining -= 2;
                    ++c;
                }
                kind = 2;
            } else {
                if (withRocket && withBomb) {
                    if (this.tripleMinLength > 3) {
                        this.tripleMinLength = 3;
                    }
                    if (this.tripleMaxLength > 3) {
                        this.tripleMaxLength = 3;
                    }
                }
                cnt = GameScreen.randomRange(this.tripleMinLength, this.tripleMaxLength);
                start = GameScreen.randomRange(0, 12 - cnt);
                int c = start;
                while (c < start + cnt) {
                    banFlag = this.tripleBits[GameScreen.randomRange(0, this.tripleBits.length - 1)] << (c << 2);
                    result |= banFlag;
                    pool &= ~banFlag;
                    remaining -= 3;
                    ++c;
                }
                kind = 3;
            }
            // When remaining is at least 4 and some rank 0–11 is still complete in pool, this adds
            // those four cards as a bomb; otherwise it takes the largest smaller group available.
            if (withBomb && remaining > 0) {
                if (this.findKickerGroup(pool, remaining)) {
                    pool &= ~this.kickerMask;
                    result |= this.kickerMask;
                    remaining -= this.kickerCount;
                }
            }
            // Taking the rocket also removes both jokers from pool and cancels the single-joker
            // rolls, so the jokers are not added a second time.
            if (withRocket && remaining >= 2) {
                result |= 0x30000000000000L;
                remaining -= 2;
                pool &= ~0x30000000000000L;
                rollB = 0;
                rollC = 0;
            }
            if (rollA != 0 && remaining > 0) {
                if (this.findKickerGroup(pool, remaining)) {
                    pool &= ~this.kickerMask;
                    result |= this.kickerMask;
                    remaining -= this.kickerCount;
                }
            }
            if (rollB != 0 && remaining > 0) {
                result |= 1L << 52;
                pool &= ~(1L << 52);
                --remaining;
            }
            if (rollC != 0 && remaining > 0) {
                result |= 1L << 53;
                pool &= ~(1L << 53);
                --remaining;
            }
            if (twosCount > 0 && remaining > 0) {
                int added = 0;
                do {
                    int tag = GameScreen.randomRange(0, 3);
                    if (((result) >> tag + 48 & 1L) != 0L) {
                        continue;
                    }
                    result |= 1L << tag + 48;
                    pool &= ~(1L << tag + 48);
                    ++added;
                    --remaining;
                } while (added < twosCount && remaining > 0);
            }
            // kickerMode 0 keeps filler off certain ranks. For single and pair runs, the ranks
            // just below and just above the run leave the pool. For triple runs, every run rank
            // leaves the pool. Rank 12 and both jokers (bits 48–53) always leave it.
            if (this.kickerMode == 0) {
                switch (kind) {
                case 1:
                case 2: {
                    if (start > 0) {
                        pool &= ~(15L << (start - 1 << 2));
                    }
                    if (start + cnt >= 12) {
                        break;
                    }
                    pool &= ~(15L << (start + cnt << 2));
                    break;
                }
                case 3: {
                    for (int c = 0; c < cnt; c++) {
                        pool &= ~(15L << (start + c << 2));
                    }
                    break;
                }
                default:
                    break;
                }
                pool &= ~0x3f000000000000L;
            } else if (this.kickerMode == 1 && remaining == 4) {
                if (this.findKickerGroup(pool, remaining)) {
                    pool &= ~this.kickerMask;
                    result |= this.kickerMask;
                    remaining -= this.kickerCount;
                }
            }
            // Filler makes up to three passes over the 14 nibbles, where offset 52 is the joker
            // nibble. In each pass, every nibble holding fewer than three of seat 0's cards gets
            // its lowest suit still in pool, so this stage raises no rank to four cards. Whatever
            // is still missing afterwards is drawn at random from pool.
            if (remaining > 0) {
                fill:
                for (int pass = 0; pass < 3; ++pass) {
                    for (int offset = 0; offset < 54; offset += 4) {
                        int have = 0;
                        for (int bit = 0; bit < 4; ++bit) {
                            if (((result) >> bit + offset & 1L) <= 0L) {
                                continue;
                            }
                            ++have;
                        }
                        if (have >= 3) continue;
                        int pick = -1;
                        for (int sub = 0; sub < 4; ++sub) {
                            if (((result) >> offset + sub & 1L) != 0L ||
                                ((pool) >> offset + sub & 1L) <= 0L) continue;
                            pick = sub;
                            break;
                        }
                        if (pick != -1) {
                            pool &= ~(1L << offset + pick);
                            result |= 1L << offset + pick;
                            if (--remaining > 0) continue;
                            break fill;
                        }
                    }
                }
                // Each random hit is removed from pool, so no card is chosen twice.
                while (remaining > 0) {
                    int startIdx = GameScreen.randomRange(0, 53);
                    if (((pool) >> startIdx & 1L) > 0L) {
                        pool &= ~(1L << startIdx);
                        result |= 1L << startIdx;
                        --remaining;
                    }
                }
            }
        } else if (mode == 3) {
            // Mode 3 combines two runs chosen by the kind bits, placing the second beside the
            // first without overlap, then adds the same extras and filler as mode 2.
            if (this.singleMinLength < 5) {
                this.singleMinLength = 5;
            }
            if (this.singleMaxLength < 5) {
                this.singleMaxLength = 5;
            }
            int remaining = 17;
            int rollA;
            int rollB;
            int rollC;
            if ((rollA = GameScreen.randomRange(1, 100)) > pctA) {
                rollA = 0;
            } else {
                rollA = 1;
            }
            if ((rollB = GameScreen.randomRange(1, 100)) > pctB) {
                rollB = 0;
            } else {
                rollB = 1;
            }
            if ((rollC = GameScreen.randomRange(1, 100)) > pctC) {
                rollC = 0;
            } else {
                rollC = 1;
            }
            int twosCount = GameScreen.randomRange(minTwos, maxTwos);
            long banFlag = 0L;
            long pool = 18014398509481983L;
            // kind 的第 0/1/2 位分别表示单顺、连对、飞机
            int kind = GameScreen.randomRange(1, 200);
            // A draw of 1–200 maps to 6 (pair run and triple run) up to singleWeight, to 5 (single
            // run and triple run) up to singleWeight + pairWeight, and to 3 (single run and pair
            // run) above that.
            if (kind <= this.singleWeight) {
                kind = 6;
            } else if (kind <= this.pairWeight + this.singleWeight) {
                kind = 5;
            } else {
                kind = 3;
            }
            // start1 and len1 track the run placed first so that later runs can go beside it.
            // start2/len2 keep the single run, start3/len3 the pair run and start4/len4 the triple
            // run for the kickerMode 0 exclusions.
            int start1 = 0;
            int len1 = 0;
            int start2 = -1;
            int len2 = -1;
            int start3 = -1;
            int len3 = -1;
            int start4 = -1;
            int len4 = -1;
            // With both bomb and rocket requested, the single run here is capped at 5 ranks,
            // leaving 12 slots for the second run and the extras.
            if ((kind & 1) == 1) {
                if (withRocket && withBomb) {
                    if (this.singleMinLength > 5) {
                        this.singleMinLength = 5;
                    }
                    if (this.singleMaxLength > 5) {
                        this.singleMaxLength = 5;
                    }
                }
                int cnt = GameScreen.randomRange(this.singleMinLength, this.singleMaxLength);
                int start = GameScreen.randomRange(0, 12 - cnt);
                int c = start;
                while (c < start + cnt) {
                    banFlag = 1L << (c << 2) + GameScreen.randomRange(0, 3);
                    result |= banFlag;
                    pool &= ~banFlag;
                    --remaining;
                    ++c;
                }
                start1 = start;
                len1 = cnt;
                start2 = start;
                len2 = cnt;
            }
            // A pair run is only placed while (remaining − 6) / 2 is at least 3. After a 5-card
            // single run remaining is 12, giving 3; with no single run it is 17, giving 5. That
            // value also caps the length when bomb and rocket are both requested.
            if (((kind) >> 1 & 1) == 1 && (remaining - 6) / 2 >= 3) {
                if (withRocket && withBomb) {
                    if (this.pairMinLength > (remaining - 6) / 2) {
                        this.pairMinLength = (remaining - 6) / 2;
                    }
                    if (this.pairMaxLength > (remaining - 6) / 2) {
                        this.pairMaxLength = (remaining - 6) / 2;
                    }
                }
                int cnt = GameScreen.randomRange(this.pairMinLength, this.pairMaxLength);
                int start;
                if ((kind & 1) == 0) {
                    start = GameScreen.randomRange(0, 12 - cnt);
                    int c = start;
                    while (c < start + cnt) {
                        banFlag = this.pairBits[GameScreen.randomRange(0, this.pairBits.length - 1)] << (c << 2);
                        result |= banFlag;
                        pool &= ~banFlag;
                        remaining -= 2;
                        ++c;
                    }
                    start1 = start;
                    len1 = cnt;
                } else {
                    // Beside a single run, the pair run must fit wholly below or wholly above it,
                    // so its length is capped by the larger free side, max(start1, 12 − (start1 +
                    // len1)).
                    cnt = Math.min(cnt, Math.max(start1, 12 - (start1 + len1)));
                    int side;
                    // Picks a side until one fits: the lower side is accepted when cnt ≤ start1,
                    // and the upper side when cnt ≤ 12 − (start1 + len1). The cap just applied
                    // guarantees one side fits, so the loop ends. For example, start1 2 and len1 5
                    // leave 2 ranks below and 5 above; cnt 3 fits only above, giving start 7–9.
                    while ((side = GameScreen.randomRange(0, 1)) == 0 ? start1 + 1 <= cnt : 12 - (start1 + len1) < cnt) {
                    }
                    start = GameScreen.randomRange(side == 0 ? 0 : start1 + len1, side == 0 ? start1 - cnt : 12 - cnt);
                    int c = start;
                    while (c < start + cnt) {
                        // 在该点数中挑两张尚未选中的牌
                        long probe = result;
                        int picked = 0;
                        long pairMask = 0L;
                        long tmpBan = -1L;
                        // The draw only runs when the rank holds at most two of seat 0's cards, so
                        // two free suits exist; tmpBan then carries the chosen pair into result
                        // and out of pool.
                        if (countNibbleBits(probe, c << 2, 4) <= 2) {
                            while (picked < 2) {
                                int bit = GameScreen.randomRange(c << 2, (c << 2) + 3);
                                if ((probe >> bit & 1L) == 0L) {
                                    pairMask |= 1L << bit;
                                    probe |= 1L << bit;
                                    ++picked;
                                }
                            }
                            tmpBan = pairMask;
                        }
                        result |= tmpBan;
                        pool &= ~tmpBan;
                        remaining -= 2;
                        // Prints diagnostic lines if any rank-12 card (bits 48–51) is in result at
                        // this point.
                        if (((result) >> 48 & 15L) > 0L) {
                            System.out.println("start_pub:" + start1);
                            System.out.println("length_pub:" + len1);
                            System.out.println("start:" + start);
                            System.out.println("length:" + cnt);
                            System.out.println("i" + c);
                            System.out.println("2 out!4");
                        }
                        ++c;
                    }
                }
                start3 = start;
                len3 = cnt;
            }
            // A triple run needs (remaining − 6) / 3 ≥ 2. It is placed beside whichever run set
            // start1 (the single run, or the pair run when kind is 6), using the same side test as
            // the pair run.
            if (((kind) >> 2 & 1) == 1 && (remaining - 6) / 3 >= 2) {
                if (withRocket && withBomb) {
                    if (this.tripleMinLength > (remaining - 6) / 3) {
                        this.tripleMinLength = (remaining - 6) / 3;
                    }
                    if (this.tripleMaxLength > (remaining - 6) / 3) {
                        this.tripleMaxLength = (remaining - 6) / 3;
                    }
                }
                int cnt = GameScreen.randomRange(this.tripleMinLength, this.tripleMaxLength);
                cnt = Math.min(cnt, Math.max(start1, 12 - (start1 + len1)));
                int side;
                while ((side = GameScreen.randomRange(0, 1)) == 0 ? start1 + 1 <= cnt : 12 - (start1 + len1) < cnt) {
                }
                int start = GameScreen.randomRange(side == 0 ? 0 : start1 + len1, side == 0 ? start1 - cnt : 12 - cnt);
                int c = start;
                while (c < start + cnt) {
                    banFlag = this.tripleBits[GameScreen.randomRange(0, this.tripleBits.length - 1)] << (c << 2);
                    result |= banFlag;
                    pool &= ~banFlag;
                    remaining -= 3;
                    ++c;
                }
                start4 = start;
                len4 = cnt;
            }
            // In mode 3 the bomb and the rollA group each need at least four free slots, whereas
            // mode 2 accepts any positive remaining.
            if (withBomb && remaining >= 4) {
                if (this.findKickerGroup(pool, remaining)) {
                    pool &= ~this.kickerMask;
                    result |= this.kickerMask;
                    remaining -= this.kickerCount;
                }
            }
            if (withRocket && remaining >= 2) {
                result |= 0x30000000000000L;
                remaining -= 2;
                pool &= ~0x30000000000000L;
                rollB = 0;
                rollC = 0;
            }
            if (rollA != 0 && remaining >= 4) {
                if (this.findKickerGroup(pool, remaining)) {
                    result |= this.kickerMask;
                    remaining -= this.kickerCount;
                }
            }
            if (rollB != 0 && remaining > 0) {
                result |= 1L << 52;
                --remaining;
            }
            if (rollC != 0 && remaining > 0) {
                result |= 1L << 53;
                --remaining;
            }
            if (twosCount > 0 && remaining > 0) {
                int added = 0;
                do {
                    int tag = GameScreen.randomRange(0, 3);
                    if (((result) >> tag + 48 & 1L) != 0L) {
                        continue;
                    }
                    result |= 1L << tag + 48;
                    ++added;
                    --remaining;
                } while (added < twosCount && remaining > 0);
            }
            // From here on the hand is tracked in rest, which is every card not yet in result.
            // Because result is a subset of the full 54-bit mask, subtraction is the same as
            // clearing those bits, and pool is not read again.
            long rest = 18014398509481983L - result;
            // Applies the same exclusions as mode 2 for each run placed: the neighbours of the
            // single run (start2/len2) and of the pair run (start3/len3), every rank of the triple
            // run (start4/len4), then rank 12 and the jokers.
            if (this.kickerMode == 0) {
                if (((kind) & 1) > 0) {
                    if (start2 > 0) {
                        rest &= ~(15L << (start2 - 1 << 2));
                    }
                    if (start2 + len2 < 12) {
                        rest &= ~(15L << (start2 + len2 << 2));
                    }
                }
                if (((kind) >> 1 & 1) > 0) {
                    if (start3 > 0) {
                        rest &= ~(15L << (start3 - 1 << 2));
                    }
                    if (start3 + len3 < 12) {
                        rest &= ~(15L << (start3 + len3 << 2));
                    }
                }
                if (((kind) >> 2 & 1) > 0) {
                    for (int c = 0; c < len4; c++) {
                        rest &= ~(15L << (start4 + c << 2));
                    }
                }
                rest &= ~0x3f000000000000L;
            } else if (this.kickerMode == 1 && remaining == 4) {
                if (this.findKickerGroup(rest, remaining)) {
                    rest &= ~this.kickerMask;
                    result |= this.kickerMask;
                    remaining -= this.kickerCount;
                }
            }
            // Uses the same three-pass filler and random top-up as mode 2, drawing from rest.
            if (remaining > 0) {
                fill:
                for (int pass = 0; pass < 3; ++pass) {
                    for (int offset = 0; offset < 54; offset += 4) {
                        int have = 0;
                        for (int bit = 0; bit < 4; ++bit) {
                            if (((result) >> bit + offset & 1L) <= 0L) {
                                continue;
                            }
                            ++have;
                        }
                        if (have >= 3) continue;
                        int pick = -1;
                        for (int sub = 0; sub < 4; ++sub) {
                            if (((result) >> offset + sub & 1L) != 0L ||
                                ((rest) >> offset + sub & 1L) <= 0L) continue;
                            pick = sub;
                            break;
                        }
                        if (pick != -1) {
                            rest &= ~(1L << offset + pick);
                            result |= 1L << offset + pick;
                            if (--remaining > 0) continue;
                            break fill;
                        }
                    }
                }
                while (remaining > 0) {
                    int startIdx = GameScreen.randomRange(0, 53);
                    if (((rest) >> startIdx & 1L) > 0L) {
                        rest &= ~(1L << startIdx);
                        result |= 1L << startIdx;
                        --remaining;
                    }
                }
            }
        } else if (mode == 4) {
            // Modes 4 and 5 each return 20 cards, and three of them go back to unusedMask after
            // the opponents are dealt.
            result = this.buildBombHand();
        } else if (mode == 5) {
            result = this.generateLevelHand(withBomb, withRocket);
        }
        // Seats 1 and 2 take the cards not in result alternately, two per round, and dealt counts
        // the rounds.
        int seat = 1;
        int dealt = 0;
        this.unusedMask = 18014398509481983L;
        this.unusedMask -= result;
        int split = 0;
        // In mode 4, every rank still complete among the undealt cards is split before dealing:
        // suit 0 goes to seat 1 and suit 1 to seat 2, so neither opponent can hold all four. Each
        // split rank already gave both opponents a card, so dealing stops after 17 − split rounds;
        // with one split rank, each opponent gets 1 + 16 cards.
        if (mode == 4) {
            // 剩余牌中的炸弹拆给两个对手
            for (int rank = 0; rank < 13; rank++) {
                if ((((this.unusedMask) >> (rank << 2)) & 15L) == 15L) {
                    this.markCard(1, rank << 2);
                    this.markCard(2, (rank << 2) + 1);
                    this.unusedMask &= ~(3L << (rank << 2));
                    ++split;
                }
            }
        }
        while (dealt < 17 - split) {
            int pos = GameScreen.randomRange(0, 53);
            if (((this.unusedMask) >> pos & 1L) > 0L) {
                this.unusedMask &= ~(1L << pos);
                this.markCard(seat, pos);
                if (++seat == 3) {
                    seat = 1;
                    ++dealt;
                }
            }
        }
        // Mode 4's hand had 20 cards. Three random ones return to unusedMask, leaving 17 in the
        // hand and three undealt cards again.
        if (mode == 4) {
            int left = 3;
            while (left > 0) {
                int pos = GameScreen.randomRange(0, 53);
                if (((result) >> pos & 1L) > 0L) {
                    result &= ~(1L << pos);
                    this.unusedMask |= 1L << pos;
                    --left;
                }
            }
        }
        // Mode 5 also gives three cards back. It never takes them from the lowest complete rank,
        // the jokers, or the lowest two adjacent ranks (0–11) holding exactly three cards each, so
        // those groups stay in seat 0's hand when present.
        if (mode == 5) {
            long tempResult = result;
            for (int bit = 0; bit < 52; bit += 4) {
                if (((result) >> bit & 15L) == 15L) {
                    tempResult &= ~(15L << bit);
                    break;
                }
            }
            long candidates = tempResult & ~0x30000000000000L;
            for (int bit = 0; bit < 44; bit += 4) {
                if (countRankBits(candidates, bit) == 3 && countRankBits(candidates, bit + 4) == 3) {
                    candidates &= ~(255L << bit);
                    break;
                }
            }
            int left = 3;
            while (left > 0) {
                int pos = GameScreen.randomRange(0, 53);
                if (((candidates) >> pos & 1L) > 0L) {
                    candidates &= ~(1L << pos);
                    result &= ~(1L << pos);
                    this.unusedMask |= 1L << pos;
                    --left;
                }
            }
        }
        // Seat 0's cards are marked only now, after result has been trimmed.
        for (int bit = 0; bit < 54; ++bit) {
            if (((result) >> bit & 1L) > 0L) {
                this.markCard(0, bit);
            }
        }
    }

    private void markCard(int idx, int card) {
        this.handMasks[idx] |= 1L << card;
    }

    /**
     * Copies the first cardsPerSeat bytes (17 as set by the constructor) back from handBackup.
     */
    public final void restoreHand() {
        for (int i = 0; i < this.cardsPerSeat; ++i) {
            this.data[i] = this.handBackup[i];
        }
    }

    /**
     * Restores the single slot at index handSizes[0] from handBackup; nothing happens once that
     * index reaches 17.
     */
    public final void restoreOneCard() {
        if (handSizes[0] >= 17) {
            return;
        }
        this.data[handSizes[0]] = this.handBackup[handSizes[0]];
    }

    // 把 0 号座位的手牌掩码转成字节数组：低 3 位花色，第 3~6 位点数
    public final void encodeHand() {
        this.clearHand();
        int idx = 0;
        // Walks from bit 54 down, so bytes come out in descending order with the big joker first.
        // The rank field holds rank + 1, so a zero byte always means an empty slot; for example,
        // bit 13 (rank 3, suit 1) becomes (4 << 3) | 1 = 33. The jokers' 116 and 125 hold rank
        // fields 14 and 15 with suits 4 and 5. Every value stays below 128, which leaves bit 7
        // free for the selection flag.
        for (int bit = 54; bit >= 0; --bit) {
            if (((this.handMasks[0]) >> bit & 1L) <= 0L) {
                continue;
            }
            if (bit == 52) {
                this.data[idx] |= 116;
                ++idx;
            } else if (bit == 53) {
                this.data[idx] |= 125;
                ++idx;
            } else {
                this.data[idx] |= bit & 3;
                this.data[idx] |= bit / 4 + 1 << 3;
                ++idx;
            }
        }
    }

    /**
     * Rebuilds playedMasks[0] from the selected bytes, which are the negative ones because the
     * flag is bit 7. Masking with 15 after the shift drops the sign extension: a selected 33 is
     * −95, and (−95 >> 3) & 15 gives 4, that is rank 3, so the card returns to bit 13.
     */
    public final void decodePlayed() {
        this.playedMasks[0] = 0L;
        for (int idx = 0; idx < 20; ++idx) {
            if (this.data[idx] >= 0) {
                continue;
            }
            if ((this.data[idx] & 7) == 4) {
                this.playedMasks[0] |= 1L << 52;
            } else if ((this.data[idx] & 7) == 5) {
                this.playedMasks[0] |= 1L << 53;
            } else {
                this.playedMasks[0] |= 1L << ((this.data[idx] >> 3 & 15) - 1 << 2) + (this.data[idx] & 3);
            }
        }
    }

    /**
     * Returns the index in data of the first card, highest rank first, that belongs to hintMask.
     * If none does, it returns 0, which is also the index of the first card.
     */
    public final int findBeatingIndex() {
        final long lastMove = this.hintMask;
        for (int idx = 0; idx < 20; ++idx) {
            if (this.data[idx] == 0) {
                continue;
            }
            int bit;
            if ((this.data[idx] & 7) == 4) {
                bit = 52;
            } else if ((this.data[idx] & 7) == 5) {
                bit = 53;
            } else {
                bit = (this.data[idx] >> 3 & 15) - 1 << 2;
                bit += (this.data[idx] & 3);
            }
            if (((lastMove) >> bit & 1L) <= 0L) {
                continue;
            }
            return idx;
        }
        return 0;
    }

    /**
     * Drives one seat's solver. Mode 0 refreshes it, mode 2 commits it, and mode 1 with pass
     * clears its picked cards. Any other call makes the solver play: a free lead when neither
     * other seat has cards out, otherwise against seat (seatIdx + 2) % 3 if that seat has cards
     * out, else seat (seatIdx + 1) % 3. For seat 1 this order checks seat 0 first, then seat 2.
     */
    public final void actSeat(byte seatIdx, int mode, boolean pass) {
        if (mode == 0) {
            this.seats[seatIdx].refresh();
            return;
        }
        if (mode == 2) {
            this.seats[seatIdx].commit();
            return;
        }
        if (mode == 1 && pass) {
            this.seats[seatIdx].picked = 0L;
            return;
        }
        if ((this.playedMasks[(seatIdx + 2) % 3]) <= 0L && (this.playedMasks[(seatIdx + 1) % 3]) <= 0L) {
            this.clearPlayedMasks();
            this.seats[seatIdx].play(-1, -1);
        } else {
            int leadIdx = (seatIdx + 2) % 3;
            long leadMask;
            if ((leadMask = this.playedMasks[leadIdx]) == 0L) {
                leadIdx = (seatIdx + 1) % 3;
                leadMask = this.playedMasks[leadIdx];
            }
            int pattern = this.classifyPattern(leadMask);
            this.seats[seatIdx].play(pattern, leadIdx);
        }
        // Counts special plays by the solver: exactly both jokers is a rocket, and exactly four
        // cards forming one full rank is a bomb, so four cards such as a triple with a single are
        // not counted.
        if (this.seats[seatIdx].picked != 0L) {
            if (this.seats[seatIdx].picked == 0x30000000000000L) {
                ++this.rocketCount;
            }
            if (BitCounter.countSetBits(this.seats[seatIdx].picked) == 4) {
                for (int idx = 0; idx < 13; ++idx) {
                    if (((this.seats[seatIdx].picked) >> (idx << 2) & 15L) != 15L) {
                        continue;
                    }
                    ++this.bombCount;
                    return;
                }
            }
        }
    }

    /**
     * Returns three cards of the lowest rank that holds at least three and whose triple pattern is
     * greater than floor, or −1. floor is 7 at rank anchor − 3, or 0 when anchor ≤ 2, and
     * single-rank patterns compare by rank. For example, anchor 5 puts floor at rank 2, so with
     * triples at ranks 1 and 4 the rank-4 one is returned.
     */
    public final long findTriple(byte seatIdx, int anchor) {
        long pool = normalizeMask(this.handMasks[seatIdx]);
        long floor = 0L;
        if (anchor > 2) {
            floor = 7L << (anchor - 3 << 2);
        }
        long best;
        while ((best = buildPattern(3, 1, pool)) > -1L) {
            // Removing the found triple and normalizing again leaves one card at a four-card rank
            // (15 − 7 = 8, which becomes 1), so the next search moves to a higher rank.
            pool = normalizeMask(pool - best);
            if (best <= floor) {
                continue;
            }
            // The lowest set bit of best marks its rank nibble, and the first three suits the hand
            // holds there form the result.
            for (int idx = 0; idx < 52; idx += 4) {
                if (((best) >> idx & 1L) > 0L) {
                    byte cnt = 0;
                    long mask = 0L;
                    for (int inner = idx; inner < idx + 4; ++inner) {
                        if (((this.handMasks[seatIdx]) >> inner & 1L) <= 0L) {
                            continue;
                        }
                        ++cnt;
                        mask |= 1L << inner;
                        if (cnt == 3) {
                            return mask;
                        }
                    }
                    break;
                }
            }
        }
        return -1L;
    }

    public final long findTripleSingle(byte seatIdx, int anchor) {
        long three;
        if ((three = this.findTriple(seatIdx, anchor)) == -1L) {
            return -1L;
        }
        // normalizeMask(three) / 7 * 15 widens the triple's 7 into a full nibble; for example, 7
        // << 16 becomes 15 << 16. This excludes every card of that rank, including a fourth,
        // before the lowest remaining card, joker bits included, is added as the single.
        long single = this.handMasks[seatIdx] & ~(normalizeMask(three) / 7 * 15);
        for (int idx = 0; idx < 54; ++idx) {
            if (((single) >> idx & 1L) <= 0L) {
                continue;
            }
            return three | 1L << idx;
        }
        return -1L;
    }

    /**
     * Pairs the triple with the two lowest suits of the lowest rank that still holds two cards
     * once the triple is removed, and returns −1 when no such pair exists.
     */
    public final long findTriplePair(byte seatIdx, int anchor) {
        long trips;
        if ((trips = this.findTriple(seatIdx, anchor)) == -1L) {
            return -1L;
        }
        // trips is a subset of the hand, so subtraction removes exactly those bits.
        long remaining = this.handMasks[seatIdx] - trips;
        long pair = buildPattern(2, 1, normalizeMask(remaining));
        if (trips != -1L) {
            for (int idx = 0; idx < 54; idx += 4) {
                if (((pair) >> idx & 1L) <= 0L) {
                    continue;
                }
                byte cnt = 0;
                for (int inner = idx; inner < idx + 4; ++inner) {
                    if (((remaining) >> inner & 1L) <= 0L) {
                        continue;
                    }
                    ++cnt;
                    trips |= 1L << inner;
                    if (cnt == 2) {
                        return trips;
                    }
                }
            }
        }
        return -1L;
    }

    /**
     * Looks for count consecutive ranks with one card each whose pattern is above floor, where
     * floor is the same shape placed at rank anchor − 3; masks of equal shape compare by start
     * rank. For example, with count 5 and anchor 6, floor covers ranks 3–7. With cards at ranks
     * 2–8, the search finds 2–6, then 3–7 (equal, so rejected), then 4–8, which is returned using
     * the lowest suit of each rank.
     */
    public final long findSinglesRun(byte seatIdx, int anchor, int count) {
        long pool = normalizeMask(this.handMasks[seatIdx]);
        long floor = 0L;
        if (anchor > 2) {
            for (int idx = 0; idx < count; ++idx) {
                floor |= 1L << (anchor - 3 + idx << 2);
            }
        }
        long best;
        for (; (best = buildPattern(1, count, pool)) > -1L; pool = normalizeMask(pool)) {
            if (best > floor) {
                byte cnt = 0;
                long mask = 0L;
                for (int idx = 0; idx < 48; idx += 4) {
                    if (((best) >> idx & 1L) > 0L) {
                        for (int it = idx; it < idx + 4; ++it) {
                            if (((this.handMasks[seatIdx]) >> it & 1L) <= 0L) {
                                continue;
                            }
                            mask |= 1L << it;
                            break;
                        }
                        ++cnt;
                        if (cnt == count) {
                            return mask;
                        }
                    }
                }
            }
            // 去掉最低的一个点数后重新查找
            for (int i = 0; i < 54; ++i) {
                if (((best) >> i & 1L) > 0L) {
                    pool &= ~(15L << i);
                    break;
                }
            }
        }
        return -1L;
    }

    /**
     * Runs the same search as findSinglesRun with two cards per rank: floor repeats 3 from rank
     * anchor − 3, and each rank of the accepted run contributes the two lowest suits it holds.
     */
    public final long findPairsRun(byte seatIdx, int anchor, int count) {
        long pool = normalizeMask(this.handMasks[seatIdx]);
        long floor = 0L;
        if (anchor > 2) {
            for (int idx = 0; idx < count; ++idx) {
                floor |= 3L << (anchor - 3 + idx << 2);
            }
        }
        long run;
        for (; (run = buildPattern(2, count, pool)) > -1L; pool = normalizeMask(pool)) {
            if (run > floor) {
                byte cnt = 0;
                long mask = 0L;
                for (int idx = 0; idx < 48; idx += 4) {
                    if (((run) >> idx & 1L) > 0L) {
                        byte pairCount = 0;
                        for (int it = idx; it < idx + 4; ++it) {
                            if (((this.handMasks[seatIdx]) >> it & 1L) <= 0L) {
                                continue;
                            }
                            ++pairCount;
                            mask |= 1L << it;
                            if (pairCount == 2) {
                                break;
                            }
                        }
                        ++cnt;
                        if (cnt == count) {
                            return mask;
                        }
                    }
                }
            }
            for (int i = 0; i < 54; ++i) {
                if (((run) >> i & 1L) > 0L) {
                    pool &= ~(15L << i);
                    break;
                }
            }
        }
        return -1L;
    }

    /**
     * Runs the same search with three cards per rank; a rank holding four cards gives its three
     * lowest suits.
     */
    public final long findTriplesRun(byte seatIdx, int anchor, int count) {
        long pool = normalizeMask(this.handMasks[seatIdx]);
        long floor = 0L;
        if (anchor > 2) {
            for (int idx = 0; idx < count; ++idx) {
                floor |= 7L << (anchor - 3 + idx << 2);
            }
        }
        long best;
        for (; (best = buildPattern(3, count, pool)) > -1L; pool = normalizeMask(pool)) {
            if (best > floor) {
                byte cnt = 0;
                long mask = 0L;
                for (int idx = 0; idx < 48; idx += 4) {
                    if (((best) >> idx & 1L) > 0L) {
                        byte tripleCount = 0;
                        for (int it = idx; it < idx + 4; ++it) {
                            if (((this.handMasks[seatIdx]) >> it & 1L) <= 0L) {
                                continue;
                            }
                            ++tripleCount;
                            mask |= 1L << it;
                            if (tripleCount == 3) {
                                break;
                            }
                        }
                        ++cnt;
                        if (cnt == count) {
                            return mask;
                        }
                    }
                }
            }
            for (int i = 0; i < 54; ++i) {
                if (((best) >> i & 1L) > 0L) {
                    pool &= ~(15L << i);
                    break;
                }
            }
        }
        return -1L;
    }

    /**
     * Adds one card from each of the count lowest nibbles that still hold a card after every card
     * of the run's ranks is removed, so the kickers come from distinct ranks. The two jokers share
     * nibble 13, so at most one of them is used. Returns −1 if fewer than count such nibbles
     * exist.
     */
    public final long findTriplesWithSingles(byte seatIdx, int anchor, int count) {
        long trips;
        if ((trips = this.findTriplesRun(seatIdx, anchor, count)) == -1L) {
            return -1L;
        }
        long rest = this.handMasks[seatIdx] & ~(normalizeMask(trips) / 7 * 15);
        byte cnt = 0;
        for (int idx = 0; idx < 54; idx += 4) {
            if (((rest) >> idx & 15L) > 0L) {
                for (int inner = 0; inner < 4; ++inner) {
                    if (((rest) >> idx + inner & 1L) <= 0L) {
                        continue;
                    }
                    trips |= 1L << (idx + inner);
                    break;
                }
                ++cnt;
                if (cnt == count) {
                    return trips;
                }
            }
        }
        return -1L;
    }

    /**
     * Adds count pairs after the triple run. Each pass takes the lowest rank among unused cards
     * that holds two, adds its two lowest suits, and recomputes remaining from the hand so the
     * next pass sees those cards as used. Returns −1 once no pair is left before count is reached.
     */
    public final long findTriplesWithPairs(byte seatIdx, int anchor, int count) {
        long trips;
        if ((trips = this.findTriplesRun(seatIdx, anchor, count)) == -1L) {
            return -1L;
        }
        long remaining = this.handMasks[seatIdx] - trips;
        long pair = buildPattern(2, 1, normalizeMask(remaining));
        byte cnt = 0;
        for (; pair > -1L; pair = buildPattern(2, 1, normalizeMask(remaining))) {
            int idx = 0;
            while (idx < 54) {
                if (((pair) >> idx & 1L) <= 0L) {
                    idx += 4;
                    continue;
                }
                byte sub = 0;
                for (int inner = idx; inner < idx + 4; ++inner) {
                    if (((remaining) >> inner & 1L) <= 0L) {
                        continue;
                    }
                    trips |= 1L << inner;
                    if (++sub == 2) {
                        if (++cnt == count) {
                            return trips;
                        }
                        break;
                    }
                }
                break;
            }
            remaining = this.handMasks[seatIdx] - trips;
        }
        return -1L;
    }

    /**
     * Moves cards forward into empty (zero) slots within the first handSizes[0] bytes while
     * keeping their order: each hole takes the next card after it, and that card's slot becomes
     * the new hole. For example, with handSizes[0] 4 and data A, 0, 0, B, slot 1 takes B; slot 2
     * then finds only zeros to the end, and the method returns.
     */
    public final void compactHand() {
        for (int idx = 0; idx < handSizes[0]; ++idx) {
            if (this.data[idx] != 0) {
                continue;
            }
            int next = idx + 1;
            while (next < handSizes[0]) {
                if (this.data[next] != 0) {
                    this.data[idx] = this.data[next];
                    this.data[next] = 0;
                    break;
                }
                if (next == handSizes[0] - 1) {
                    return;
                }
                ++next;
            }
        }
    }

    /**
     * Checks whether seat 0's chosen cards in playedMasks[0] may be played, and counts a rocket or
     * bomb when they are. On a free lead any valid pattern passes. Otherwise a rocket always wins,
     * nothing beats a rocket, and a bomb beats any type below 13 or a lower bomb. Every other play
     * must match the type and run length of the move on the table with a higher rank field.
     */
    public final boolean canLeadPlay() {
        if ((this.playedMasks[2]) <= 0L && (this.playedMasks[1]) <= 0L) {
            int pattern;
            if ((pattern = this.classifyPattern(this.playedMasks[0])) <= 0) {
                return false;
            }
            // pattern & 15 is the type: 14 is the rocket and 13 is the bomb.
            if ((pattern &= 15) == 14 || pattern == 13) {
                if (pattern == 14) {
                    ++this.rocketCount;
                } else {
                    ++this.bombCount;
                }
            }
            return true;
        }
        long leadMask;
        if ((leadMask = this.playedMasks[2]) == 0L) {
            leadMask = this.playedMasks[1];
        }
        final int leadPattern = this.classifyPattern(leadMask);
        final int selfPattern = this.classifyPattern(this.playedMasks[0]);
        if ((selfPattern & 15) == 14) {
            ++this.rocketCount;
            return true;
        }
        if ((leadPattern & 15) == 14) {
            return false;
        }
        if ((selfPattern & 15) == 13) {
            if ((leadPattern & 15) < 13) {
                ++this.bombCount;
                return true;
            }
            if ((selfPattern >> 4 & 15) > (leadPattern >> 4 & 15)) {
                ++this.bombCount;
                return true;
            }
            return false;
        }
        // For example, a 5-rank single run from rank 3 (code 0x546) is beaten by 0x556, but not by
        // a 6-rank run such as 0x656 or by a pair run.
        return (leadPattern & 15) == (selfPattern & 15) && (selfPattern >> 8 & 15) == (leadPattern >> 8 & 15) && (selfPattern >> 4 & 15) > (leadPattern >> 4 & 15);
    }

    // 返回牌型编码：低 4 位为牌型，4~7 位为起始点数，8~11 位为连续长度；不成牌型返回 -1
    public final int classifyPattern(final long mask) {
        // Normalizing keeps the card count, so bits is the number of cards, and it lets shapes be
        // matched without regard to suit. The joker bits are left as they are, which is how two
        // cards at bits 52–53 are recognised as the rocket (14, with no rank field).
        long normalized = normalizeMask(mask);
        byte bits = countBits(normalized);
        byte[] candidates;
        switch (bits) {
        case 0:
            return -1;

        case 1:
            // A single card's code carries its rank + 1, or 14 and 15 for the jokers; rank 3 gives
            // 0x41.
            return encodeRank(normalized, 1);

        case 2: {
            if (((normalized >> 52) & 3L) == 3L) return 14;
            long pair = buildPattern(2, 1, normalized);
            if (pair == -1L) return -1;
            return encodeRank(pair, 2);
        }

        case 3: {
            long triple = buildPattern(3, 1, normalized);
            if (triple == -1L) return -1;
            return encodeRank(triple, 3);
        }

        // Four cards need a triple. If the same rank also has a fourth card the play is a bomb
        // (13), otherwise a triple with a single (4), and both are coded by the triple's rank.
        case 4: {
            long triple = buildPattern(3, 1, normalized);
            if (triple == -1L) return -1;
            long four = buildPattern(4, 1, normalized);
            if (four == -1L)
                return encodeRank(triple, 4);
            return encodeRank(four, 13);
        }

        // From five cards up, candidates lists the types that can have this many cards, tried in
        // order until one matches. For eight cards these are a single run of 8 (6), a pair run of
        // 4 (7), two triples with two singles (9), or four of a kind with two pairs (12).
        case 5:
            candidates = new byte[] {5, 6};
            break;

        case 6:
            candidates = new byte[] {6, 7, 8, 11};
            break;

        case 7:
            candidates = new byte[] {6};
            break;

        case 8:
            candidates = new byte[] {6, 7, 9, 12};
            break;

        case 9:
            candidates = new byte[] {6, 8};
            break;

        case 10:
            candidates = new byte[] {6, 7, 10};
            break;

        case 11:
            candidates = new byte[] {6};
            break;

        case 12:
            candidates = new byte[] {6, 7, 8, 9};
            break;

        case 14:
            candidates = new byte[] {7};
            break;

        case 15:
            candidates = new byte[] {8, 10};
            break;

        case 16:
            candidates = new byte[] {7, 9};
            break;

        case 18:
            candidates = new byte[] {7, 8};
            break;

        case 20:
            candidates = new byte[] {7, 9, 10};
            break;

        default:
            candidates = new byte[0];
            break;
        }

        for (int candidateIndex = 0; candidateIndex < candidates.length && candidates[candidateIndex] != 0; candidateIndex++) {
            byte code = candidates[candidateIndex];
            long pool = normalized;
            int result;

            switch (code) {
            // Triple with a pair: after removing the lowest triple, what is left must be exactly
            // one pair.
            case 5: {
                result = -1;
                long triples = buildPattern(3, 1, pool);
                if (triples != -1L) {
                    long rest = normalizeMask(pool - triples);
                    long pairs = buildPattern(2, 1, rest);
                    if (pairs != -1L && rest - pairs == 0L) {
                        result = encodeRank(triples, 5);
                    }
                }
                break;
            }

            // Tries run lengths from 12 down and stops at the first length for which a run exists;
            // the type matches only if that run uses every card. For example, five cards at ranks
            // 3–7 first match at length 5 with start rank 3, giving (4 << 4) | 6 | (5 << 8) =
            // 0x546.
            case 6: {
                result = -1;
                for (int length = 12; length >= 5; length--) {
                    long subset = buildPattern(1, length, pool);
                    if (subset != -1L) {
                        result = pool - subset == 0L ? encodeRank(subset, 6) | (length << 8) : -1;
                        break;
                    }
                }
                break;
            }

            // Pair runs of 10 down to 3 ranks, with the same rule that the longest run found must
            // use all cards.
            case 7: {
                result = -1;
                for (int length = 10; length >= 3; length--) {
                    long subset = buildPattern(2, length, pool);
                    if (subset != -1L) {
                        result = pool - subset == 0L ? encodeRank(subset, 7) | (length << 8) : -1;
                        break;
                    }
                }
                break;
            }

            // Triple runs of 6 down to 2 ranks, under the same rule.
            case 8: {
                result = -1;
                for (int length = 6; length >= 2; length--) {
                    long subset = buildPattern(3, length, pool);
                    if (subset != -1L) {
                        result = pool - subset == 0L ? encodeRank(subset, 8) | (length << 8) : -1;
                        break;
                    }
                }
                break;
            }

            // Triple run with single kickers. The first length from 5 down that has a triple run
            // decides. The kickers must number as many cards as the run has ranks, none may fall
            // in the run's rank range, and each must come from its own nibble, so the joker pair
            // cannot supply two kickers. For example, triples at ranks 3–4 with singles at 7 and 9
            // give type 9, length 2, rank field 4.
            case 9: {
                result = -1;
                for (int length = 5; length >= 2; length--) {
                    long subset = buildPattern(3, length, pool);
                    if (subset == -1L) {
                        continue;
                    }
                    long rest = pool - subset;
                    if (rest != 0L && countBits(rest) == length) {
                        int minRank = 0;
                        for (int bit = 0; bit < 12; bit++) {
                            if (((subset >> (bit << 2)) & 15L) > 0L) {
                                minRank = bit;
                                break;
                            }
                        }
                        // 带的单牌不能落在飞机的点数范围内
                        boolean invalid = false;
                        for (int bit = 0; bit < 54; bit++) {
                            if (((rest >> bit) & 1L) > 0L && bit / 4 >= minRank && bit / 4 < minRank + length) {
                                invalid = true;
                                break;
                            }
                        }
                        if (!invalid) {
                            int nibbleCount = 0;
                            for (int bit = 0; bit < 54; bit += 4) {
                                if (((rest >> bit) & 15L) > 0L) {
                                    ++nibbleCount;
                                }
                            }
                            if (nibbleCount == length) {
                                result = encodeRank(subset, 9) | (length << 8);
                            }
                        }
                    }
                    break;
                }
                break;
            }

            // Triple run with pairs. For the first length from 4 down that has a triple run, the
            // run is removed and then one pair at a time, length times. The play is valid when the
            // last pair empties the mask and the leftovers span exactly length ranks. For example,
            // with triples at 3–4 and pairs at 7 and 9, pair 7 and then pair 9 are found and
            // nothing remains, giving type 10 with length 2.
            case 10: {
                result = -1;
                long originalPool = pool;
                for (int length = 4; length >= 2; length--) {
                    long subset = buildPattern(3, length, pool);
                    if (subset == -1L) {
                        continue;
                    }
                    if (pool - subset != 0L) {
                        long pairMask = subset;
                        boolean failed = false;
                        for (int rank = length; rank >= 1; rank--) {
                            pool = normalizeMask(pool - pairMask);
                            if ((pairMask = buildPattern(2, 1, pool)) == -1L) {
                                failed = true;
                                break;
                            }
                        }
                        if (!failed && pool - pairMask == 0L) {
                            int count2 = 0;
                            for (int bit = 0; bit < 54; bit += 4) {
                                if (((originalPool - subset >> bit) & 15L) > 0L) {
                                    ++count2;
                                }
                            }
                            if (count2 == length) {
                                result = encodeRank(subset, 10) | (length << 8);
                            }
                        }
                    }
                    break;
                }
                break;
            }

            // Four of a kind with two singles: the two extra cards must sit in two different
            // nibbles.
            case 11: {
                result = -1;
                long subset = buildPattern(4, 1, pool);
                if (subset != -1L && pool - subset != 0L && countBits(pool - subset) == 2) {
                    int count2 = 0;
                    for (int bit = 0; bit < 54; bit += 4) {
                        if (((pool - subset >> bit) & 15L) > 0L) {
                            ++count2;
                        }
                    }
                    if (count2 == 2) {
                        result = encodeRank(subset, 11);
                    }
                }
                break;
            }

            // Four of a kind with two pairs: two pair removals must empty the mask and leave
            // exactly two ranks outside the four.
            case 12: {
                result = -1;
                long originalPool = pool;
                long subset = buildPattern(4, 1, pool);
                if (subset != -1L && pool - subset != 0L) {
                    long pairMask = subset;
                    boolean failed = false;
                    for (int rank = 0; rank < 2; rank++) {
                        pool = normalizeMask(pool - pairMask);
                        if ((pairMask = buildPattern(2, 1, pool)) == -1L) {
                            failed = true;
                            break;
                        }
                    }
                    if (!failed && pool - pairMask == 0L) {
                        int count2 = 0;
                        for (int bit = 0; bit < 54; bit += 4) {
                            if (((originalPool - subset >> bit) & 15L) > 0L) {
                                ++count2;
                            }
                        }
                        if (count2 == 2) {
                            result = encodeRank(subset, 12);
                        }
                    }
                }
                break;
            }

            default:
                result = 1;
                break;
            }

            if (result != -1) {
                return result;
            }
        }

        return -1;
    }

    /**
     * Codes the lowest card of cards as rank + 1 in bits 4–7 with base below; for example, a mask
     * starting at bit 20 (rank 5) with base 2 gives 0x62. A mask holding only jokers gets rank
     * field 14 for bit 52 and 15 for bit 53.
     */
    private static int encodeRank(long cards, int base) {
        for (int idx = 0; idx < 52; ++idx) {
            if (((cards) >> idx & 1L) <= 0L) {
                continue;
            }
            return (idx / 4 + 1 << 4) | base;
        }
        if (((cards) >> 52 & 1L) > 0L) {
            return 0xe0 | base;
        }
        if (((cards) >> 53 & 1L) > 0L) {
            return 0xf0 | base;
        }
        return -1;
    }

    // 在 mask 中由低到高查找 runLength 个连续点数、每个点数至少 groupSize 张的组合
    private static long buildPattern(int groupSize, int runLength, long mask) {
        // packed holds groupSize low bits, and pattern repeats it once per rank; groupSize 2 with
        // runLength 3 gives 0x333. Single-rank searches take 14 steps, covering ranks 0–12 and the
        // joker nibble, while longer runs take 13 − runLength steps, so their last rank is 11. On
        // a normalized mask, containing every pattern bit means at least groupSize cards per rank.
        // Returns the lowest match, or −1.
        long pattern = 0L;
        byte packed = 0;
        for (byte idx = 0; idx < groupSize; ++idx) {
            packed = (byte) (packed << 1 | 1);
        }
        for (byte idx = 0; idx < runLength; ++idx) {
            pattern = pattern << 4 | packed;
        }
        int steps = 14;
        if (runLength != 1) {
            steps = 13 - runLength;
        }
        for (byte idx = 0; idx < steps; ++idx) {
            if ((pattern & mask) == pattern) {
                return pattern;
            }
            pattern <<= 4;
        }
        return -1L;
    }

    /**
     * Counts cards in bits 0–53; anything above bit 53 is ignored.
     */
    public static byte countBits(long mask) {
        byte total = 0;
        for (int idx = 0; idx < 54; ++idx) {
            if (((mask) >> idx & 1L) <= 0L) {
                continue;
            }
            ++total;
        }
        return total;
    }

    // 每个点数的 4 位只保留张数信息（1→1，2→3，3→7，4→15）
    private static long normalizeMask(long mask) {
        // Only the 13 rank nibbles are rewritten, so bits 52 and 53 still tell the two jokers
        // apart. Any two suits become 3; suits 1 and 3 (value 10) and suits 0 and 1 (value 3)
        // normalize alike, which lets pattern tests ignore suits.
        for (byte slot = 0; slot < 13; ++slot) {
            long value = 0L;
            switch ((byte) ((mask) >> (slot << 2) & 15L)) {
            case 0: {
                break;
            }
            case 3: {
                value = 3L;
                break;
            }
            case 6: {
                value = 3L;
                break;
            }
            case 9: {
                value = 3L;
                break;
            }
            case 12: {
                value = 3L;
                break;
            }
            case 5: {
                value = 3L;
                break;
            }
            case 10: {
                value = 3L;
                break;
            }
            case 7: {
                value = 7L;
                break;
            }
            case 11: {
                value = 7L;
                break;
            }
            case 13: {
                value = 7L;
                break;
            }
            case 14: {
                value = 7L;
                break;
            }
            case 15: {
                value = 15L;
                break;
            }
            case 1: {
                value = 1L;
                break;
            }
            case 2: {
                value = 1L;
                break;
            }
            case 4: {
                value = 1L;
                break;
            }
            case 8: {
                value = 1L;
                break;
            }
            }
            mask = mask & ~(15L << (slot << 2)) | value << (slot << 2);
        }
        return mask;
    }

    /**
     * Clears bit 7, the selection flag of a data byte; setFlag sets it, which makes the byte
     * negative.
     */
    public static byte clearFlag(byte flags) {
        return (byte) (flags & 127);
    }

    public static byte setFlag(byte flags) {
        return (byte) (flags | 128);
    }

    /**
     * Moves the hand from data into handBackup and leaves data empty. It then shuffles the first
     * 17 backup slots, swapping each with a random slot 0–16; slots 17–19 are copied but not
     * shuffled.
     */
    public final void shuffleBackup() {
        for (int idx = 0; idx < 20; ++idx) {
            this.handBackup[idx] = this.data[idx];
            this.data[idx] = 0;
        }
        for (int idx = 0; idx < 17; ++idx) {
            int pos = GameScreen.randomRange(0, 16);
            final byte temp = this.handBackup[idx];
            this.handBackup[idx] = this.handBackup[pos];
            this.handBackup[pos] = temp;
        }
    }

    private void clearHand() {
        for (int idx = 0; idx < 20; ++idx) {
            this.data[idx] = 0;
        }
    }

    private void clearBackup() {
        for (int idx = 0; idx < 20; ++idx) {
            this.handBackup[idx] = 0;
        }
    }

    /**
     * Gives the three undealt cards to the leader, so leader must already be a seat index 0–2.
     * Dealing removes every marked card from unusedMask, so adding it to the leader's hand works
     * like OR. If the leader is seat 0, its byte hand is rebuilt to include the new cards.
     */
    public final void finishRound() {
        for (byte b = 0; b < 3; b++) {
            handSizes[b] = 17;
        }
        this.handMasks[leader] += this.unusedMask;
        if (leader == 0) {
            this.clearHand();
            this.encodeHand();
            handSizes[0] = 20;
        } else {
            handSizes[leader] = 20;
        }
    }

    /**
     * suitOf is 0–3 for normal cards and 4 or 5 for the jokers. rankOf returns the stored rank
     * field, which is rank + 1 for normal cards and 14 or 15 for the jokers.
     */
    public static int suitOf(byte card) {
        return card & 7;
    }

    public static int rankOf(byte card) {
        return card >> 3 & 15;
    }

    /**
     * Sets the seat's bid from its solver's analysis. rocket is 1 when groups[0] holds both
     * jokers, bombs comes from meldTally[2], bigCards adds BitCounter's counts over bits 52–54 of
     * groups[0] and 48–52 of groups[1], and spare is needed. With a rocket or bomb, each one
     * lowers spare by 2 before the thresholds, so needed 7 with one bomb gives 5 and a bid of 2.
     */
    public final void rateSeat(int idx) {
        this.refreshSeat(idx);
        int rocket = ((this.seats[idx].groups[0]) >> 52 & 3L) == 3L ? 1 : 0;
        int bombs = this.seats[idx].meldTally[2];
        int bigCards = BitCounter.countSetBitsInRange(this.seats[idx].groups[0], 52, 54) + BitCounter.countSetBitsInRange(this.seats[idx].groups[1], 48, 52);
        int spare = this.seats[idx].needed;
        if (rocket > 0 || bombs > 0) {
            if (spare - (bombs + rocket << 1) <= 3) {
                this.bids[idx] = 3;
            } else if (spare - (bombs + rocket << 1) <= 5) {
                this.bids[idx] = 2;
            } else {
                this.bids[idx] = 1;
            }
        } else if (bigCards == 4) {
            if (spare <= 7) {
                this.bids[idx] = 3;
            } else if (spare >= 8 && spare <= 9) {
                this.bids[idx] = 2;
            } else {
                this.bids[idx] = 1;
            }
        } else if (bigCards >= 2 && bigCards < 4) {
            if (spare <= 5) {
                this.bids[idx] = 3;
            } else if (spare >= 6 && spare <= 7) {
                this.bids[idx] = 2;
            } else {
                this.bids[idx] = 1;
            }
        } else {
            this.bids[idx] = 1;
        }
        // The bid stands only if it is higher than both other seats' bids, which are -1 until they
        // bid; otherwise the seat passes with 0. (idx − step + 3) % 3 for steps 1 and 2 visits
        // those two seats.
        int peak = this.bids[idx];
        int pivot = idx;
        int highestOther = -1;
        for (int step = 1; step < 3; ++step) {
            if (this.bids[(pivot - step + 3) % 3] > highestOther) {
                highestOther = this.bids[(pivot - step + 3) % 3];
            }
        }
        if (peak <= highestOther) {
            this.bids[idx] = 0;
        }
    }

    /**
     * Settles the round for winner and does nothing while there is no leader; a leader's bid of 0
     * is scored as 1. The leader wins or loses twice the bid times multiplier, and each other seat
     * gets the opposite single amount, so the totals sum to zero. For example, bid 3 and
     * multiplier 2 with a winning leader give +12, −6 and −6.
     */
    public final void scoreSeat(int winner) {
        if (leader == -1) {
            return;
        }
        if (this.bids[leader] == 0) {
            this.bids[leader] = 1;
        }
        // spring is 1 when the winning leader's two opponents made no plays, and −1 when the
        // leader loses after at most one play; here it selects the fourth label.
        if (winner == leader) {
            if (playCounts[(leader + 1) % 3] == 0 && playCounts[(leader + 2) % 3] == 0) {
                this.spring = 1;
            }
        } else if (playCounts[leader] <= 1) {
            this.spring = -1;
        }
        if (winner == leader) {
            for (byte b = 0; b < 3; b++) {
                if (b == leader) {
                    this.seatScores[b] += 2 * this.bids[leader] * this.multiplier;
                    scoreChanges[b] = 2 * this.bids[leader] * this.multiplier;
                } else {
                    this.seatScores[b] -= this.bids[leader] * this.multiplier;
                    scoreChanges[b] = 0 - this.bids[leader] * this.multiplier;
                }
            }
        } else {
            for (byte b = 0; b < 3; b++) {
                if (b == leader) {
                    this.seatScores[b] -= 2 * this.bids[leader] * this.multiplier;
                    scoreChanges[b] = 0 - 2 * this.bids[leader] * this.multiplier;
                } else {
                    this.seatScores[b] += this.bids[leader] * this.multiplier;
                    scoreChanges[b] = this.bids[leader] * this.multiplier;
                }
            }
        }
        // The labels are fixed strings, and slot 3 stays empty unless spring is 1 or −1.
        this.bidLabels[0] = "\u53eb\u5206";
        this.bidLabels[1] = "\u706b\u7bad";
        this.bidLabels[2] = "\u70b8\u5f39";
        this.bidLabels[3] = "";
        switch (this.spring) {
        case -1: {
            this.bidLabels[3] = "\u53cd\u6625";
            break;
        }
        case 1: {
            this.bidLabels[3] = "\u6625\u5929";
            break;
        }
        default:
            break;
        }
        // statistics records the leader's bid and this round's rocket and bomb counts.
        this.statistics[0] = this.bids[leader];
        this.statistics[1] = this.rocketCount;
        this.statistics[2] = this.bombCount;
    }

    /**
     * Counts the cards in seatIdx's played mask over bits 0–53.
     */
    public final int countPlayedCards(int seatIdx, boolean includeJokers) {
        int total = 0;
        final long playedMask = this.playedMasks[seatIdx];
        for (int offset = 0; offset < 54; ++offset) {
            if (((playedMask) >> offset & 1L) <= 0L) {
                continue;
            }
            ++total;
        }
        return total;
    }

    /**
     * Counts the cards in mask over bits 0–53.
     */
    public static int countCardsMask(long mask, boolean includeJokers) {
        int total = 0;
        for (int offset = 0; offset < 54; ++offset) {
            if (((mask) >> offset & 1L) <= 0L) {
                continue;
            }
            ++total;
        }
        return total;
    }

    // 按同点张数分组（炸弹、三张、对子、单张）从大到小绘制，首组之后的牌使用样式 1 并下移
    public final void paintHandRows(Graphics g, int style, int centerX, int topY, long handMask, int perRow, int gap, boolean reverse, boolean hasFlag) {
        // groupedMasks[k] collects ranks holding k + 1 cards, judged by nibble value; for example,
        // 5 (two suits) goes to group 1. The joker nibble is sorted the same way, so both jokers
        // together land with the pairs.
        for (int k = 0; k < 4; k++) {
            this.groupedMasks[k] = 0L;
        }
        for (int i = 0; i < 54; i += 4) {
            switch ((int) (handMask >> i & 15L)) {
            case 1:
            case 2:
            case 4:
            case 8:
                this.groupedMasks[0] |= handMask & 15L << i;
                break;

            case 3:
            case 5:
            case 6:
            case 9:
            case 10:
            case 12:
                this.groupedMasks[1] |= handMask & 15L << i;
                break;

            case 7:
            case 11:
            case 13:
            case 14:
                this.groupedMasks[2] |= handMask & 15L << i;
                break;

            case 15:
                this.groupedMasks[3] |= handMask & 15L << i;
                break;

            default:
                break;
            }
        }

        // Cards overlap every 12 pixels, so n cards span 12 * (n − 1) + cardWidth, and starting
        // half of that left of centerX centres them; with cardWidth 30, five cards start 39 pixels
        // left. rows and modulo give the number of rows and the size of a short last row.
        int total = countCardsMask(handMask, true);
        int modulo = total % perRow;
        int rows = total / perRow + ((modulo == 0) ? 0 : 1);
        int cardWidth = GameCanvas.getCardSize(0)[0];
        int cardHeight = GameCanvas.getCardSize(0)[1];
        int curRowY = topY;
        int firstRowOffsetY = GameCanvas.getCardSize(0)[1] - GameCanvas.getCardSize(1)[1];
        int curXStart;
        if (total < perRow) {
            curXStart = centerX - (12 * (total - 1) + cardWidth) / 2;
        } else {
            curXStart = centerX - (12 * (perRow - 1) + cardWidth) / 2;
        }
        // cardsInRow starts at 1 and rises before each card is drawn, so a row wraps right after
        // its perRow-th card and moves down half a card height.
        int cardsInRow = 1;
        int currentRow = 1;
        boolean isFirstGroup = true;
        // Groups are drawn largest first, each from its highest bit down. After the first
        // non-empty group, style is forced to 1 and cards are lowered by firstRowOffsetY, the
        // height difference between card sizes 0 and 1.
        for (int groupIdx = 3; groupIdx >= 0; groupIdx--) {
            style = isFirstGroup ? style : 1;
            if (this.groupedMasks[groupIdx] > 0L) {
                long remaining = this.groupedMasks[groupIdx];
                for (int bit = 53; bit >= 0; bit--) {
                    if ((remaining >> bit & 1L) > 0L) {
                        cardsInRow++;
                        if (bit == 52) {
                            // Bit 52 is drawn with suit 1 and bit 53 with suit 0, both at rank
                            // index 13.
                            GameCanvas.drawCard(g, style, 1, 13, curXStart, curRowY + (isFirstGroup ? 0 : firstRowOffsetY));
                            curXStart += 12;
                            if (cardsInRow > perRow) {
                                currentRow++;
                                cardsInRow = 1;
                                curRowY += cardHeight / 2;
                                if (currentRow >= rows && modulo != 0) {
                                    curXStart = centerX - ((modulo - 1) * 12 + cardWidth) / 2;
                                } else {
                                    curXStart = centerX - (12 * (perRow - 1) + cardWidth) / 2;
                                }
                            }
                        } else if (bit == 53) {
                            GameCanvas.drawCard(g, style, 0, 13, curXStart, curRowY + (isFirstGroup ? 0 : firstRowOffsetY));
                            curXStart += 12;
                            if (cardsInRow > perRow) {
                                currentRow++;
                                cardsInRow = 1;
                                curRowY += cardHeight / 2;
                                if (currentRow >= rows && modulo != 0) {
                                    curXStart = centerX - ((modulo - 1) * 12 + cardWidth) / 2;
                                } else {
                                    curXStart = centerX - (12 * (perRow - 1) + cardWidth) / 2;
                                }
                            }
                        } else {
                            GameCanvas.drawCard(g, style, bit & 3, bit / 4, curXStart, curRowY + (isFirstGroup ? 0 : firstRowOffsetY));
                            curXStart += 12;
                            if (cardsInRow > perRow) {
                                currentRow++;
                                cardsInRow = 1;
                                curRowY += cardHeight / 2;
                                curXStart = centerX - (12 * (perRow - 1) + cardWidth) / 2;
                            }
                        }
                    }
                }
                isFirstGroup = false;
            }
        }
    }

    /**
     * Uses the same row layout as paintHandRows but in plain ascending bit order, with style 0 and
     * a 10-pixel overlap.
     */
    public final void paintHandGrid(Graphics g, int style, int centerX, int topY, long handMask, int perRow, int gap, boolean reverse, boolean hasFlag, boolean useSelection) {
        int total = countCardsMask(handMask, false);
        int modulo = total % perRow;
        int rows = total / perRow + ((modulo == 0) ? 0 : 1);
        int cardWidth = GameCanvas.getCardSize(0)[0];
        int cardHeight = GameCanvas.getCardSize(0)[1];
        int curRowY = topY;
        int curXStart;
        if (total < perRow) {
            curXStart = centerX - (10 * (total - 1) + cardWidth) / 2;
        } else {
            curXStart = centerX - (10 * (perRow - 1) + cardWidth) / 2;
        }
        int cardsInRow = 1;
        int currentRow = 1;
        for (int bit = 0; bit < 54; bit++) {
            if ((handMask >> bit & 1L) > 0L) {
                cardsInRow++;
                if (bit == 52) {
                    GameCanvas.drawCard(g, 0, 1, 13, curXStart, curRowY);
                    curXStart += 10;
                    if (cardsInRow > perRow) {
                        currentRow++;
                        cardsInRow = 1;
                        curRowY += cardHeight / 2;
                        if (currentRow >= rows && modulo != 0) {
                            curXStart = centerX - ((modulo - 1) * 10 + cardWidth) / 2;
                        } else {
                            curXStart = centerX - (10 * (perRow - 1) + cardWidth) / 2;
                        }
                    }
                } else if (bit == 53) {
                    GameCanvas.drawCard(g, 0, 0, 13, curXStart, curRowY);
                    curXStart += 10;
                    if (cardsInRow > perRow) {
                        currentRow++;
                        cardsInRow = 1;
                        curRowY += cardHeight / 2;
                        if (currentRow >= rows && modulo != 0) {
                            curXStart = centerX - ((modulo - 1) * 10 + cardWidth) / 2;
                        } else {
                            curXStart = centerX - (10 * (perRow - 1) + cardWidth) / 2;
                        }
                    }
                } else {
                    GameCanvas.drawCard(g, 0, bit & 3, bit / 4, curXStart, curRowY);
                    curXStart += 10;
                    if (cardsInRow > perRow) {
                        currentRow++;
                        cardsInRow = 1;
                        curRowY += cardHeight / 2;
                        curXStart = centerX - (10 * (perRow - 1) + cardWidth) / 2;
                    }
                }
            }
        }
    }

    /**
     * Lays out the seat's hand with the caller's spacing. The row count comes from handSizes[seat]
     * rather than from counting the mask, so both must agree for the centring to be right.
     */
    public final void paintSeatHand(Graphics g, int style, int centerX, int topY, int seat, int perRow, int spacing, boolean bl, boolean isOpponent, boolean selectMode) {
        int total = handSizes[seat];
        int modulo = total % perRow;
        int rows = total / perRow + ((modulo == 0) ? 0 : 1);
        int cardWidth = GameCanvas.getCardSize(0)[0];
        int cardHeight = GameCanvas.getCardSize(0)[1];
        int curRowY = topY;
        int curXStart;
        if (total < perRow) {
            curXStart = centerX - (spacing * (total - 1) + cardWidth) / 2;
        } else {
            curXStart = centerX - (spacing * (perRow - 1) + cardWidth) / 2;
        }
        int cardsInRow = 1;
        int currentRow = 1;
        long remaining = this.handMasks[seat];
        for (int bit = 0; bit < 54; bit++) {
            if ((remaining >> bit & 1L) > 0L) {
                cardsInRow++;
                if (bit == 52) {
                    GameCanvas.drawCard(g, 0, 1, 13, curXStart, curRowY);
                } else if (bit == 53) {
                    GameCanvas.drawCard(g, 0, 0, 13, curXStart, curRowY);
                } else {
                    GameCanvas.drawCard(g, 0, bit & 3, bit / 4, curXStart, curRowY);
                }
                curXStart += spacing;
                if (cardsInRow > perRow) {
                    currentRow++;
                    cardsInRow = 1;
                    curRowY += cardHeight / 2;
                    if (currentRow >= rows && modulo != 0) {
                        curXStart = centerX - ((modulo - 1) * spacing + cardWidth) / 2;
                    } else {
                        curXStart = centerX - (spacing * (perRow - 1) + cardWidth) / 2;
                    }
                }
            }
        }
    }

    // 不在任何人手中、也不在 1、2 号座位出牌区的牌
    public final long freeCardsMask() {
        // The final mask keeps only bits 0–53, dropping the high bits that the complement sets.
        return ~(this.handMasks[0] | this.handMasks[1] | this.handMasks[2]) & ~(this.playedMasks[1] | this.playedMasks[2]) & 0x3fffffffffffffL;
    }

    /**
     * Counts consecutive bytes around pivot that share pivot's rank field; the field mask ignores
     * bit 7. Because data is sorted by rank, this is how many cards of that rank the hand holds,
     * selected or not. Empty slots have rank field 0, which no card uses.
     */
    private int sameRankRun(int pivot) {
        final int currentRank = this.data[pivot] >> 3 & 15;
        int left = pivot;
        for (int idx = pivot + 1; idx < this.data.length && (this.data[idx] >> 3 & 15) == currentRank; ++idx) {
            left = idx;
        }
        int right = pivot;
        for (int idx = pivot - 1; idx >= 0 && (this.data[idx] >> 3 & 15) == currentRank; --idx) {
            right = idx;
        }
        return left - right + 1;
    }

    /**
     * Counts selected (negative) bytes, stopping at the first empty slot.
     */
    private int countSelected() {
        int total = 0;
        for (int idx = 0; idx < this.data.length && this.data[idx] != 0; ++idx) {
            if (this.data[idx] >= 0) {
                continue;
            }
            ++total;
        }
        return total;
    }

    /**
     * Selects every not-yet-selected card of pivot's rank; positive bytes are the unselected
     * cards.
     */
    private void markSameRank(int pivot) {
        int currentRank = this.data[pivot] >> 3 & 15;
        for (int idx = 0; idx < this.data.length && this.data[idx] != 0; ++idx) {
            if ((this.data[idx] >> 3 & 15) == currentRank && this.data[idx] > 0) {
                this.data[idx] |= -128;
            }
        }
    }

    /**
     * Builds a card mask from the selected bytes as (rank field − 1) * 4 plus the suit bits.
     */
    private long selectedMask() {
        long mask = 0L;
        for (int idx = 0; idx < this.data.length; ++idx) {
            if (this.data[idx] >= 0) {
                continue;
            }
            mask |= 1L << ((this.data[idx] >> 3 & 15) - 1 << 2) + (this.data[idx] & 7);
        }
        return mask;
    }

    /**
     * Selects cards of pivot's rank until groupSize of them are selected.
     */
    private void selectRankCards(int pivot, int groupSize) {
        this.selectRankRange((this.data[pivot] >> 3 & 15) - 1, groupSize);
    }

    /**
     * Finds the first and last slots holding targetRank and counts how many between them are
     * already selected. If fewer than desired, it selects unselected ones from the first slot on
     * until desired is reached. For example, a rank in slots 4–6 with slot 5 selected and desired
     * 2 gets slot 4 selected.
     */
    private void selectRankRange(int targetRank, int desired) {
        int first = -1;
        int last = -1;
        int selected = 0;
        int rankMatch = targetRank + 1;
        for (int idx = 0; idx < this.data.length && this.data[idx] != 0; ++idx) {
            if ((this.data[idx] >> 3 & 15) != rankMatch) {
                continue;
            }
            first = idx;
            break;
        }
        for (int idx = this.data.length - 1; idx >= 0; --idx) {
            if ((this.data[idx] >> 3 & 15) != rankMatch) {
                continue;
            }
            last = idx;
            break;
        }
        for (int idx = first; idx < last + 1; ++idx) {
            if (this.data[idx] < 0) {
                ++selected;
            }
        }
        if (selected >= desired) {
            return;
        }
        for (int idx = first; idx < last + 1; ++idx) {
            if (this.data[idx] < 0) {
                continue;
            }
            this.data[idx] |= -128;
            if (++selected >= desired) {
                break;
            }
        }
    }

    /**
     * True when exactly one card is selected and its rank holds four cards in the hand; the card's
     * index is kept in bombIndex for choosePlay.
     */
    private boolean detectBomb() {
        int selectedCount = this.countSelected();
        if (selectedCount != 1) {
            return false;
        }
        int anchor = -1;
        for (int idx = 0; idx < this.data.length && this.data[0] != 0; ++idx) {
            if (this.data[idx] < 0) {
                anchor = idx;
                break;
            }
        }
        if (anchor < 0) {
            return false;
        }
        int run = this.sameRankRun(anchor);
        if (run != 4) {
            return false;
        }
        this.bombIndex = anchor;
        return true;
    }

    /**
     * data runs from high rank to low, so the first selected card has the highest selected rank,
     * while lastSelectedRank scans from the end and gives the lowest. Both return the rank (field
     * − 1), or −1 when nothing is selected.
     */
    private int firstSelectedRank() {
        int rank = -1;
        for (int idx = 0; idx < this.data.length && this.data[idx] != 0; ++idx) {
            if (this.data[idx] < 0) {
                rank = (this.data[idx] >> 3 & 15) - 1;
                break;
            }
        }
        return rank;
    }

    private int lastSelectedRank() {
        int rank = -1;
        for (int idx = this.data.length - 1; idx >= 0; --idx) {
            if (this.data[idx] < 0) {
                rank = (this.data[idx] >> 3 & 15) - 1;
                break;
            }
        }
        return rank;
    }

    /**
     * Returns 1 if any card after pivot, meaning one of equal or lower rank, is selected, and −1
     * otherwise; callers pass the result to searchRunMask as the scan direction.
     */
    private int hasSelectedAfter(int pivot) {
        int found = -1;
        for (int idx = pivot + 1; idx < this.data.length; ++idx) {
            if (this.data[idx] >= 0) {
                continue;
            }
            found = 1;
        }
        return found;
    }

    // 在 low..high 点数范围内查找包含全部已选牌的连续组合（每个点数 groupSize 张，共 runLength 个点数）
    private long searchRunMask(int low, int high, int runLength, int groupSize, int direction, int floorRank, boolean excludeBombs) {
        // minSpan is the smallest to − from the range needs: 4 for single runs (five ranks), 2 for
        // pairs (three ranks) and 1 for triples (two ranks). A range too narrow for the shortest
        // legal run is rejected up front.
        int minSpan = groupSize == 1 ? 4 : groupSize == 2 ? 2 : groupSize == 3 ? 1 : 0;
        long selected = this.selectedMask();
        // hand is rebuilt from every card in data, selected or not.
        long hand = 0L;
        for (int idx = 0; idx < this.data.length; idx++) {
            if (this.data[idx] != 0) {
                hand |= 1L << ((this.data[idx] >> 3 & 15) - 1 << 2) + (this.data[idx] & 7);
            }
        }
        long selectedShape = normalizeMask(selected);
        long handShape = normalizeMask(hand);
        // With excludeBombs, ranks 0–11 holding all four cards are hidden, so a run is not built
        // through a bomb.
        if (groupSize < 4 && excludeBombs) {
            for (int rank = 0; rank < 12; rank++) {
                if ((handShape >> (rank << 2) & 15L) == 15L) {
                    handShape &= ~(15L << (rank << 2));
                }
            }
        }
        long run = 0L;
        long unit = 0L;
        for (int idx = 0; idx < groupSize; idx++) {
            unit |= 1L << idx;
        }
        for (int idx = 0; idx < runLength; idx++) {
            run |= unit << (idx << 2);
        }
        // The range is clamped to ranks 0–11 and starts above floorRank, so when following, a run
        // must start strictly higher than the move it answers.
        int from = low < 0 ? 0 : low;
        int to = high > 11 ? 11 : high;
        if (from <= floorRank) {
            from = floorRank + 1;
        }
        if (to - from >= minSpan) {
            // direction −1 tries start ranks upward from from, and any other value tries downward
            // from to − runLength + 1. A candidate must be fully present in the hand's shape and
            // must contain the shape of every selected card. For example, selected ranks 4 and 6
            // searched over 2–8 for 5 ranks upward try starts 2, 3 and 4.
            if (direction == -1) {
                for (int rank = from; rank < to - runLength + 2; rank++) {
                    long candidate;
                    if (((candidate = run << (rank << 2)) & handShape) == candidate && (selectedShape & candidate) == selectedShape) {
                        return candidate;
                    }
                }
            } else {
                for (int rank = to - runLength + 1; rank >= from; rank--) {
                    long candidate;
                    if (((candidate = run << (rank << 2)) & handShape) == candidate && (selectedShape & candidate) == selectedShape) {
                        return candidate;
                    }
                }
            }
        }
        return -1L;
    }

    /**
     * Used when following a single run of runLength ranks that starts above floorRank. If the
     * selection already spans exactly runLength ranks, only that window is checked; otherwise
     * every window of runLength covering the selection is tried from the low end, skipping bombs.
     * The run's start and length are stored for applySingleRun.
     */
    private boolean trySingleRun(int floorRank, int runLength) {
        int selected = this.countSelected();
        if (selected < 2) {
            return false;
        }
        int selectedMin = this.lastSelectedRank();
        int selectedMax = this.firstSelectedRank();
        long targetMask = 0L;
        if (selectedMax - selectedMin + 1 == runLength) {
            targetMask = this.searchRunMask(selectedMin, selectedMax, runLength, 1, 1, floorRank, false);
        } else {
            if (selectedMax == selectedMin) {
                return false;
            }
            targetMask = this.searchRunMask(selectedMax - (runLength - 1), selectedMin + (runLength - 1), runLength, 1, -1, floorRank, true);
        }
        if (targetMask == -1L) {
            return false;
        }
        for (int bit = 0; bit < 12; ++bit) {
            if (((targetMask) >> (bit << 2) & 15L) <= 0L) {
                continue;
            }
            this.singleRunStart = bit;
            break;
        }
        for (int bit = 11; bit >= 0; --bit) {
            if (((targetMask) >> (bit << 2) & 15L) <= 0L) {
                continue;
            }
            this.singleRunLength = bit - this.singleRunStart + 1;
            break;
        }
        return true;
    }

    /**
     * Selects one card at each rank of the stored single run; the pair and triple versions below
     * select two and three per rank.
     */
    private void applySingleRun() {
        for (int idx = this.singleRunStart; idx < this.singleRunStart + this.singleRunLength; ++idx) {
            this.selectRankRange(idx, 1);
        }
    }

    private void applyPairRun() {
        for (int idx = this.pairRunStart; idx < this.pairRunStart + this.pairRunLength; ++idx) {
            this.selectRankRange(idx, 2);
        }
    }

    private void applyTripleRun() {
        for (int idx = this.tripleRunStart; idx < this.tripleRunStart + this.tripleRunLength; ++idx) {
            this.selectRankRange(idx, 3);
        }
    }

    /**
     * For a lead, a selection spanning three or more ranks must itself be the pair run's range.
     * Two adjacent selected ranks are widened to a 3-rank window around them, scanned in the
     * direction hasSelectedAfter gives. A selection within one rank fails.
     */
    private boolean tryPairRun(int pivot) {
        int selected = this.countSelected();
        if (selected < 2) {
            return false;
        }
        int selectedMin = this.lastSelectedRank();
        int selectedMax = this.firstSelectedRank();
        long targetMask = 0L;
        if (selectedMax - selectedMin >= 2) {
            targetMask = this.searchRunMask(selectedMin, selectedMax, selectedMax - selectedMin + 1, 2, 1, -1, false);
        } else {
            if (selectedMax == selectedMin) {
                return false;
            }
            targetMask = this.searchRunMask(selectedMax - 2, selectedMin + 2, 3, 2, this.hasSelectedAfter(pivot), -1, true);
        }
        if (targetMask == -1L) {
            return false;
        }
        for (int bit = 0; bit < 12; ++bit) {
            if (((targetMask) >> (bit << 2) & 15L) <= 0L) {
                continue;
            }
            this.pairRunStart = bit;
            break;
        }
        for (int bit = 11; bit >= 0; --bit) {
            if (((targetMask) >> (bit << 2) & 15L) <= 0L) {
                continue;
            }
            this.pairRunLength = bit - this.pairRunStart + 1;
            break;
        }
        return true;
    }

    /**
     * Checks, with pivot's flag briefly cleared, whether the other selected cards already hold a
     * rank with exactly groupSize cards, then sets the flag again, so pivot ends up selected. The
     * run is searched like trySingleRun and stored in pairRunStart/pairRunLength for both pairs
     * and triples.
     */
    private boolean tryGroupRun(int pivot, int floorRank, int runLength, int groupSize) {
        int selected = this.countSelected();
        if (selected < 3) {
            return false;
        }
        this.data[pivot] &= Byte.MAX_VALUE;
        boolean hasFullGroup = false;
        long signature = normalizeMask(this.selectedMask());
        for (int bit = 0; bit < 12; ++bit) {
            if (((signature) >> (bit << 2) & 15L) != (1L << groupSize) - 1L) {
                continue;
            }
            hasFullGroup = true;
            break;
        }
        this.data[pivot] |= -128;
        if (!hasFullGroup) {
            return false;
        }
        int selectedMin = this.lastSelectedRank();
        int selectedMax = this.firstSelectedRank();
        long targetMask = 0L;
        if (selectedMax - selectedMin == runLength - 1) {
            targetMask = this.searchRunMask(selectedMin, selectedMax, runLength, groupSize, 1, floorRank, false);
        } else {
            if (selectedMax == selectedMin) {
                return false;
            }
            targetMask = this.searchRunMask(selectedMax - (runLength - 1), selectedMin + (runLength - 1), runLength, groupSize, -1, floorRank, true);
        }
        if (targetMask == -1L) {
            return false;
        }
        for (int bit = 0; bit < 12; ++bit) {
            if (((targetMask) >> (bit << 2) & 15L) <= 0L) {
                continue;
            }
            this.pairRunStart = bit;
            break;
        }
        for (int bit = 11; bit >= 0; --bit) {
            if (((targetMask) >> (bit << 2) & 15L) <= 0L) {
                continue;
            }
            this.pairRunLength = bit - this.pairRunStart + 1;
            break;
        }
        return true;
    }

    /**
     * For a lead, a selection spanning two or more ranks is taken as the whole triple run's range
     * and searched as it stands.
     */
    private boolean tryTripleRun(int pivot) {
        int selected = this.countSelected();
        if (selected < 2) {
            return false;
        }
        int selectedMin = this.lastSelectedRank();
        int selectedMax = this.firstSelectedRank();
        long targetMask = 0L;
        if (selectedMax - selectedMin >= 1) {
            targetMask = this.searchRunMask(selectedMin, selectedMax, selectedMax - selectedMin + 1, 3, 1, -1, false);
        } else {
            if (selectedMax == selectedMin) {
                return false;
            }
            targetMask = this.searchRunMask(selectedMax - 1, selectedMin + 1, 2, 3, -1, -1, true);
        }
        if (targetMask == -1L) {
            return false;
        }
        for (int bit = 0; bit < 12; ++bit) {
            if (((targetMask) >> (bit << 2) & 15L) <= 0L) {
                continue;
            }
            this.tripleRunStart = bit;
            break;
        }
        for (int bit = 11; bit >= 0; --bit) {
            if (((targetMask) >> (bit << 2) & 15L) <= 0L) {
                continue;
            }
            this.tripleRunLength = bit - this.tripleRunStart + 1;
            break;
        }
        return true;
    }

    /**
     * Completes the rocket: encodeHand writes the big joker (125) right before the small one
     * (116), so picking one joker selects its neighbour when that neighbour is the other joker.
     */
    private boolean tryJokerRocket(int pivot) {
        if (pivot < 0 || pivot >= this.data.length) {
            return false;
        }
        final byte data = this.data[pivot];
        if ((data & 127) == 116 && pivot - 1 >= 0 && (this.data[pivot - 1] & 127) == 125) {
            this.data[pivot - 1] |= -128;
            return true;
        }
        if ((this.data[pivot] & 127) == 125 && pivot + 1 < this.data.length && (this.data[pivot + 1] & 127) == 116) {
            this.data[pivot + 1] |= -128;
            return true;
        }
        return false;
    }

    /**
     * True when some rank among the selected cards has at least groupSize of them.
     */
    private boolean hasGroupOf(int groupSize) {
        long remaining = this.selectedMask();
        long group = buildPattern(groupSize, 1, normalizeMask(remaining));
        return group != -1L;
    }

    // 根据已选中的牌自动补全选择：主动出牌时猜测牌型，跟牌时按上家牌型补选
    public final void choosePlay(boolean leadPhase, int pivotIndex) {
        // On a lead, the method flags every shape the selection could grow into: 1 for a triple
        // with kicker, 2 for a single run, 4 for a pair run, 8 for a triple run and 16 for a bomb.
        if (leadPhase) {
            System.out.println("in....");
            int play = 0;
            boolean tripleWithKicker = false;
            int singleIdx = -1;
            int pairIdx = -1;
            int tripleIdx = -1;
            final int selected = this.countSelected();
            // Two or three selected cards of exactly two ranks suggest a triple with a kicker when
            // one selected card's rank holds three cards in the hand and another's holds one or
            // two; the triple's index is kept.
            if (selected == 2 || selected == 3) {
                int distinctRanks = 0;
                int prevRank = -1;
                for (int idx = 0; idx < this.data.length && this.data[idx] != 0; ++idx) {
                    if (this.data[idx] < 0) {
                        final int rank = this.data[idx] >> 3 & 15;
                        if (rank != prevRank) {
                            ++distinctRanks;
                            prevRank = rank;
                        }
                    }
                }
                if (distinctRanks == 2) {
                    for (int idx = 0; idx < this.data.length && this.data[idx] != 0; ++idx) {
                        if (this.data[idx] < 0) {
                            switch (this.sameRankRun(idx)) {
                            case 1: {
                                singleIdx = idx;
                                break;
                            }
                            case 2: {
                                pairIdx = idx;
                                break;
                            }
                            case 3: {
                                tripleIdx = idx;
                                break;
                            }
                            default:
                                break;
                            }
                        }
                    }
                    if (tripleIdx != -1 && (singleIdx != -1 || pairIdx != -1)) {
                        this.threeWithOneIndex = tripleIdx;
                        tripleWithKicker = true;
                    }
                }
            }
            if (tripleWithKicker) {
                System.out.println("b3With1or2:");
                play = 1;
            }
            boolean singleRun = false;
            if (this.countSelected() >= 2) {
                final int min = this.lastSelectedRank();
                final int max = this.firstSelectedRank();
                System.out.println("min:" + min);
                System.out.println("max:" + max);
                long targetMask = -1L;
                // A selection spanning five or more ranks is taken as the single run's range as it
                // stands; a narrower one covering at least two ranks tries the 5-rank windows
                // around it.
                if (max - min >= 4) {
                    targetMask = this.searchRunMask(min, max, max - min + 1, 1, 1, -1, false);
                } else if (max != min) {
                    targetMask = this.searchRunMask(max - 4, min + 4, 5, 1, this.hasSelectedAfter(pivotIndex), -1, true);
                }
                if (targetMask != -1L) {
                    singleRun = true;
                    for (int bit = 0; bit < 12; ++bit) {
                        if (((targetMask) >> (bit << 2) & 15L) <= 0L) {
                            continue;
                        }
                        this.singleRunStart = bit;
                        break;
                    }
                    for (int bit = 11; bit >= 0; --bit) {
                        if (((targetMask) >> (bit << 2) & 15L) <= 0L) {
                            continue;
                        }
                        this.singleRunLength = bit - this.singleRunStart + 1;
                        break;
                    }
                }
            }
            if (singleRun) {
                System.out.println("bSingleShun:");
                play |= 2;
            }
            if (this.tryPairRun(pivotIndex)) {
                System.out.println("bDoubleShun:");
                play |= 4;
            }
            if (this.tryTripleRun(pivotIndex)) {
                System.out.println("bThreeShun:");
                play |= 8;
            }
            if (this.detectBomb()) {
                System.out.println("bBomb:");
                play |= 16;
            }
            // Runs are applied only when neither the triple-with-kicker flag nor the bomb flag is
            // set, in the order single, triple, pair. The switch then acts only when play is
            // exactly 1 or 16, so a triple with kicker or a bomb combined with any run flag
            // selects nothing more.
            if ((play & 0x1) == 0x0 && ((play >> 4) & 0x1) == 0x0) {
                if (((play >> 1) & 0x1) == 0x1) {
                    System.out.println("this.bSingleShun():OK");
                    this.applySingleRun();
                    return;
                }
                if (((play >> 3) & 0x1) == 0x1) {
                    System.out.println("this.bThreeShun():OK");
                    this.applyTripleRun();
                    return;
                }
                if (((play >> 2) & 0x1) == 0x1) {
                    System.out.println("this.bDoubleShun():OK");
                    this.applyPairRun();
                    return;
                }
            }
            switch (play) {
            case 1: {
                System.out.println("this.b3With1or2():OK");
                this.markSameRank(this.threeWithOneIndex);
                return;
            }
            case 16: {
                System.out.println("this.bBomb():OK");
                this.markSameRank(this.bombIndex);
                break;
            }
            default:
                break;
            }
            return;
        }
        // When following, the move to beat is seat 2's cards if any, else seat 1's, because (3 −
        // offset) % 3 gives 2 and then 1.
        long leadMask = 0L;
        for (int offset = 1; offset < 3; ++offset) {
            final int leadIdx = (3 - offset) % 3;
            if (this.playedMasks[leadIdx] != 0L) {
                leadMask = this.playedMasks[leadIdx];
                break;
            }
        }
        final int leadPattern = this.classifyPattern(leadMask);
        final int selectedTotal = this.countSelected();
        // Each branch works from the type of that move and the card just picked at pivotIndex.
        // With only that card selected, most branches first let a lone joker complete the rocket
        // and a rank holding four cards complete a bomb; against a bomb, only a higher one is
        // completed.
        switch (leadPattern & 15) {
        case 1: {
            final int run = this.sameRankRun(pivotIndex);
            // Against a single, only a bomb is completed here.
            if (selectedTotal == 1 && selectedTotal == 1 && run == 4) {
                this.selectRankCards(pivotIndex, 4);
                return;
            }
            break;
        }
        case 2: {
            if (selectedTotal == 1) {
                final int run = this.sameRankRun(pivotIndex);
                if (run == 1 && this.tryJokerRocket(pivotIndex)) {
                    return;
                }
                if (run == 4) {
                    this.selectRankCards(pivotIndex, 4);
                    return;
                }
                // Rank fields compare directly because both hold rank + 1, so the picked rank must
                // be strictly higher; a rank with two or three cards then gets two of them
                // selected.
                if ((this.data[pivotIndex] >> 3 & 15) > (leadPattern >> 4 & 15)) {
                    if (run == 2) {
                        this.selectRankCards(pivotIndex, 2);
                        return;
                    }
                    if (run == 3) {
                        this.selectRankCards(pivotIndex, 2);
                        return;
                    }
                }
            }
            break;
        }
        case 3: {
            if (selectedTotal == 1) {
                final int run = this.sameRankRun(pivotIndex);
                if (run == 1 && this.tryJokerRocket(pivotIndex)) {
                    return;
                }
                if (run == 4) {
                    this.selectRankCards(pivotIndex, 4);
                    return;
                }
                if ((this.data[pivotIndex] >> 3 & 15) > (leadPattern >> 4 & 15) && run == 3) {
                    this.selectRankCards(pivotIndex, 3);
                    return;
                }
            }
            break;
        }
        case 4:
        case 5: {
            final int run = this.sameRankRun(pivotIndex);
            if (selectedTotal == 1) {
                if (run == 1 && this.tryJokerRocket(pivotIndex)) {
                    return;
                }
                if (run == 4) {
                    this.selectRankCards(pivotIndex, 4);
                    return;
                }
            }
            // Against a triple with a kicker, the three cards of the picked rank are added even
            // with other cards selected, as long as no triple is already among the selected cards.
            if (run == 3 && !this.hasGroupOf(3) && (this.data[pivotIndex] >> 3 & 15) > (leadPattern >> 4 & 15)) {
                this.selectRankCards(pivotIndex, 3);
                return;
            }
            break;
        }
        case 6: {
            final int run = this.sameRankRun(pivotIndex);
            if (selectedTotal == 1) {
                if (run == 1 && this.tryJokerRocket(pivotIndex)) {
                    return;
                }
                if (run == 4) {
                    this.selectRankCards(pivotIndex, 4);
                    return;
                }
            }
            // floorRank is the lead's start rank (field − 1), and the length comes from bits 8–11;
            // a lead of 0x546 searches for 5-rank runs starting at rank 4 or higher.
            if (this.trySingleRun((leadPattern >> 4 & 15) - 1, leadPattern >> 8 & 15)) {
                this.applySingleRun();
                return;
            }
            break;
        }
        case 7: {
            final int run = this.sameRankRun(pivotIndex);
            if (selectedTotal == 1) {
                if (run == 1 && this.tryJokerRocket(pivotIndex)) {
                    return;
                }
                if (run == 4) {
                    this.selectRankCards(pivotIndex, 4);
                    return;
                }
            }
            // The pivot's flag is cleared while testing whether a pair is already selected, so the
            // card just picked does not count toward it. If a pair is selected, the pair run is
            // completed; if not, a picked rank higher than the lead's gets two cards selected.
            this.data[pivotIndex] &= Byte.MAX_VALUE;
            final boolean hasPair = this.hasGroupOf(2);
            this.data[pivotIndex] |= -128;
            if (hasPair) {
                if (this.tryGroupRun(pivotIndex, (leadPattern >> 4 & 15) - 1, leadPattern >> 8 & 15, 2)) {
                    this.applyPairRun();
                    return;
                }
                break;
            }
            if ((run == 2 || run == 3) && (this.data[pivotIndex] >> 3 & 15) > (leadPattern >> 4 & 15)) {
                this.selectRankCards(pivotIndex, 2);
                return;
            }
            break;
        }
        case 8:
        case 9:
        case 10: {
            final int run = this.sameRankRun(pivotIndex);
            if (selectedTotal == 1) {
                if (run == 1 && this.tryJokerRocket(pivotIndex)) {
                    return;
                }
                if (run == 4) {
                    this.selectRankCards(pivotIndex, 4);
                    return;
                }
            }
            this.data[pivotIndex] &= Byte.MAX_VALUE;
            final boolean hasTriple = this.hasGroupOf(3);
            this.data[pivotIndex] |= -128;
            if (hasTriple) {
                // tryGroupRun writes pairRunStart and pairRunLength, which are copied into the
                // triple fields before applying.
                if (this.tryGroupRun(pivotIndex, (leadPattern >> 4 & 15) - 1, leadPattern >> 8 & 15, 3)) {
                    this.tripleRunStart = this.pairRunStart;
                    this.tripleRunLength = this.pairRunLength;
                    this.applyTripleRun();
                    return;
                }
                break;
            }
            if (run == 3 && (this.data[pivotIndex] >> 3 & 15) > (leadPattern >> 4 & 15)) {
                this.selectRankCards(pivotIndex, 3);
                return;
            }
            break;
        }
        case 11:
        case 12: {
            final int run = this.sameRankRun(pivotIndex);
            if (selectedTotal == 1) {
                if (run == 1 && this.tryJokerRocket(pivotIndex)) {
                    return;
                }
                if (run == 4) {
                    this.selectRankCards(pivotIndex, 4);
                    return;
                }
                break;
            }
            // With more than one card selected, a picked rank holding four cards is selected whole
            // unless a four is already among the selected cards.
            if (!this.hasGroupOf(4) && run == 4) {
                this.selectRankCards(pivotIndex, 4);
                return;
            }
            break;
        }
        case 13: {
            if (selectedTotal == 1) {
                final int run = this.sameRankRun(pivotIndex);
                if (run == 1 && this.tryJokerRocket(pivotIndex)) {
                    return;
                }
                if ((this.data[pivotIndex] >> 3 & 15) > (leadPattern >> 4 & 15) && run == 4) {
                    this.selectRankCards(pivotIndex, 4);
                    return;
                }
            }
            break;
        }
        // Nothing beats a rocket, so no selection is completed.
        case 14: {
            return;
        }
        default:
            break;
        }
    }

    /**
     * generateHand uses the weight and lengths to choose its runs, and clamps and rewrites the
     * length fields there.
     */
    public final void setSingleLength(int weight, int minLength, int maxLength) {
        this.singleWeight = weight;
        this.singleMinLength = minLength;
        this.singleMaxLength = maxLength;
    }

    public final void setPairLength(int weight, int minLength, int maxLength) {
        this.pairWeight = weight;
        this.pairMinLength = minLength;
        this.pairMaxLength = maxLength;
    }

    /**
     * Triple runs are chosen by whatever part of generateHand's roll lies above singleWeight +
     * pairWeight.
     */
    public final void setTripleLength(int weight, int minLength, int maxLength) {
        this.tripleMinLength = minLength;
        this.tripleMaxLength = maxLength;
    }

    /**
     * kickerMode 0 keeps filler away from the runs; kickerMode 1 adds an extra rank group when
     * exactly four slots remain.
     */
    public final void setKickerMode(int mode) {
        this.kickerMode = mode;
    }

    // 双王 + 9 到 K 的单牌 + 两组三张 + 一个炸弹，再随机补三张
    private long buildBombHand() {
        long result = 0x30000000000000L;
        long pool = 18014398509481983L - result;
        // The five singles sit at ranks 7–11, and the two triples at adjacent ranks starting
        // anywhere from 0 to 5.
        for (int i = 7; i < 12; i++) {
            int p = GameScreen.randomRange(0, 3);
            result |= 1L << (i << 2) + p;
            pool &= ~(1L << (i << 2) + p);
        }
        int start = GameScreen.randomRange(0, 5);
        for (int i = 0; i < 2; i++) {
            int idx = GameScreen.randomRange(0, this.tripleBits.length - 1);
            result |= this.tripleBits[idx] << (start + i << 2);
            pool &= ~(this.tripleBits[idx] << (start + i << 2));
        }
        int pos;
        // Retries until the drawn rank 0–6 still has all four suits in pool, which rules out the
        // triple ranks. Rank 6 (bits 24–27) then leaves the pool before the three random cards,
        // for a total of 2 + 5 + 6 + 4 + 3 = 20.
        while ((((pool) >> (pos = GameScreen.randomRange(0, 6) << 2)) & 15L) != 15L) {
        }
        result |= 15L << pos;
        pool &= ~(15L << pos);
        pool &= ~0xf000000L;
        int remaining = 3;
        while (remaining > 0) {
            int startIdx = GameScreen.randomRange(0, 54);
            if (((pool) >> startIdx & 1L) > 0L) {
                pool &= ~(1L << startIdx);
                result |= 1L << startIdx;
                --remaining;
            }
        }
        return result;
    }

    // 随机挑选一个张数不超过 requestedSize 的点数作为带牌，结果存入 kickerMask / kickerCount
    private boolean findKickerGroup(final long mask, final int requestedSize) {
        // Sizes are tried from min(requestedSize, 4), but at least 1, downward. The first size
        // that some rank 0–11 matches exactly wins; one of those ranks is drawn at random and all
        // its cards in mask are taken. For example, requestedSize 6 with no complete rank but
        // three free cards at ranks 2 and 9 yields one of those two, with kickerCount 3. Returns
        // false only if ranks 0–11 hold no card of mask.
        int maxSize = requestedSize;
        if (maxSize > 4) {
            maxSize = 4;
        }
        if (maxSize < 1) {
            maxSize = 1;
        }
        for (int size = maxSize; size >= 1; --size) {
            int matches = 0;
            for (int rank = 0; rank < 12; ++rank) {
                if (countNibbleBits(mask, rank << 2, 4) == size) {
                    ++matches;
                }
            }
            if (matches != 0) {
                int choice = GameScreen.randomRange(0, matches - 1);
                int seen = 0;
                long group = 0L;
                int chosenRank = -1;
                for (int rank = 0; rank < 12; ++rank) {
                    if (countNibbleBits(mask, rank << 2, 4) == size) {
                        if (seen == choice) {
                            group = (mask & 15L << (rank << 2));
                            chosenRank = rank;
                            break;
                        }
                        ++seen;
                    }
                }
                if (chosenRank > -1) {
                    this.kickerMask = group;
                    this.kickerCount = size;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts the set bits in the four positions from startBit.
     */
    private static int countNibbleBits(final long mask, final int startBit, final int bitCount) {
        int total = 0;
        for (int bit = startBit; bit < startBit + 4; ++bit) {
            if (((mask) >> bit & 1L) <= 0L) {
                continue;
            }
            ++total;
        }
        return total;
    }

    /**
     * Reports whether seat 0 holds any cards that could answer the move on the table, without
     * choosing them. A free lead and a rocket in hand always can, and a rocket on the table never
     * can. A bomb on the table needs a complete higher rank, and any bomb answers every other
     * type. Other types look for the highest single, pair or triple in the normalized hand, or for
     * a fitting run.
     */
    public final boolean canCounter() {
        if (this.playedMasks[1] == 0L && this.playedMasks[2] == 0L) {
            return true;
        }
        long leadMask = 0L;
        for (int offset = 1; offset < 3; ++offset) {
            final int leadIdx = (3 - offset) % 3;
            if (this.playedMasks[leadIdx] != 0L) {
                leadMask = this.playedMasks[leadIdx];
                break;
            }
        }
        final int leadPattern = this.classifyPattern(leadMask);
        final long hand = normalizeMask(this.handMasks[0]);
        if ((leadPattern & 15) == 14) {
            return false;
        }
        if ((hand >> 52 & 3L) == 3L) {
            return true;
        }
        if ((leadPattern & 15) == 13) {
            // The lead's rank field is rank + 1, so starting the scan at that value checks only
            // strictly higher ranks.
            for (int rank = leadPattern >> 4 & 15; rank < 13; ++rank) {
                if (((hand) >> (rank << 2) & 15L) != 15L) {
                    continue;
                }
                return true;
            }
            return false;
        }
        for (int rank = 0; rank < 13; ++rank) {
            if (((hand) >> (rank << 2) & 15L) != 15L) {
                continue;
            }
            return true;
        }
        switch (leadPattern & 15) {
        case 1: {
            // A big joker (field 15) cannot be beaten, and a small joker (14) only by the big
            // joker. Otherwise the highest card in hand must have a rank at least equal to the
            // field, which means above the lead's rank.
            if ((leadPattern >> 4 & 15) == 15) {
                return false;
            }
            if ((leadPattern >> 4 & 15) == 14) {
                return ((hand) >> 53 & 1L) > 0L;
            }
            for (int bit = 53; bit >= 0; --bit) {
                if (((hand) >> bit & 1L) <= 0L) {
                    continue;
                }
                return bit / 4 >= (leadPattern >> 4 & 15);
            }
            return false;
        }
        case 2: {
            // Scans down from bit 48 for two adjacent set bits in the normalized hand, which finds
            // the highest rank with at least two cards, jokers excluded; that rank must exceed the
            // lead's.
            for (int bit = 48; bit >= 0; --bit) {
                if (((hand) >> bit & 3L) != 3L) {
                    continue;
                }
                return bit / 4 >= (leadPattern >> 4 & 15);
            }
            break;
        }
        case 3:
        case 4:
        case 5: {
            for (int bit = 48; bit >= 0; --bit) {
                if (((hand) >> bit & 7L) != 7L) {
                    continue;
                }
                return bit / 4 >= (leadPattern >> 4 & 15);
            }
            break;
        }
        case 6: {
            return fitsRunLength(hand, leadPattern, 1);
        }
        case 7: {
            return fitsRunLength(hand, leadPattern, 2);
        }
        case 8:
        case 9:
        case 10: {
            return fitsRunLength(hand, leadPattern, 3);
        }
        default: {
            break;
        }
        }
        return false;
    }

    /**
     * Tries every start rank from the lead's rank field, one above its start, up to 12 − length
     * (up to 7 for length 5). It needs arrangementCount cards at each of length consecutive ranks
     * of the normalized hand.
     */
    private static boolean fitsRunLength(final long hand, final int pattern, final int arrangementCount) {
        final int startRank = pattern >> 4 & 15;
        final int length = pattern >> 8 & 15;
        long arrangement = 0L;
        long unit = 0L;
        for (int idx = 0; idx < arrangementCount; ++idx) {
            unit |= 1L << idx;
        }
        for (int idx = 0; idx < length; ++idx) {
            arrangement |= unit << (idx << 2);
        }
        for (int rank = startRank; rank < 12 - length + 1; ++rank) {
            if (((hand) >> (rank << 2) & arrangement) != arrangement) continue;
            return true;
        }
        return false;
    }

    /**
     * Builds a 20-card hand for mode 5. It holds a triple run (capped at 3 ranks with both bomb
     * and rocket), a bomb on a rank the run does not use, the jokers when withRocket is set, and
     * filler that avoids the run's ranks, rank 12 and the jokers.
     */
    private long generateLevelHand(boolean withBomb, boolean withRocket) {
        int remaining = 20;
        boolean smallJoker = withRocket;
        boolean bigJoker = withRocket;
        GameScreen.randomRange(0, 4);
        long result = 0L;
        long pool = 18014398509481983L;
        if (withRocket && withBomb) {
            if (this.tripleMinLength > 3) {
                this.tripleMinLength = 3;
            }
            if (this.tripleMaxLength > 3) {
                this.tripleMaxLength = 3;
            }
        }
        int cnt = GameScreen.randomRange(this.tripleMinLength, this.tripleMaxLength);
        int start = GameScreen.randomRange(0, 12 - cnt);
        int c = start;
        while (c < start + cnt) {
            long banFlag = this.tripleBits[GameScreen.randomRange(0, this.tripleBits.length - 1)] << (c << 2);
            result |= banFlag;
            pool &= ~banFlag;
            remaining -= 3;
            ++c;
        }
        if (withBomb && remaining > 0) {
            int pos;
            // pos is a random bit 0–47 rounded down to a multiple of 4, that is, the start of rank
            // 0–11. It is redrawn until that rank has no card in result and all four suits in
            // pool.
            while ((result >> (pos = (pos = GameScreen.randomRange(0, 47)) - pos % 4) & 15L) != 0L || (pool >> pos & 15L) != 15L) {
            }
            pool &= ~(15L << pos);
            result |= 15L << pos;
            remaining -= 4;
        }
        if (smallJoker && remaining > 0) {
            result |= 1L << 52;
            pool &= ~(1L << 52);
            --remaining;
        }
        if (bigJoker && remaining > 0) {
            result |= 1L << 53;
            pool &= ~(1L << 53);
            --remaining;
        }
        for (int i = 0; i < cnt; i++) {
            pool &= ~(15L << (start + i << 2));
        }
        pool &= ~0x3f000000000000L;
        // Uses the same three-pass filler as generateHand's modes 2 and 3 and returns as soon as
        // 20 cards are reached; any shortfall is filled with random pool cards.
        if (remaining > 0) {
            for (int pass = 0; pass < 3; ++pass) {
                for (int offset = 0; offset < 54; offset += 4) {
                    int have = 0;
                    for (int bit = 0; bit < 4; ++bit) {
                        if (((result) >> bit + offset & 1L) <= 0L) {
                            continue;
                        }
                        ++have;
                    }
                    if (have >= 3) continue;
                    int pick = -1;
                    for (int sub = 0; sub < 4; ++sub) {
                        if (((result) >> offset + sub & 1L) != 0L ||
                            ((pool) >> offset + sub & 1L) <= 0L) continue;
                        pick = sub;
                        break;
                    }
                    if (pick != -1) {
                        pool &= ~(1L << offset + pick);
                        result |= 1L << offset + pick;
                        if (--remaining > 0) continue;
                        return result;
                    }
                }
            }
        }
        while (remaining > 0) {
            int startIdx = GameScreen.randomRange(0, 53);
            if (((pool) >> startIdx & 1L) > 0L) {
                pool &= ~(1L << startIdx);
                result |= 1L << startIdx;
                --remaining;
            }
        }
        return result;
    }

    /**
     * Cards each seat holds, one bit per card.
     */
    public long[] handMasks;
    /**
     * Cards each seat last put out. The non-empty masks of seats 1 and 2 are the move being
     * answered, and seat 0's mask comes from decodePlayed.
     */
    public long[] playedMasks;
    /**
     * Cards not dealt to any seat; after dealing, these are the three that finishRound adds to the
     * leader.
     */
    public long unusedMask;
    /**
     * Seat 0's suggested cards from playBestMove, read by findBeatingIndex.
     */
    private long hintMask;
    /**
     * Copy of data taken by shuffleBackup, from which restoreHand and restoreOneCard copy back.
     */
    private byte[] handBackup;
    private int[] seatScores;
    public HandSolver[] seats = new HandSolver[3];
    private String[] bidLabels = new String[4];
    /**
     * The leader's bid and the round's rocket and bomb counts, filled in by scoreSeat.
     */
    private int[] statistics = new int[3];
    /**
     * Scratch space for paintHandRows, grouping cards by how many share their rank.
     */
    private long[] groupedMasks = new long[4];
    /**
     * Indexes into data found by detectBomb and by the triple-with-kicker test; choosePlay passes
     * them to markSameRank.
     */
    private int bombIndex = -1;
    private int threeWithOneIndex = -1;
    /**
     * Start rank and length of the run choosePlay last found for each shape; tryGroupRun also uses
     * the pair fields for triples.
     */
    private int singleRunLength = 0;
    private int singleRunStart = 0;
    private int pairRunStart = -1;
    private int pairRunLength = 0;
    private boolean selectionFlag = false;
    private int tripleRunStart = -1;
    private int tripleRunLength = -1;
    private boolean hintFlag = false;
    /**
     * Roll thresholds and length bounds that generateHand uses for single, pair and triple runs;
     * it clamps and rewrites the lengths.
     */
    private int singleWeight = 0;
    private int singleMinLength = 0;
    private int singleMaxLength = 0;
    private int pairWeight = 0;
    private int pairMinLength = 0;
    private int pairMaxLength = 0;
    private int tripleMinLength = 0;
    private int tripleMaxLength = 0;
    private int kickerMode = 0;
    // 一个点数内两张、三张的花色组合
    private long[] pairBits = {3L, 5L, 9L, 6L, 10L, 12L};
    private long[] tripleBits = {7L, 11L, 13L, 14L};
    /**
     * Result of the last successful findKickerGroup call: the chosen cards and how many there are.
     */
    private long kickerMask = 0L;
    private int kickerCount = -1;
}

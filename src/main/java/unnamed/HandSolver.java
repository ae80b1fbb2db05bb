/*
 * Chooses plays for one seat of a three-seat card game in which a hand is a 54-bit mask: four bits
 * per rank for ranks 0 to 12 (bits 0 to 51) and bits 52 and 53 for the two jokers. refresh or
 * commit reads the seat's hand from the shared LandlordGame table, and decompose splits it into
 * jokers, rank-12 cards, quads, triples, pairs, singles, up to four straights, three pair runs and
 * further triple runs. It then counts the melds and how many plays remain once triples carry
 * kickers. commit also writes the hand and pick back to the table and records in limits the
 * highest rank held for each kind of play. play either leads (opponent -1) or answers an encoded
 * pattern, and leaves the chosen cards in picked, or zero to pass. Its choices read the other
 * seats' groups, meld counts, needed counts and limits through table.seats, so those seats need to
 * be decomposed before play runs.
 */
package unnamed;

/**
 * Things that look for moves in a hand.
 */

public final class HandSolver extends BitCounter {

    // What's in my hand
    public long hand = 0, picked = 0;

    // Hand and pick sizes
    private int handSize = 0, pickSize = 0;

    // Hand split into groups: 0=jokers, 1=rank 12, 2=quads, 3=triples, 4=pairs, 5=singles,
    // 6-8=triple runs, 9-11=pair runs, 12-15=straights
    public long[] groups = new long[16];

    public int[] tileCounts = new int[6 + 6];

    // Number of melds of each group kind
    public int[] meldTally = new int[9];

    // Highest rank held for each limit slot
    public int[] limits = new int[7];

    // Counters
    public int meldCount = 0, needed = 0;

    // Game
    private LandlordGame table;
    /**
     * Seat index 0 to 2; neighbours are reached by adding 1 or 2 modulo 3, and the code treats
     * (seat + 1) % 3 as the seat that plays right after this one.
     */
    private int seat;


    // Constructor
    public HandSolver(LandlordGame table, int seat) {

        // Only stores the table and seat; groups, tallies and limits stay empty until refresh or
        // commit runs.
        this.table = table;
        this.seat = seat;
    }


    // Decompose hand
    public final void refresh() {

        // load must run first because decompose splits the current hand field; unlike commit, this
        // path leaves limits as they were.
        load();
        decompose();
    }

    // Set variables
    public final void load() {

        // Reads this seat's mask and clears any pending pick, so a pick made by play is dropped if
        // load runs before commit.
        this.hand = table.handMasks[seat];
        // One set bit per card, so this is the number of cards held.
        this.handSize = countSetBits(hand);
        this.picked = 0;
        this.pickSize = 0;
    }



    // Remove the pick from the hand, store both on the table
    // and recompute groups and limits
    public final void commit() {

        // Seat 0 takes its pick and hand from the table
        if (seat == 0) {
            // For seat 0 the pick is whatever the table recorded as played, replacing any pick
            // made by play.
            this.picked = table.playedMasks[0];
        }

        if (seat == 0) {
            // Seat 0 also re-reads its hand so the subtraction below works on the table's copy.
            this.hand = table.handMasks[0];
        }

        // Update
        this.hand -= picked;
        // Precondition: picked must be a subset of hand, because the subtraction above clears bits
        // only when each picked bit is set; the updated masks are then published for the other
        // seats.
        table.handMasks[seat] = hand;
        table.playedMasks[seat] = picked;

        // Get sizes
        this.handSize = countSetBits(hand);
        this.pickSize = countSetBits(picked);
        // Sizes are stored on the table as well, next to the masks they were counted from.
        table.handSizes[seat] = handSize;
        table.pickSizes[seat] = pickSize;

        // Compute groups
        decompose();

        // Both jokers
        if (groups[0] >> 52 == 3) {
            // groups[0] holds only bits 52 and 53, so the shift gives 3 exactly when both jokers
            // are held; every limit becomes 16, the value topRank gives a double-joker meld, so in
            // another seat's canDiscard only a double-joker meld reaches it.
            limits[0] = 16;
            limits[1] = 16;
            limits[2] = 16;
            limits[3] = 16;
            limits[4] = 16;
            limits[5] = 16;
            limits[6] = 16;
            return;
        }

        // Quads
        limits[0] = lastIndexAtLeast(groups[2], 4);
        // Any quad in groups[2], ranks 0 to 11, sets every limit to 15; four rank-12 cards sit in
        // groups[1] and do not trigger this branch. With no quad, limits[0] stays at -1 from
        // lastIndexAtLeast.
        if (limits[0] > -1) {
            limits[0] = 15;
            limits[1] = 15;
            limits[2] = 15;
            limits[3] = 15;
            limits[4] = 15;
            limits[5] = 15;
            limits[6] = 15;
            return;
        }

        // Triple runs
        limits[1] = lastIndexAtLeast(groups[6] + groups[7] + groups[8], 3);

        // Triples
        limits[2] = lastIndexAtLeast(groups[6] + groups[7] + groups[8] + groups[3] + groups[1], 3);

        // Pair runs
        limits[3] = lastIndexAtLeast(groups[9] + groups[10] + groups[11], 2);

        // Pairs
        limits[4] = lastIndexAtLeast(hand - groups[0], 2);

        // Straights
        limits[5] = lastIndexAtLeast(groups[12] + groups[13] + groups[14] + groups[15], 1);

        // Jokers
        if ((groups[0] >> 52 & 3) > 0) {
            // One joker sets the singles limit to 13 for bit 52 or 14 for bit 53 and returns.
            // Above, the pairs limit reads the hand minus jokers, so any rank with two or more
            // cards counts, rank 12 and triples included; the singles limit below counts any
            // non-joker card.
            limits[6] = 12 + (int) (groups[0] >> 52 & 3);
            return;
        }

        // Singles
        limits[6] = lastIndexAtLeast(hand - groups[0], 1);
    }



    // Group hand cards into straights, pair runs, triple runs, quads, triples, pairs, jokers and singles.
    private void decompose() {

        // Variables
        long rest = hand;

        // Clear groups
        clearArray(groups, 0, 0, groups.length);

        // Split into basic groups
        unpack(rest);

        // Ranks holding a pair
        int pairCount = 0;
        // pairRanks packs each pair rank plus one into successive nibbles, so a zero nibble marks
        // an unused slot; e.g. pairs at ranks 2 and 7 give 0x83 with pairCount 2.
        long pairRanks = 0;
        // Read before straights are removed, so this lists the pairs of the whole hand, which the
        // pull-back pass below checks.
        if (groups[4] != 0) {
            for (int i = 0; i < 12; i++) {
                if ((int) (groups[4] >> (i << 2) & 0xf) > 0) {
                    pairRanks |= (long) (i + 1) << (pairCount << 2);
                    pairCount++;
                }
            }
        }

        // Ranks holding a triple
        int tripleCount = 0;
        // Same packing for triple ranks, again taken from the whole hand before straights.
        long tripleRanks = 0;
        if (groups[3] != 0) {
            for (int i = 0; i < 12; i++) {
                if ((int) (groups[3] >> (i << 2) & 0xf) > 0) {
                    tripleRanks |= (long) (i + 1 << (tripleCount << 2));
                    tripleCount++;
                }
            }
        }

        // Pick up to 4 straights
        for (int n = 0; n < 4; n++) {

            // Regroup what is left
            unpack(rest);

            // Find the longest first
            long vaStraight = -1;
            // Each pass re-splits the remainder and looks for the longest straight, 12 ranks down
            // to 5, from triples, pairs and singles only, so quads, rank-12 cards and jokers never
            // join a straight and straights end at rank 11 at most.
            for (int straightSize = 12; straightSize >= 5; straightSize--) {
                // Reset per length so a failed length never leaves a stale match behind.
                vaStraight = -1;
                // With left i and right i + straightSize, findSequence tests only a run starting
                // exactly at i, so this loop tries each start from low to high and the lowest
                // start of the longest length wins.
                for (int i = 0; i < 13 - straightSize; i++) {
                    if ((vaStraight = findSequence(
                            groups[3] + groups[4] + groups[5], 1
                            , straightSize, i, i + straightSize, 0)) != -1) {
                        break;
                    }
                }

                // If a straight is found break search
                if (vaStraight != -1) {
                    break;
                }
            }

            // No more straights
            if (vaStraight == -1) {
                // At most four straights are kept, one per slot 12 to 15; the loop also stops
                // early once none of length 5 remains.
                break;
            }

            // Save & remove straight
            groups[n + 12] = vaStraight;
            // findSequence returns bits taken from rest, so subtracting removes exactly those
            // cards.
            rest -= vaStraight;
        }

        // Regroup what is left
        unpack(rest);

        // Pull pairs back out of the ends of long straights
        for (int i = 0; i < pairCount; i++) {

            // Get pair
            int pairRank = (int) (pairRanks >> (i << 2) & 0xf) - 1;

            // The rank is no longer a pair but still has a single
            boolean canFreePair = countSetBitsInRange(groups[4] >> (pairRank << 2) & 0xf, 0, 4) == 0 ?
                    countSetBitsInRange(groups[5] >> (pairRank << 2) & 0xf, 0, 4) != 0 : false;
            // True when a straight took one card of an original pair and left one card there:
            // groups[4] shows nothing at the rank and groups[5] shows a card.
            if (canFreePair) {

                // Straight of at least 6 that ends at this rank
                int vaStraight = -1;
                // Looks for a straight of six or more ranks having this rank as its lowest or
                // highest; removing an end card leaves at least five ranks, still a straight.
                for (int i1 = 0; i1 < 4; i1++) {
                    if ((groups[i1 + 12] >> (pairRank << 2) & 0xf) > 0) {
                        if (spanOf(groups[i1 + 12]) >= 6) {
                            int range = rangeOf(groups[i1 + 12]);
                            // rangeOf packs the lowest rank in bits 0 to 3 and the highest in bits
                            // 4 to 7.
                            if ((range & 0xf) == pairRank
                                    || (range >> 4 & 0xf) == pairRank) {
                                vaStraight = i1 + 12;
                                break;
                            }
                        }
                    }
                }

                if (vaStraight != -1) {

                    // Check the other seats' pairs at this rank
                    boolean canFree = true;
                    // For each other seat, its current pair group at this rank is compared with
                    // the value 12 shifted into the same nibble; a larger value stops the card
                    // from being moved.
                    for (int j = 0; j < 3; j++) {
                        if (j != seat) {
                            if (12L << (pairRank << 2) < (table.seats[j].groups[4] & 0xfL << (pairRank << 2))) {
                                canFree = false;
                                break;
                            }
                        }
                    }

                    // Save & remove
                    if (canFree) {
                        // The straight gives up its end card, which goes back into rest;
                        // re-splitting joins it with the card left at that rank to form the pair
                        // again. Example: straight 3 to 8 with a pair of 8 in hand becomes 3 to 7
                        // plus a pair of 8.
                        long pair = groups[vaStraight] & 0xfL << (pairRank << 2);
                        groups[vaStraight] -= pair;
                        rest |= pair;

                        // Regroup
                        unpack(rest);
                    }
                }
            }
        }


        // Pull triples back out of the ends of long straights
        for (int i = 0; i < tripleCount; i++) {

            // Get triple
            int tripleRank = (int) (tripleRanks >> (i << 2) & 0xf) - 1;

            // Get straight
            int vaStraight = -1;

            // Is triple freeable?
            boolean canFreeTriple = countSetBitsInRange(groups[3] >> (tripleRank << 2) & 0xf, 0, 4) == 0 ?
                    countSetBitsInRange(groups[4] >> (tripleRank << 2) & 0xf, 0, 4) != 0 : false;

            // Same idea for triples: the rank held three cards before straights and now holds a
            // pair because a straight took one card.
            if (canFreeTriple) {

                // Find space
                for (int i1 = 0; i1 < 4; i1++) {
                    if ((groups[i1 + 12] >> (tripleRank << 2) & 0xf) > 0) {
                        if (spanOf(groups[i1 + 12]) >= 6) {
                            int range = rangeOf(groups[i1 + 12]);
                            if ((range & 0xf) == tripleRank
                                    || (range >> 4 & 0xf) == tripleRank) {
                                vaStraight = i1 + 12;
                                break;
                            }
                        }
                    }
                }

                // If space is found & if triple is free then free it
                if (vaStraight != -1 && isFree(tripleRank)) {

                    // Free it!
                    long groupEntry = maskOf(vaStraight, tripleRank);

                    // Save & remove
                    groups[(vaStraight & 0xffff)] -= groupEntry;
                    // vaStraight is a plain index 12 to 15, so maskOf's selector bits are zero and
                    // it returns just the straight's card at tripleRank, and & 0xffff keeps the
                    // same index; the card returns to rest to rebuild the triple.
                    rest |= groupEntry;

                    // Regroup
                    unpack(rest);
                }
            }
        }


        // Ranks holding a triple
        int tripleCountLeft = 0;
        // Triples are listed again after straights and their pull-backs, since those passes may
        // have changed which ranks hold three cards.
        long tripleRanksLeft = 0;
        if (groups[3] != 0) {
            for (int i = 0; i < 12; i++) {
                if ((int) (groups[3] >> (i << 2) & 0xf) > 0) {
                    tripleRanksLeft |= (long) (i + 1 << (tripleCountLeft << 2));
                    tripleCountLeft++;
                }
            }
        }

        // Extract pair runs of 3 or more
        for (int n = 0; n < 3; n++) {

            // Regroup what is left
            unpack(rest);

            // Find the longest first
            long vaStraight = -1;
            // Up to three pair runs, longest first from 10 ranks down to 3, from groups[5] +
            // groups[4]; singles have one card per rank, so only pair ranks meet the two-per-rank
            // test, and triples, quads, rank 12 and jokers stay out.
            for (int straightSize = 10; straightSize >= 3; straightSize--) {
                vaStraight = -1;
                for (int i = 0; i < 13 - straightSize; i++) {
                    if ((vaStraight = findSequence(
                            groups[5] + groups[4], 2
                            , straightSize, i, i + straightSize, 0)) != -1) {
                        break;
                    }
                }

                // If a run is found break search
                if (vaStraight != -1) {
                    break;
                }
            }

            // No more runs
            if (vaStraight == -1) {
                // No pair run of three or more ranks is left, so later slots stay empty.
                break;
            }

            // Save & remove run
            groups[n + 9] = vaStraight;
            // Runs go into slots 9, 10 and 11 in the order found.
            rest -= vaStraight;
        }

        // Pull triples back out of the ends of pair runs
        for (int i = 0; i < tripleCountLeft; i++) {

            // Get triple
            int tripleRank = (int) (tripleRanksLeft >> (i << 2) & 0xf) - 1;

            // Get run
            int vaStraight = -1;

            // Is triple freeable?
            boolean canFreeTriple = countSetBitsInRange(groups[3] >> (tripleRank << 2) & 0xf, 0, 4) == 0 ?
                    countSetBitsInRange(groups[4] >> (tripleRank << 2) & 0xf, 0, 4) != 0 : false;

            // Only pair runs of four or more ranks give up an end rank, so the run keeps at least
            // three ranks.
            if (canFreeTriple) {

                // Find space
                for (int i1 = 0; i1 < 3; i1++) {
                    if ((groups[i1 + 9] >> (tripleRank << 2) & 0xf) > 0) {
                        // spanOf counts ranks from the run's lowest to its highest, both included.
                        if (spanOf(groups[i1 + 9]) >= 4) {
                            int range = rangeOf(groups[i1 + 9]);
                            if ((range & 0xf) == tripleRank
                                    || (range >> 4 & 0xf) == tripleRank) {
                                vaStraight = i1 + 9;
                                break;
                            }
                        }
                    }
                }

                // If space is found & if triple is free then free it
                if (vaStraight != -1 && isFree(tripleRank)) {

                    // Free it!
                    long groupEntry = maskOf(vaStraight, tripleRank);

                    // Save & remove
                    groups[(vaStraight & 0xffff)] -= groupEntry;
                    // Here maskOf returns the run's two cards at the triple's rank; they go back
                    // to rest and join the third card.
                    rest |= groupEntry;

                    // Regroup
                    unpack(rest);
                }
            }
        }


        // Remove jokers, rank 12 and quads
        rest -= (groups[0] + groups[1] + groups[2]);

        // Number of triple runs found
        int counter = 0;

        // Triple runs, longest first
        for (int g = 6; g >= 2; g--) {
            // Triple runs of 6 ranks down to 2 are taken from rest after jokers, rank 12 and quads
            // are set aside, so the three-per-rank test only matches triples. Unlike the passes
            // above, the scan continues after a match, so several runs can be found, each stored
            // in the next slot from 6.
            for (int i = 0; i < 13 - g; i++) {

                long vaStraight;
                // rest shrinks after each match, so later starts only see cards no run has used.
                if ((vaStraight = findSequence(rest, 3, g, i, i + g, 0)) != -1) {

                    // Save run
                    groups[6 + counter] = vaStraight;

                    // Remove cards
                    rest -= vaStraight;
                    counter++;
                }
            }
        }

        // Unpack
        unpack(rest + (groups[0] + groups[1] + groups[2]));

        // Normal counts
        int x = 0;
        // The unpack above put jokers, rank 12 and quads back, so groups 0 to 5 now hold only
        // cards outside runs; these loops count non-empty run slots per kind.
        for (int g = 6; g < 9; g++) {
            if (groups[g] != 0) {
                x++;
            }
        }
        // meldTally uses indices 0 to 5 like the basic groups, then 6 for triple runs, 7 for pair
        // runs and 8 for straights.
        meldTally[6] = x;

        x = 0;
        for (int g = 9; g < 12; g++) {
            if (groups[g] != 0) {
                x++;
            }
        }
        meldTally[7] = x;

        x = 0;
        for (int g = 12; g < 16; g++) {
            if (groups[g] != 0) {
                x++;
            }
        }
        meldTally[8] = x;

        // Basic groups are counted in melds over ranks 0 to 11: each single is one meld, pairs are
        // bits over two, triples over three, quads over four; e.g. groups[4] with pairs at two
        // ranks has 4 bits, giving 2. All rank-12 cards count as one meld, and so do the jokers
        // together.
        meldTally[5] = countSetBitsInRange(groups[5], 0, 48);
        meldTally[4] = countSetBitsInRange(groups[4], 0, 48) >> 1;
        meldTally[3] = countSetBitsInRange(groups[3], 0, 48) / 3;
        meldTally[2] = countSetBitsInRange(groups[2], 0, 48) >> 2;
        meldTally[1] = groups[1] == 0 ? 0 : 1;
        meldTally[0] = groups[0] == 0 ? 0 : 1;

        // Total melds
        meldCount = 0;
        // meldCount is the number of plays needed if no kickers ride along.
        for (int i = 0; i < 9; i++) {
            meldCount += meldTally[i];
        }

        // Melds still needed once kickers ride along with triples
        needed = meldCount;
        // needed starts at meldCount and drops by one each time a triple or triple run can absorb
        // kickers; the spare counters track singles and pairs still free to serve as kickers.
        int spareSingles = meldTally[5];
        int sparePairs = meldTally[4];

        // A lone joker counts as a single
        if (countSetBitsInRange(groups[0], 52, 54) == 1) {
            // Exactly one joker can serve as a single kicker; two jokers are not counted as spare.
            spareSingles++;
        }

        // Cards of rank 12
        switch (countSetBitsInRange(groups[1], 48, 52)) {

            // One rank-12 card is a spare single and two a spare pair; three form a triple that
            // takes a pair if one is spare, else a single; four add nothing here.
            case 1: {
                spareSingles++;
                break;
            }
            case 2: {
                sparePairs++;
                break;
            }
            case 3: {
                if (sparePairs > 0) {
                    sparePairs--;
                    needed--;
                } else if (spareSingles > 0) {
                    spareSingles--;
                    needed--;
                }
                break;
            }
            default: {
                break;
            }
        }

        // Triple runs take kickers
        for (int i = 0; i < meldTally[6]; i++) {

            // A triple run needs one kicker per rank: toFree is its number of triples, e.g. 9
            // cards give 3. It takes that many pairs if enough are spare, else that many singles,
            // else none and needed stays. groups[6 + i] works because triple runs were stored in
            // consecutive slots from 6.
            int toFree = countSetBitsInRange(groups[i + 6], 0, 48) / 3;
            if (sparePairs >= toFree) {
                sparePairs -= toFree;
                needed--;
            } else if (spareSingles >= toFree) {
                spareSingles -= toFree;
                needed--;
            }
        }

        // Triples take a kicker
        for (int i = 0; i < meldTally[3]; i++) {
            // Each plain triple takes one spare pair first, else one spare single. Example: one
            // triple, one pair, two singles give meldCount 4; the pair goes to the triple and
            // needed becomes 3.
            if (sparePairs > 0) {

                // Free triple
                sparePairs--;
                needed--;
            } else if (spareSingles > 0) {

                // Free triple
                spareSingles--;
                needed--;
            }
        }
    }











    // Chooses a pick: leads when opponent is -1, otherwise answers the given pattern
    public final void play(int pattern, int opponent) {

        // Leading
        if (opponent == -1) {

            // Lay out
            boolean layOut = false;
            // pattern is not read when leading. A single meld is the whole hand, so it goes out at
            // once.
            if (meldCount == 1) {
                layOut = true;
                picked = hand;
            } else if (needed == 1 && meldCount != 1) {
                // needed 1 with several melds means kickers fold everything into one play: a
                // triple with one other card, or with two cards that are one pair or two rank-12
                // cards, is played whole. && binds tighter than ||, so the pair test only applies
                // to the two-card case.
                if (meldTally[3] == 1 && (handSize - 3 == 1 || handSize - 3 == 2
                        && (meldTally[4] == 1 || countSetBitsInRange(groups[1], 48, 52) == 2))) {
                    layOut = true;
                } else if (countSetBitsInRange(groups[1], 48, 52) == 3
                        && (handSize - 3 == 1 || handSize - 3 == 2 && meldTally[4] == 1)) {
                    // Three rank-12 cards act as the triple here, with one extra card or with a
                    // pair.
                    layOut = true;
                } else {
                    findRun:
                    for (int i = 6; i < 9; i++) {

                        // x is the number of triples in the first non-empty triple run slot; empty
                        // slots are skipped.
                        int x = countSetBitsInRange(groups[i], 0, 48) / 3;
                        if (x == 0) {
                            continue;
                        }

                        // The hand goes out if the other cards number x, one single per triple, or
                        // 2x with x pairs counting a rank-12 pair. Example: a run of ranks 4 and 5
                        // (6 cards) in an 8-card hand gives 8 - 6 = 2 = x, so layOut is true.
                        layOut = handSize - (x * 3) == x ? true
                                : handSize - (x * 3) == x << 1
                                && meldTally[4] + (countSetBitsInRange(groups[1], 48, 52) == 2 ? 1 : 0) == x ? true : false;
                        break findRun;
                    }
                }
            }

            // The whole hand goes in one play
            if (layOut) {
                // Sets picked again for the branches above that only set layOut.
                picked = hand;
                return;
            }

            // Two melds left and both jokers: play the jokers
            if (meldCount == 2 || needed == 2) {

                // The shift leaves only the joker bits; 3 means both are held.
                if ((groups[0] >> 52 & 3) == 3) {

                    picked = groups[0];
                    return;
                }
            }

            // Count the groups nobody can answer
            int todo = 0;
            // Counts the groups holding a meld that no opponent can top, per canDiscard; picked
            // ends as the last one found, which is the one with the highest group index.
            for (int b = 0; b < 16; b++) {

                if (b >= 2 && b <= 5 && meldTally[b] > 1) {

                    // Check an eligible meld of that group
                    long left = groups[b];
                    // With several melds in a basic group the search starts from its highest rank
                    // and steps down, dropping each meld that fails canDiscard; findMeldOf returns
                    // -1 when none is left, which the > 0 test catches.
                    long meld = findMeldOf(b, left, 0, 12, 1);

                    while (meld > 0 && !canDiscard(b, meld)) {
                        left -= meld;
                        meld = findMeldOf(b, left, 0, 12, 1);
                    }

                    // Dump if successful
                    if (meld > 0) {

                        // Dump
                        picked = meld;
                        todo++;
                    }
                } else if (groups[b] != 0 && canDiscard(b, groups[b])) {

                    // Dump
                    picked = groups[b];
                    todo++;
                }
            }

            // Keep the last such meld when at most one other meld remains
            if (todo + 1 >= meldCount) {
                // Lead that meld when the uncontested groups plus one cover all melds, e.g.
                // meldCount 2 with one uncontested group leaves one other meld. An empty hand with
                // meldCount 0 also returns here.
                return;
            }
            // Otherwise the tentative pick from the loop above is dropped.
            picked = 0;


            // With three melds left: two jokers use the default lead, and a quad decides whether
            // the rest fits in one or two plays.
            if (meldCount == 3) {

                // Both jokers
                if ((groups[0] >> 52 & 3) == 3) {

                    pickBest();
                    return;
                } else if (meldTally[2] == 1) {

                    boolean dumpPairs = false;
                    // Counts the cards outside the quad's four: two more cards, four forming two
                    // pairs, or four holding a rank-12 meld and one pair.
                    if (handSize - 4 == 2) {
                        dumpPairs = true;
                    } else if (handSize - 4 == 4 && meldTally[4] == 2) {
                        dumpPairs = true;
                    } else if (handSize - 4 == 4 && meldTally[1] == 1 && meldTally[4] == 1) {
                        dumpPairs = true;
                    }

                    // The quad can go out with its kickers
                    if (dumpPairs) {

                        // If no opponent tops the quad, pickBest chooses a lead; otherwise the
                        // whole hand is played at once.
                        if (canDiscard(2, groups[2])) {

                            pickBest();
                        } else {

                            // Play everything
                            picked = hand;
                        }

                        return;
                    }
                }
            }

            // When I don't lead, check the seat that is neither me nor the leader
            if (seat != table.leader) {

                // When this seat does not lead, exactly one of the next two seats is the leader,
                // so partner becomes the other non-leader.
                int partner = 0;

                findPartner:
                {
                    for (int travel = 1; travel < 3; travel++) {

                        // It's not me and not the leader
                        if (((seat + travel) % 3) != table.leader) {
                            partner = (seat + travel) % 3;
                            break findPartner;
                        }
                    }
                }

                // That seat has one meld left
                if (table.seats[partner].meldCount == 1
                        && (((seat + 1) % 3) != table.leader
                        || table.seats[table.leader].meldCount > 1)) {

                    // Key variables
                    int melds = -1;

                    // First non-empty basic group of that seat
                    findFirstGroup:
                    for (int i = 0; i < 16; i++) {

                        // Finds that seat's first non-empty group in index order; > 0 is enough
                        // because masks only use bits 0 to 53 and never turn negative.
                        if (table.seats[partner].groups[i] > 0) {
                            melds = i;
                            break findFirstGroup;
                        }
                    }


                    // Lowest rank in that group
                    int index = 0;

                    // Lowest rank 0 to 11 in that group; groups 0 and 1 have no cards there, so
                    // index stays 0, and cases 0 and 1 do not read it.
                    findIndex:
                    for (int j = 0; j < 12; j++) {

                        if ((table.seats[partner].groups[melds] >> (j << 2) & 0xf) > 0) {
                            index = j;
                            break findIndex;
                        }
                    }


                    long lowCards;
                    switch (melds) {

                        case 0: {

                            // A single joker: lead the lowest single
                            if ((table.seats[partner].groups[0] >> 52 & 3) != 3) {

                                // When the partner holds one joker, lead the lowest rank from 0 to
                                // 12 that has any card.
                                if ((lowCards = findCount(hand, 1, 0, 13, true, 0)) != -1) {
                                    picked = lowCards;
                                    return;
                                }
                            }
                            break;
                        }

                        case 1: {

                            // Number of rank-12 cards
                            int twoCount = countSetBitsInRange(table.seats[partner].groups[1], 48, 52);
                            // One, two or three rank-12 cards fall through to case 3's search: the
                            // lowest rank below 12 holding at least that many cards.
                            switch (twoCount) {

                                // Singles
                                case 1: {}

                                // Pairs
                                case 2: {}

                                // Triples
                                case 3: {

                                    if ((lowCards = findCount(hand, twoCount, 0, 12, true, 0)) != -1) {
                                        picked = lowCards;
                                        return;
                                    }
                                }
                                default:
                                    break;
                            }
                            break;
                        }

                        // With no triple below the partner's rank this falls through to case 4 and
                        // tries a pair below it.
                        case 3: {

                            // Lower triples
                            if ((lowCards = findCount(hand, 3, 0, index, true, 0)) != -1) {
                                picked = lowCards;
                                return;
                            }
                        }

                        case 4: {

                            // Lower pairs
                            if ((lowCards = findCount(hand, 2, 0, index, true, 0)) != -1) {
                                picked = lowCards;
                                return;
                            }
                            break;
                        }

                        case 5: {

                            // Lower singles
                            if ((lowCards = findCount(hand, 1, 0, index, true, 0)) != -1) {
                                picked = lowCards;
                                return;
                            }
                            break;
                        }

                        // Quads and run groups leave the choice to the steps below.
                        default:;
                    }
                }
            }


            long vsa;

            // Another seat with one meld left
            int opp = -1;

            // First of the two following seats, in play order, that has a single meld left.
            findOpponent:
            for (int j = 1; j < 3; j++) {

                if (table.seats[(seat + j) % 3].meldCount == 1) {
                    opp = (seat + j) % 3;
                    break findOpponent;
                }
            }

            // Found one!
            if (opp != -1) {

                // Only if that seat or I lead
                if (table.leader == opp || seat == table.leader) {

                    // Limit slot of that seat's first group
                    int melds = 0;
                    int limit = 0;

                    findFirstGroup:
                    for (int i = 0; i < 16; i++) {

                        if (table.seats[opp].groups[i] > 0) {
                            // limitSlotOf maps that seat's first group to a limit slot, and limit
                            // is that seat's highest rank for the slot, e.g. a lone pair of rank 9
                            // gives slot 4 and limit 9; limits are only updated by commit.
                            melds = limitSlotOf(i, table.seats[opp].groups[i]);
                            limit = table.seats[opp].limits[melds];
                            break findFirstGroup;
                        }
                    }

                    // Pairs or singles
                    if (melds == 4 || melds == 6) {

                        // One card left: lead above its limit
                        if (table.seats[opp].handSize == 1) {

                            // One card left: play a group, else a single from rank limit upward or
                            // any pair, else takeAny; if all fail, the later steps run.
                            if (takeGroup()) {
                                return;
                            } else if ((vsa = findMeldPair(limit, 0, true, true)) != -1) {
                                picked = vsa;
                                return;
                            } else if (takeAny()) {
                                return;
                            }
                        }

                        // Two cards left
                        if (table.seats[opp].handSize == 2) {

                            // Two cards left: singles start at rank 0 but pairs only at rank
                            // limit, then the lowest rank below limit holding any card, then
                            // takeAny.
                            if (takeGroup()) {
                                return;
                            } else if ((vsa = findMeldPair(0, limit, true, true)) != -1) {
                                picked = vsa;
                                return;
                            } else if ((vsa = findCount(hand, 1, 0, limit, true, 0)) != -1) {
                                picked = vsa;
                                return;
                            } else if (takeAny()) {
                                return;
                            }
                        }
                    }
                }
            }

            // Not leading: lead what the leader can't pair with
            if (seat != table.leader) {
                if (takeGroup()) {
                    return;
                }

                vsa = 0;
                // Pairs are considered only when the leader holds no pairs, and a single replaces
                // them when the leader holds no singles; a -1 from findMeldPair fails the > 0
                // test.
                if (table.seats[table.leader].groups[4] == 0) {
                    vsa = findMeldPair(0, 0, false, true);
                }
                long single;
                if (table.seats[table.leader].groups[5] == 0 && (single = findMeldPair(0, 0, true, false)) != -1) {
                    vsa = single;
                }
                if (vsa > 0) {
                    picked = vsa;
                    return;
                }
            }

            // Two melds left
            if (meldCount == 2) {

                // Two melds: a group first, then jokers, rank-12 cards, and then the highest quad,
                // pair or single, as highest 1 scans from the top.
                if (takeGroup()) {
                    return;
                }

                if (groups[0] != 0) {
                    picked = groups[0];
                    return;
                }

                if (groups[1] != 0) {
                    picked = groups[1];
                    return;
                }

                if (groups[2] != 0 && (vsa = findMeldOf(2, groups[2], 0, 12, 1)) != -1) {
                    picked = vsa;
                    return;
                }

                if (groups[4] != 0 && (vsa = findMeldOf(4, groups[4], 0, 12, 1)) != -1) {
                    picked = vsa;
                    return;
                }

                if (groups[5] != 0 && (vsa = findMeldOf(5, groups[5], 0, 12, 1)) != -1) {
                    picked = vsa;
                    return;
                }
            }

            // Three melds left
            if (meldCount == 3) {

                // Three melds with no jokers and no rank-12 cards: lead the kind held twice at its
                // lowest rank.
                if (groups[0] == 0 && groups[1] == 0) {

                    if (meldTally[4] == 1 && meldTally[5] == 2) {

                        // findMeldOf with highest 0 returns the lowest rank holding exactly one
                        // card.
                        picked = findMeldOf(5, groups[5], 0, 12, 0);
                        return;
                    } else if (meldTally[4] == 2 && meldTally[5] == 1) {

                        picked = findMeldOf(4, groups[4], 0, 12, 0);
                        return;
                    }
                } else {

                    // Joker and rank-12 counts decide the lead when one of those groups is a meld.
                    int twoCount = countSetBitsInRange(groups[1], 48, 52);
                    int jokerCount = countSetBitsInRange(groups[0], 52, 54);

                    if (meldTally[4] == 1 && meldTally[5] == 1) {

                        if (twoCount >= 2) {
                            picked = findMeldOf(4, groups[4], 0, 12, 0);
                            return;
                        }
                        picked = findMeldOf(5, groups[5], 0, 12, 0);
                        return;
                    } else if (meldTally[4] == 1 && twoCount > 0 && jokerCount > 0) {
                        // One pair plus rank-12 cards plus jokers: lead all rank-12 cards.
                        picked = groups[1];
                        return;
                    }
                }
            }

            // The leader plays right after me
            if ((seat + 1) % 3 == table.leader) {

                // The leader plays right after this seat: a group first, then a pair if the leader
                // lacks singles or lacks pairs.
                if (takeGroup()) {
                    return;
                } else if (table.seats[table.leader].groups[5] == 0) {
                    // Both branches above and below lead my lowest exact pair.
                    if ((vsa = findMeldOf(4, groups[4], 0, 12, 0)) != -1) {
                        picked = vsa;
                        return;
                    }
                } else if (table.seats[table.leader].groups[4] == 0) {
                    if ((vsa = findMeldOf(4, groups[4], 0, 12, 0)) != -1) {
                        picked = vsa;
                        return;
                    }
                } else if ((vsa = findMeldPair(lastIndexAtLeast(table.seats[table.leader].groups[5], 1)
                        , lastIndexAtLeast(table.seats[table.leader].groups[4], 2), true, true)) != -1) {
                    // Singles start at the leader's top single rank and pairs at its top pair
                    // rank; lastIndexAtLeast gives -1 for an empty group, which findMeldPair
                    // clamps to 0.
                    picked = vsa;
                    return;
                }
            }


            // Default blind pick
            pickBest();
            return;
        }


        // Win with the last meld if it beats the play
        if (meldCount == 1) {

            // With one meld left, the whole hand goes if it tops the play. Patterns carry the kind
            // in bits 0 to 3, the rank in 4 to 7 and the length in 8 to 11; classifyPattern
            // encodes my hand the same way.
            int winWith = 0;
            int mine = table.classifyPattern(hand);
            switch (pattern & 0xf) {

                // Kinds 0, 4, 5, 9 to 12 and 14 are never answered in this check.
                case 0: {
                    break;
                }
                case 1: {}
                case 2: {}
                case 3: {

                    // Kinds 1 to 3: same kind with a higher rank, or my hand classifies as kind 13
                    // or 14.
                    if ((mine & 0xf) == (pattern & 0xf)) {
                        if ((mine >> 4 & 0xf) > (pattern >> 4 & 0xf)) {
                            winWith = 1;
                            picked = hand;
                            break;
                        } else {
                            break;
                        }
                    } else if ((mine & 0xf) == 13 || (mine & 0xf) == 14) {
                        winWith = 1;
                        picked = hand;
                        break;
                    } else {
                        break;
                    }
                }
                case 4: {
                    break;
                }
                case 5: {
                    break;
                }
                case 6: {}
                case 7: {}
                case 8: {

                    // Kinds 6 to 8 also need the same length, read from bits 8 to 11 of both
                    // codes.
                    if ((mine & 0xf) == (pattern & 0xf)) {
                        if ((mine >> 4 & 0xf) > (pattern >> 4 & 0xf)) {
                            if ((pattern >> 8 & 0xf) == (mine >> 8 & 0xf)) {
                                winWith = 1;
                                picked = hand;
                                break;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else if ((mine & 0xf) == 13 || (mine & 0xf) == 14) {
                        winWith = 1;
                        picked = hand;
                        break;
                    } else {
                        break;
                    }
                }
                case 13: {

                    // Kind 13 is only answered by a higher kind 13 or by kind 14.
                    if ((mine & 0xf) == (pattern & 0xf)) {
                        if ((mine >> 4 & 0xf) > (pattern >> 4 & 0xf)) {
                            winWith = 1;
                            picked = hand;
                            break;
                        } else {
                            break;
                        }
                    } else if ((mine & 0xf) == 14) {
                        winWith = 1;
                        picked = hand;
                        break;
                    } else {
                        break;
                    }
                }
                case 14: {
                    break;
                }
            }

            if (winWith == 1) {
                return;
            }
        }

        // Two melds left and both jokers: play the jokers
        if (meldCount == 2 || needed == 2) {

            // Same rule as when leading: with two melds left, both jokers go first.
            if ((groups[0] >> 52 & 3) == 3) {

                picked = groups[0];
                return;
            }
        }

        long vsa;

        // Go win in two with a quad
        if (meldCount == 2 || needed == 2) {
            // Four rank-12 cards are played against anything except kind 14.
            if (countSetBitsInRange(groups[1], 48, 52) == 4) {
                if ((pattern & 0xf) != 14) {
                    picked = groups[1];
                    return;
                }
            } else if (groups[2] > 0 && (pattern & 0xf) != 14
                    && (vsa = findMeldOf(2, groups[2], 0, 12, 1)) != -1 && lastIndexAtLeast(vsa, 1) + 1 > (pattern >> 4 & 0xf)) {
                // A quad from ranks 0 to 11 goes if its rank plus one exceeds the played rank,
                // e.g. played rank 5 allows a quad at rank 5 or higher.
                picked = vsa;
                return;
            }
        }

        // Answer only when the leader is involved, the pattern is simple or few melds remain
        if ((seat == table.leader || opponent == table.leader) || ((pattern & 0xf) <= 2) || meldCount <= 2) {

            if ((seat + 1) % 3 != table.leader && seat != table.leader) {

                int nextPattern;
                if (table.seats[(seat + 1) % 3].meldCount == 1
                        && ((nextPattern = table.classifyPattern(table.handMasks[(seat + 1) % 3])) & 0xf) == (pattern & 0xf)) {
                    int nextRank = nextPattern >> 4 & 0xf;
                    int playedRank = pattern >> 4 & 0xf;
                }
            } else if (table.seats[(seat + 1) % 3].meldCount <= 5) {

                // The next seat could beat this single or pair: beat its last meld first
                switch (pattern & 0xf) {

                    case 2: {}
                    case 1: {
                        int winWith = 0;
                        winLoop:
                        {
                            int oppWith = table.classifyPattern(table.handMasks[(seat + 1) % 3]);
                            if ((oppWith & 0xf) == (pattern & 0xf)) {
                                if ((oppWith >> 4 & 0xf) > (pattern >> 4 & 0xf)) {
                                    if ((pattern & 0xf) == 1) {
                                        // findBeating scans my whole hand from that rank up to 12,
                                        // adding a lone joker for singles.
                                        if ((vsa = findBeating(hand, oppWith >> 4 & 0xf, 1, 0)) != -1) {
                                            picked = vsa;
                                            winWith = 1;
                                            break winLoop;
                                        } else if (tryBomb(7)) {
                                            winWith = 1;
                                            break winLoop;
                                        }
                                    }

                                    if ((pattern & 0xf) == 2) {
                                        if ((vsa = findBeating(hand, oppWith >> 4 & 0xf, 2, 0)) != -1) {
                                            picked = vsa;
                                            winWith = 1;
                                            break winLoop;
                                        } else if (tryBomb(7)) {
                                            winWith = 1;
                                            break winLoop;
                                        }
                                    }
                                }
                            }
                        }
                        if (winWith == 1) {
                            return;
                        }
                    }
                }
            }

            // Rank and length of the play
            int mostPlayedRank = pattern >> 4 & 0xf;
            // count is the length field, used by the run cases below.
            int count = pattern >> 8 & 0xf;

            // Offset of the first seat after me that doesn't lead
            int x = -1;
            findPartner:
            for (int i = 1; i < 3; i++) {
                if ((seat + i) % 3 != table.leader) {
                    x = (seat + i) % 3;
                    break findPartner;
                }
            }

            switch (pattern & 0xf) {

                case 0: {
                    break;
                }

                case 1: {

                    long alt;
                    // Candidates are singles, rank-12 cards and jokers; findBits scans ranks from
                    // the played rank to 12 and returns one card, and findBeating adds a lone
                    // joker when none is found.
                    vsa = findBeating(groups[5] + groups[1] + groups[0], mostPlayedRank, 1, 0);

                    if (opponent == table.leader) {
                        if (seat == (opponent + 1) % 3) {
                            if (tryKeep(vsa, mostPlayedRank, opponent, 1)) {
                                return;
                            }
                        } else if (seat == (opponent + 2) % 3) {

                            // Two seats after the leader: the lowest single from rank max(played,
                            // 7), then my highest single at or above the played rank, then vsa,
                            // which may be a rank-12 card or a joker. Example: played rank 3
                            // starts the first search at 7.
                            if ((alt = findBits(groups[5], mostPlayedRank > 7 ? mostPlayedRank : 7, 12, 1, 0)) != -1) {

                                picked = alt;
                                return;
                            } else if ((alt = findBits(groups[5], mostPlayedRank, 12, 1, 1)) != -1) {

                                picked = alt;
                                return;
                            } else if (vsa != -1) {

                                picked = vsa;
                                return;
                            }
                        }
                    }

                    // The seat after the leader played.
                    if (opponent == (table.leader + 1) % 3) {
                        if (seat == table.leader) {
                            if (tryKeep(vsa, mostPlayedRank, opponent, 1)) {
                                return;
                            }
                        } else if (seat == (table.leader + 2) % 3) {

                            if (tryGoOut(vsa, opponent, x)) {
                                return;
                            }

                            // Highest single of the leader
                            int landlordTop = topRank(6, table.seats[table.leader].groups[5]);
                            // topRank slot 6 on the leader's singles gives its highest single
                            // rank, -1 if it has none; if that is at or above the played rank,
                            // play my lowest single from that rank, or, when the play is below
                            // rank 8, from rank 7.
                            if (landlordTop >= mostPlayedRank) {

                                if ((alt = findBits(groups[5], landlordTop, 12, 1, 0)) != -1) {

                                    picked = alt;
                                    return;
                                } else if (mostPlayedRank < 8) {

                                    // Here mostPlayedRank is below 8, so this start is always 7.
                                    if ((alt = findBits(groups[5], mostPlayedRank > 7 ? mostPlayedRank : 7, 12, 1, 1)) != -1) {

                                        picked = alt;
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    if (opponent == (table.leader + 2) % 3) {

                        if (seat == table.leader) {

                            if (tryKeep(vsa, mostPlayedRank, opponent, 1)) {
                                return;
                            }
                        } else if (seat == (table.leader + 1) % 3) {

                            if (tryGoOut(vsa, opponent, x)) {
                                return;
                            }
                        }
                    }
                    break;
                }

                case 2: {

                    long alt;
                    // Pairs include those inside pair runs, so an answer may split a run, and
                    // rank-12 cards join the search; findBits with bits 2 returns two cards from
                    // the first rank holding at least two.
                    long pairs = groups[4] + groups[9] + groups[10] + groups[11];
                    vsa = findBeating(pairs + groups[1], mostPlayedRank, 2, 0);

                    if (opponent == table.leader) {
                        if (seat == (opponent + 1) % 3) {
                            if (tryKeep(vsa, mostPlayedRank, opponent, 2)) {
                                return;
                            }
                        } else if (seat == (opponent + 2) % 3) {

                            if ((alt = findBits(pairs, mostPlayedRank > 7 ? mostPlayedRank : 7, 12, 2, 0)) != -1) {

                                picked = alt;
                                return;
                            } else if ((alt = findBits(pairs, mostPlayedRank, 12, 2, 1)) != -1) {

                                picked = alt;
                                return;
                            } else if (vsa != -1) {

                                picked = vsa;
                                return;
                            }
                        }
                    }

                    if (opponent == (table.leader + 1) % 3) {
                        if (seat == table.leader) {
                            if (tryKeep(vsa, mostPlayedRank, opponent, 2)) {
                                return;
                            }
                        } else if (seat == (table.leader + 2) % 3) {

                            if (tryGoOut(vsa, opponent, x)) {
                                return;
                            }

                            // Highest pair of the leader
                            int landlordTop = topRank(4, table.seats[table.leader].groups[4]
                                    + table.seats[table.leader].groups[9]
                                    + table.seats[table.leader].groups[10]
                                    + table.seats[table.leader].groups[11]);

                            // topRank slot 4 gives the leader's highest rank holding two cards,
                            // pair runs included; the same two-step search as for singles follows.
                            if (landlordTop >= mostPlayedRank) {

                                if ((alt = findBits(pairs, landlordTop, 12, 2, 0)) != -1) {

                                    picked = alt;
                                    return;
                                } else if (mostPlayedRank < 8) {

                                    if ((alt = findBits(pairs, mostPlayedRank > 7 ? mostPlayedRank : 7, 12, 2, 1)) != -1) {

                                        picked = alt;
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    if (opponent == (table.leader + 2) % 3) {

                        if (seat == table.leader) {

                            if (tryKeep(vsa, mostPlayedRank, opponent, 2)) {
                                return;
                            }
                        } else if (seat == (table.leader + 1) % 3) {

                            if (tryGoOut(vsa, opponent, x)) {
                                return;
                            }
                        }
                    }
                    break;
                }

                case 3: {

                    // Triple
                    if ((vsa = findCount(groups[3], 3, mostPlayedRank, 12, false, 0)) == -1) {
                        // Triple at or above the played rank: plain triples first (exactly three
                        // cards), then a rank taken from a triple run.
                        vsa = findCount(groups[6] + groups[7] + groups[8], 3, mostPlayedRank, 12, false, 0);
                    }
                    if (tryTakeOrDraw(vsa, opponent, x, 7, pattern)) {
                        return;
                    }
                    break;
                }

                case 4: {

                    long triple;

                    // Triple with a single
                    if ((triple = findCount(groups[3], 3, mostPlayedRank, 12, false, 0)) == -1) {
                        triple = findCount(groups[6] + groups[7] + groups[8], 3, mostPlayedRank, 12, false, 0);
                    }
                    // Kicker: all cards of the lowest non-empty single rank, skipping the triple's
                    // rank; if triple is -1 nothing is skipped, but vsa becomes -1 anyway.
                    long kickers = findNibbles(groups[5], 0, 12, 0, 1, triple);
                    vsa = triple != -1 && kickers != -1 ? triple + kickers : -1;
                    if (tryTakeOrDraw(vsa, opponent, x, 7, pattern)) {
                        return;
                    }
                    break;
                }

                case 5: {

                    long triple;

                    // Triple with a pair
                    if ((triple = findCount(groups[3], 3, mostPlayedRank, 12, false, 0)) == -1) {
                        triple = findCount(groups[6] + groups[7] + groups[8], 3, mostPlayedRank, 12, false, 0);
                    }
                    // Pair kicker: findNibbles returns both cards of the lowest pair rank other
                    // than the triple's.
                    long kickers = findNibbles(groups[4], 0, 12, 0, 1, triple);
                    vsa = triple != -1 && kickers != -1 ? triple + kickers : -1;
                    if (tryTakeOrDraw(vsa, opponent, x, 7, pattern)) {
                        return;
                    }
                    break;
                }

                case 6: {

                    // Straight
                    vsa = findSequence(groups[12] + groups[13] + groups[14] + groups[15], 1, count, mostPlayedRank, 12, 0);
                    // findSequence tries starts from the played rank up to 12 - count for a run of
                    // count ranks, taking cards only from my straights.
                    if (tryTakeOrDraw(vsa, opponent, x, 7, pattern)) {
                        return;
                    }
                    break;
                }

                case 7: {

                    // Pair run
                    vsa = findSequence(groups[9] + groups[10] + groups[11], 2, count, mostPlayedRank, 12, 0);
                    if (tryTakeOrDraw(vsa, opponent, x, 7, pattern)) {
                        return;
                    }
                    break;
                }

                case 8: {

                    // Triple run
                    vsa = findSequence(groups[6] + groups[7] + groups[8], 3, count, mostPlayedRank, 12, 0);
                    if (tryTakeOrDraw(vsa, opponent, x, 7, pattern)) {
                        return;
                    }

                    break;
                }

                case 9: {

                    // Triple run with singles
                    long triple = findSequence(groups[6] + groups[7] + groups[8], 3, count, mostPlayedRank, 12, 0);
                    // count kickers, one single rank per triple of the run, skipping the run's own
                    // ranks.
                    long kickers = findNibbles(groups[5], 0, 12, 0, count, triple);
                    vsa = triple != -1 && kickers != -1 ? triple + kickers : -1;
                    if (tryTakeOrDraw(vsa, opponent, x, 7, pattern)) {
                        return;
                    }
                    break;
                }

                case 10: {

                    // Triple run with pairs
                    long triple = findSequence(groups[6] + groups[7] + groups[8], 3, count, mostPlayedRank, 12, 0);
                    long kickers = findNibbles(groups[4], 0, 12, 0, count, triple);
                    vsa = triple != -1 && kickers != -1 ? triple + kickers : -1;
                    if (tryTakeOrDraw(vsa, opponent, x, 7, pattern)) {
                        return;
                    }
                    break;
                }

                case 11: {}
                case 12: {

                    // Kinds 11 and 12 are only answered with a bomb, since tryTake gets no meld.
                    if (tryTake(-1, opponent, x, 7)) {
                        return;
                    }
                    break;
                }

                // A quad with exactly four cards at or above the played rank, rank 12 included;
                // bombKinds 4 limits the fallback to both jokers.
                case 13: {

                    // Quad
                    if (tryTake(findCount(groups[2] + groups[1], 4, mostPlayedRank, 13, false, 0), opponent, x, 4)) {
                        return;
                    }
                    break;
                }

                case 14: {
                    // Kind 14 is never answered, so the code passes.
                    break;
                }
            }
        }

        // Pass
        picked = 0;
    }


    // Default lead
    private void pickBest() {

        long vsa;
        // A group first, then a low single or pair by rank tier, then takeAny; if all fail picked
        // is left unchanged.
        if (takeGroup()) {

        } else if ((vsa = findMeldPair(0, 0, true, true)) != -1) {
            picked = vsa;
            return;
        } else if (takeAny()) {

        }
    }

    // Blindly pick
    private boolean takeAny() {

        // Order: all rank-12 cards, one joker, the lowest quad, then both jokers.
        if (groups[1] != 0) {
            picked = groups[1];
            return true;
        } else if (groups[0] > 0 && ((groups[0] >> 52) & 3) != 3) {
            picked = groups[0];
            return true;
        } else if (groups[2] > 0) {
            // findNibbles with count 1 returns all four cards of the lowest quad rank.
            picked = findNibbles(groups[2], 0, 12, 0, 1, -1);
            return true;
        } else if (groups[0] > 0) {
            picked = groups[0];
            return true;
        } else {
            return false;
        }
    }


    // Take a run, or a triple with its kickers
    private boolean takeGroup() {

        // Take any straight
        for (int g = 12; g < 16; g++) {

            // Slots fill from the lowest index, so the first non-empty one is the run decompose
            // found first, the longest of its kind.
            if (groups[g] > 0) {
                picked = groups[g];
                return true;
            }
        }

        // Take any pair run
        for (int g = 9; g < 12; g++) {

            if (groups[g] > 0) {
                picked = groups[g];
                return true;
            }
        }

        // Take any triple run with kickers
        for (int g = 6; g < 9; g++) {

            if (groups[g] > 0) {
                picked = groups[g];

                long vsa;
                // A triple run takes one kicker rank per triple, skipping its own ranks; it is
                // played even when no kickers are found.
                if ((vsa = findKickers(countSetBits(groups[g]) / 3, groups[g])) != -1) {
                    picked += vsa;
                }
                return true;
            }
        }

        // Take any triple with a kicker
        if (groups[3] != 0) {

            // Lowest triple plus one kicker rank, which excludes the triple's rank, so the OR
            // joins disjoint bits.
            picked = findNibbles(groups[3], 0, 12, 0, 1, -1);
            long vsa = findKickers(1, picked);

            if (vsa != -1) {
                picked |= vsa;
            }
            // A triple is led even without a kicker.
            return true;
        }
        return false;
    }




    // Kickers for a triple or triple run, skipping the ranks in exclude
    private long findKickers(int count, long exclude) {

        long find = -1;

        // Tiers widen step by step, alternating singles and pairs: singles below 7, pairs below 5,
        // singles below 10, pairs below 8, then all ranks of each; each call needs count distinct
        // ranks. Example: count 2 with singles at 3 and 9 fails the first tier, and the third
        // returns both if no pairs lie below 5.
        if ((find = findNibbles(groups[5], 0, 7, 0, count, exclude)) != -1) {
            return find;
        } else if ((find = findNibbles(groups[4], 0, 5, 0, count, exclude)) != -1) {
            return find;
        } else if ((find = findNibbles(groups[5], 0, 10, 0, count, exclude)) != -1) {
            return find;
        } else if ((find = findNibbles(groups[4], 0, 8, 0, count, exclude)) != -1) {
            return find;
        } else if ((find = findNibbles(groups[5], 0, 12, 0, count, exclude)) != -1) {
            return find;
        } else if ((find = findNibbles(groups[4], 0, 12, 0, count, exclude)) != -1) {
            return find;
        }

        return -1;
    }

    // A low single or pair, starting at the given ranks
    private long findMeldPair(int low5, int low4, boolean canSplit5, boolean canSplit4) {

        // Same alternating tiers for one meld: singles from low5 below 7, pairs from low4 below 5,
        // then 7 to 10 and 5 to 7, then 11 and 8 to 11; negative starts clamp to 0 and a start
        // past a tier's end skips it.
        long find = -1;
        if (canSplit5 && (find = findNibbles(groups[5], low5 < 0 ? 0 : low5, 7, 0, 1, -1)) != -1) {
            return find;
        } else if (canSplit4 && (find = findNibbles(groups[4], low4 < 0 ? 0 : low4, 5, 0, 1, -1)) != -1) {
            return find;
        } else if (canSplit5 && (find = findNibbles(groups[5], 7 > low5 ? 7 : low5, 11, 0, 1, -1)) != -1) {
            return find;
        } else if (canSplit4 && (find = findNibbles(groups[4], 5 > low4 ? 5 : low4, 8, 0, 1, -1)) != -1) {
            return find;
        } else if (canSplit5 && (find = findNibbles(groups[5], 11 > low5 ? 11 : low5, 12, 0, 1, -1)) != -1) {
            return find;
        } else if (canSplit4 && (find = findNibbles(groups[4], 8 > low4 ? 8 : low4, 12, 0, 1, -1)) != -1) {
            return find;
        }

        return -1;
    }


    // One meld of a basic group (2=quads .. 5=singles)
    private long findMeldOf(int group, long mask, int start, int end, int highest) {

        // Only basic groups 2 to 5 are searched; others return -1.
        long vsa = -1;
        if (group < 2 || group > 5) {
            return vsa;
        }

        // Card count is 6 - group: quads 4, triples 3, pairs 2, singles 1; findCount needs exactly
        // that many at one rank from 0 to 11, lowest rank first unless highest is 1.
        if ((vsa = findCount(mask, 6 - group, 0, 12, false, highest)) > 0) {

            return vsa;
        }
        return -1;
    }


    // Play the given meld, or a bonus when the opponent is close to going out
    private boolean tryTake(long vsa, int opponent, int x, int bombKinds) {

        if (seat != table.leader && opponent == x) {

            if (meldCount <= 2 && meldCount <= 2 && vsa != -1) {

                picked = vsa;
                return true;
            }
        } else if (table.seats[opponent].needed < 6) {

            if (vsa != -1) {

                picked = vsa;
                return true;
            } else if (tryBomb(bombKinds)) {
                return true;
            }
        }
        return false;
    }


    // Play the given meld; otherwise a bonus or a beating meld from the table
    private boolean tryTakeOrDraw(long vsa, int opponent, int x, int bombKinds, int pattern) {

        // Same partner rule as tryTake: answer only when that ends the hand soon.
        if (seat != table.leader && opponent == x) {

            if (meldCount <= 2 && vsa != -1) {

                picked = vsa;
                return true;
            }
        } else {

            // In every other case a meld from hand is played whatever opponent's needed is.
            if (vsa != -1) {

                picked = vsa;
                return true;
            }

            // When opponent's needed is under 6, try any bomb, then ask the table for a
            // combination of the played kind for this seat, passing the played rank plus 2 and,
            // for runs, the length.
            if (table.seats[opponent].needed < 6) {

                if (tryBomb(7)) {
                    return true;
                }

                long found = 0;
                byte mySeat = (byte) seat;
                switch (pattern & 0xf) {
                    case 3:
                        found = table.findTriple(mySeat, (pattern >> 4 & 0xf) + 2);
                        break;
                    case 4:
                        found = table.findTripleSingle(mySeat, (pattern >> 4 & 0xf) + 2);
                        break;
                    case 5:
                        found = table.findTriplePair(mySeat, (pattern >> 4 & 0xf) + 2);
                        break;
                    case 6:
                        found = table.findSinglesRun(mySeat, (pattern >> 4 & 0xf) + 2, pattern >> 8 & 0xf);
                        break;
                    case 7:
                        found = table.findPairsRun(mySeat, (pattern >> 4 & 0xf) + 2, pattern >> 8 & 0xf);
                        break;
                    case 8:
                        found = table.findTriplesRun(mySeat, (pattern >> 4 & 0xf) + 2, pattern >> 8 & 0xf);
                        break;
                    case 9:
                        found = table.findTriplesWithSingles(mySeat, (pattern >> 4 & 0xf) + 2, pattern >> 8 & 0xf);
                        break;
                    case 10:
                        found = table.findTriplesWithPairs(mySeat, (pattern >> 4 & 0xf) + 2, pattern >> 8 & 0xf);
                        break;
                    default:
                        break;
                }

                // -1 from the table means nothing was found; any other value, including 0, becomes
                // the pick.
                if (found != -1) {
                    picked = found;
                    return true;
                }
            }
        }
        return false;
    }




    // Try to keep with a specific rank
    private boolean tryKeep(long pick, int rank, int opponent, int count) {

        // Play the given meld
        if (pick != -1) {

            picked = pick;
            return true;
        }

        // needed of 6 or more returns false without trying a bomb.
        boolean took = false;

        // Only when the opponent is close to going out
        if (table.seats[opponent].needed >= 6) {

        } else if (tryBomb(7)) {

            took = true;
        } else {

            // Any cards of that count from the rank up
            long beat = findBits(hand, rank, 14, count, 0);

            // Beat the low joker with the high one
            if (rank == 14 && count == 1 && (groups[0] >> 53 & 1) > 0) {
                // findBits scans up to rank index 13, the joker nibble, so a joker can serve as a
                // single, bit 52 first when both are held; for rank 14 the scan is empty and the
                // high joker is chosen directly.
                beat = 1L << 53;
            }

            if (beat != -1) {

                took = true;
                picked = beat;
            }
        }

        if (took) {
            return true;
        }
        return false;
    }


    // First rank in a range holding the given number of cards, as single bits
    private static long findBits(long mask, int start, int end, int bits, int highest) {

        // From low to high
        if (highest == 0) {
            // Per rank, collects set bits from the lowest until bits are found; found resets per
            // rank, so the result lies within one rank. Example: rank 5 holding bits 21 and 23
            // with bits 2 returns both. Values of highest other than 0 and 1 return -1.
            for (int i = start; i < end; i++) {
                long found = 0;

                int o = 0;
                if ((mask >> (i << 2) & 0xf) > 0) {
                    for (int j = 0; j < 4; j++) {

                        if ((mask >> ((i << 2) + j) & 1) > 0) {
                            o++;
                            found |= 1L << ((i << 2) + j);

                            if (o == bits) {
                                return found;
                            }
                        }
                    }
                }
            }
        }

        // From high to low
        if (highest == 1) {
            // Same collection, scanning ranks from end - 1 down to start.
            for (int i = end - 1; i >= start; i--) {
                long found = 0;

                int o = 0;
                if ((mask >> (i << 2) & 0xf) > 0) {
                    for (int j = 0; j < 4; j++) {

                        if ((mask >> ((i << 2) + j) & 1) > 0) {
                            o++;
                            found |= 1L << ((i << 2) + j);

                            if (o == bits) {
                                return found;
                            }
                        }
                    }
                }
            }
        }

        // Nothing
        return -1;
    }



    // Cards that beat the given rank, jokers included for singles
    private long findBeating(long mask, int mostPlayedRank, int bits, int highest) {

        long found = -1;

        // Normal cases
        if ((found = findBits(mask, mostPlayedRank, 13, bits, 0)) != -1) {
            // Ranks from the played rank to 12, lowest first.
            return found;
        }

        // A single joker
        if (bits == 1 && (groups[0] >> 52 & 3) > 0 && (groups[0] >> 52 & 3) != 3) {

            // Exactly one joker held: below rank 14 that joker is returned; at 14 only the high
            // joker, bit 53, counts.
            if (mostPlayedRank < 14) {

                for (int i = 52; i < 54; i++) {
                    if ((groups[0] >> i & 1) > 0) {
                        found = 1l << i;
                        return found;
                    }
                }
            }

            // High joker over the low one
            if (mostPlayedRank == 14 && (groups[0] >> 53 & 1) != 0) {
                return 1L << 53;
            }
        }

        // Nothing...
        return -1;
    }


    // Play the meld when the opponent is the seat right after me and I have at most two melds
    private boolean tryGoOut(long vsa, int opponent, int x) {

        if (seat != table.leader && opponent == x) {

            if (meldCount <= 2 && vsa != -1) {

                picked = vsa;
                return true;
            }
        }
        return false;
    }






    // Play a quad, four cards of rank 12 or both jokers, as allowed by the mask bits
    private boolean tryBomb(int bombKinds) {

        long bomb = 0;

        // Quad
        if ((bombKinds & 1) == 1 && (bomb = findCount(groups[2], 4, 0, 12, false, 0)) != -1) {
            // bombKinds bit 0 allows the lowest quad of ranks 0 to 11, bit 1 four rank-12 cards,
            // bit 2 both jokers; 7 allows all, tried in that order.
            picked = bomb;
            return true;
        }

        // Four cards of rank 12
        if ((bombKinds >> 1 & 1) == 1
                && countSetBitsInRange(groups[1], 48, 52) == 4) {

            picked = groups[1];
            return true;
        }

        // Both jokers
        if ((bombKinds >> 2 & 1) == 1
                && (groups[0] >> 52 & 3) == 3) {

            picked = groups[0];
            return true;
        }
        return false;
    }

    // Check if I can discard without losing control
    private boolean canDiscard(int kind, long meld) {

        // Null check
        if (meld == 0) {
            return false;
        }

        // A whole basic group holding several melds is not one meld, so it is rejected.
        if (kind >= 2 && kind <= 5 && meldTally[kind] > 1 && meld == groups[kind]) {
            return false;
        }

        // Limit slot and highest rank of the meld
        int hold = limitSlotOf(kind, meld), u = topRank(hold, meld);

        // Handle two alternatives
        if (table.leader != seat) {
            // Not leading: the meld's top rank must reach the leader's limit for its slot;
            // leading: it must reach both other seats' limits. Ties count. Example: my pair of
            // rank 9 is slot 4 with u 9, and a leader's limits[4] of 7 gives true.
            return u >= table.seats[table.leader].limits[hold] ? true : false;
        } else {
            return u >= table.seats[(seat + 2) % 3].limits[hold] && u >= table.seats[(seat + 1) % 3].limits[hold] ? true : false;
        }
    }


    // Number of ranks a run spans
    private int spanOf(long mask) {

        // Example: ranks 3 to 8 give range 0x83 and span 8 - 3 + 1 = 6.
        int vSa = rangeOf(mask);
        return (vSa >> 4 & 0xf) - (vSa & 0xf) + 1;
    }

    // Unpack a hand mask into the basic groups 0-5
    private void unpack(long action) {

        // Clear
        clearArray(groups, 0, 0, 6);

        // Jokers to group 0
        groups[0] = action & 0x3L << 52;

        // Rank 12 to group 1
        groups[1] = action & 0xfL << 48;
        // Clears bits 48 to 53 so the count loop below sees only ranks 0 to 11.
        action &= ~(0x3fL << 48);

        // Quads to group 2, triples to 3, pairs to 4
        for (int c = 4; c > 1; c--) {

            long act = 0;
            // Exact counts, largest first; each match clears its rank so the next call finds the
            // next one. Ranks with 4, 3 or 2 cards go to groups 2, 3 and 4.
            while ((act = findCount(action, c, 0, 12, false, 0)) != -1) {

                groups[2 + (4 - c)] |= act;

                // Extract
                action = action & ~act;
            }
        }

        // Singles to group 5
        groups[5] = action;
    }





    // Returns the last rank index with at least the specified number of cards
    // Return -1 otherwise
    private static int lastIndexAtLeast(long hand, int cardCount) {

        if (hand == 0) {
            return -1;
        }
        // Scans ranks 12 down to 0; the joker bits 52 and 53 are never counted.
        for (int r = 13 - 1; r >= 0; r--) {
            if (countSetBitsInRange(hand, r << 2, (r << 2) + 4) >= cardCount) {
                return r;
            }
        }
        return -1;
    }


    // Highest rank of a meld for a limit slot
    private int topRank(int groupIndex, long meld) {

        if (meld == 0) {
            return -1;
        }

        // Slots 0 use four cards or both jokers (16), slots 1 and 2 three cards, 3 and 4 two
        // cards, 5 and 6 one card, where one joker gives 13 or 14; for a straight this is its top
        // rank.
        switch (groupIndex) {

            case 0: {

                // Both jokers
                if ((meld >> 52 & 3) == 3) {
                    return 12 + 4;
                }

                return lastIndexAtLeast(meld, 4);
            }
            case 1: {}
            case 2: {
                return lastIndexAtLeast(meld, 3);
            }
            case 3: {}
            case 4: {
                return lastIndexAtLeast(meld, 2);
            }
            case 5: {}
            case 6: {

                // Jokers
                if ((meld >> 52 & 3) > 0) {
                    return 12 + (int) (meld >> 52 & 3);
                }
                return lastIndexAtLeast(meld, 1);
            }
        }
        return -1;
    }


    // Limit slot for a group: 0=quads/jokers, 1=triple runs, 2=triples, 3=pair runs, 4=pairs, 5=straights, 6=singles
    private static int limitSlotOf(int groupType, long meld) {

        if (meld == 0) {
            return -1;
        }

        switch (groupType) {

            // Jokers
            case 0: {

                // Group 0 holds only joker bits, so meld >> 52 is 3 for both jokers (slot 0) and 1
                // or 2 for one joker (singles slot).
                return meld >> 52 == 3 ? 0 : 6;
            }
            // Rank 12, by count
            case 1: {
                // Rank-12 cards are slotted by count: 1 single, 2 pair, 3 triple, 4 quad.
                int count = countSetBitsInRange(meld, 48, 52);
                if (count == 1) {
                    return 6;
                } else if (count == 2) {
                    return 4;
                } else if (count == 3) {
                    return 2;
                } else if (count == 4) {
                    return 0;
                } else {
                    return 0;
                }
            }
            // Quads
            case 2: {
                return 0;
            }
            // Triples
            case 3: {
                return 2;
            }
            // Pairs
            case 4: {
                return 4;
            }
            // Singles
            case 5: {
                return 6;
            }
            // Triple runs
            case 6: {}
            case 7: {}
            case 8: {
                return 1;
            }
            // Pair runs
            case 9: {}
            case 10: {}
            case 11: {
                return 3;
            }
            // Straights
            case 12: {}
            case 13: {}
            case 14: {}
            case 15: {
                return 5;
            }
        }
        return -1;
    }



    // Lowest rank in the low nibble, highest rank in the next nibble
    private static int rangeOf(long mask) {
        // Only ranks 0 to 11 are searched; a mask with no cards there gives 0.
        int range = 0;

        // Search for the lowest rank
        for (int i = 0; i < 12 << 2; i += 4) {
            if ((mask >> i & 0xf) > 0) {
                range |= i >> 2;
                break;
            }
        }

        // Search for the highest rank
        for (int i = 44; i >= 0; i -= 4) {
            if ((mask >> i & 0xf) > 0) {
                range |= (i >> 2) << 4;
                break;
            }
        }

        return range;
    }


    // Checks the other seats' triples at this rank
    private boolean isFree(int rank) {

        // For each other seat, its triple group at this rank is compared with 14 shifted into the
        // same nibble; a larger value returns false.
        for (int i = 0; i < 3; i++) {

            if (i != seat) {
                if (14L << (rank << 2) < (table.seats[i].groups[3] & 0xfL << (rank << 2))) {
                    return false;
                }
            }
        }

        return true;
    }




    // Cards of a group at one rank or two neighbouring ranks
    private long maskOf(int codeType, int start) {

        // Bits 16 to 19 of codeType select the shape and the low 16 bits the group: 0 is one rank,
        // 1 the rank below plus this one, 2 this rank plus the one above.
        switch (codeType >> 16 & 0xf) {

            case 0: {
                return groups[codeType & 0xffff] & 0xfL << (start << 2);
            }

            case 1: {
                return groups[codeType & 0xffff] & 0xffL << ((start - 1) << 2);
            }

            case 2: {
                return groups[codeType & 0xffff] & 0xffL << (start << 2);
            }

            default:;
        }
        return -1;
    }







    // Clear the first right entries of an array
    private static void clearArray(long[] array, long start, int left, int right) {
        // Zeros indices 0 to right - 1; unpack passes 6 so run slots survive.
        for (int i = 0; i < right; i++) {
            array[i] = 0;
        }
    }

    // Fill an int array with a value
    static void fillArray(int[] array, int value) {

        // Sets every element to value.
        for (int i = 0; i < array.length; i++) {

            array[i] = value;
        }
    }


    // Cards of the first rank in a range with the given card count (exactly, or at least)
    private static long findCount(long hand, int count, int left, int right, boolean minimum, int highest) {

        // highest 0 scans ranks upward, any other value downward; the result is every card at the
        // matched rank, so with minimum true a rank of three satisfies count 1 and all three come
        // back.
        if (highest == 0) {

            // From left to right
            for (int i = left; i < right; i++) {

                int cards = 0;
                for (int s = 0; s < 4; s++) {

                    // Count bits of the rank
                    if ((hand >> (i << 2) + s & 1) > 0) {
                        cards++;
                    }
                }

                // Match
                if (minimum) {
                    if (cards >= count) {
                        // 15 << (i << 2) selects rank i's nibble, and & hand keeps only cards
                        // held.
                        return (15l << (i << 2)) & hand;
                    }
                } else if (cards == count) {
                    return (15l << (i << 2)) & hand;
                }
            }
        } else {

            // From right to left
            for (int i = right - 1; i >= left; i--) {

                int cards = 0;
                for (int j = 0; j < 4; j++) {

                    // Count bits of the rank
                    if ((hand >> (i << 2) + j & 1) > 0) {
                        cards++;
                    }
                }

                // Match
                if (minimum) {
                    if (cards >= count) {
                        return (15l << (i << 2)) & hand;
                    }
                } else if (cards == count) {
                    return (15l << (i << 2)) & hand;
                }
            }
        }

        // Nothing
        return -1;
    }


    // Form a sequence of sLen ranks with ofCard cards each
    // Sequences contain exactly the indicated number of cards per rank
    private long findSequence(long hand, int ofCard, int sLen, int left, int right, int exceedingly) {

        // Only 1 to 4 cards per rank
        if (ofCard <= 0 || ofCard > 4) {
            // A rank has four bits, so at most four cards per rank can be asked for.
            return -1;
        }

        // Range too short
        if (right - left < sLen) {
            // The range must be at least sLen ranks wide.
            return -1;
        }

        // Card counts per rank, packed to the low bits
        long counts = 0;

        // counts moves each rank's cards to the low bits of its nibble, e.g. cards at bits 1 and 3
        // give 0b0011, so "at least n cards" becomes a pattern test; 14 nibbles include the joker
        // nibble.
        for (int index = 0; index < 54; index += 4) {

            int values = 0;

            for (int i = 0; i < 4; i++) {

                if ((hand >> index + i & 1) > 0) {
                    values++;
                }
            }

            long store = 0;
            for (int k = 0; k < values; k++) {
                store |= 1l << k;
            }

            counts |= store << index;
        }

        // Pattern for one rank
        long rankPattern = 0;

        // rankPattern has ofCard low bits and runPattern repeats it for sLen ranks, e.g. ofCard 2,
        // sLen 3 gives 0x333.
        for (int k = 0; k < ofCard; k++) {
            rankPattern |= 1l << k;
        }
        long runPattern = 0;
        for (int k = 0; k < sLen; k++) {
            runPattern |= rankPattern << (k << 2);
        }

        // Match what we need
        long pick = -1;

        // Starts run from left to right - sLen inclusive; a rank matches if it has at least ofCard
        // cards, so a triple also passes the pair test.
        for (int index = left; index < right + 1 - sLen; index++) {
            if ((counts >> (index << 2) & runPattern) == runPattern) {
                pick = runPattern << (index << 2);
                break;
            }
        }
        // pick holds normalized bits, so it must be mapped back to the hand's real card bits.
        if (hand != -1 && pick != -1) {

            long found = 0;

            // Map the match back to the hand's actual bits
            for (int n = 0; n < 14; n++) {

                // Takes the lowest m cards the hand holds at each matched rank, so exactly ofCard
                // cards per rank come back.
                if ((pick >> (n << 2) & 15) == 0) {
                    continue;
                }

                int m = 0, l = 0;

                // Cards needed at this rank
                for (int i = 0; i < 4; i++) {

                    if ((pick >> ((n << 2) + i) & 1) > 0) {
                        m++;
                    }
                }

                // Take that many cards from the hand
                for (int i = 0; i < 4; i++) {

                    if ((hand >> ((n << 2) + i) & 1) != 0) {
                        found |= 1l << ((n << 2) + i);
                        l++;

                        if (l >= m) {
                            break;
                        }
                    }
                }
            }

            return found;
        }
        return -1;
    }


    // The first count non-empty ranks in a range, skipping the ranks used by exclude
    private static long findNibbles(long hand, int start, int end, int omit, int count, long exclude) {

        // An empty mask can hold no ranks.
        if (hand == 0) {
            return -1;
        }

        long found = 0;

        // exclude -1 means no rank is skipped.
        if (exclude == -1) {

            int collected = 0;
            for (int r = start; r < end; r++) {

                if ((hand >> (r << 2) & 15) > 0) {
                    found |= (hand) & (15l << (r << 2));
                    collected++;

                    if (collected == count) {
                        return found;
                    }
                }
            }
        } else {

            // Remove the ranks used by exclude
            for (int index = 0; index < 54; index += 4) {

                // Clears every rank where exclude has a card, so kickers never share a rank with
                // their triple.
                if ((exclude >> index & 15) > 0) {
                    hand = hand & ~(15l << index);
                }
            }

            int collected = 0;
            // Same scan as above with positions in bits, collecting all cards of the first count
            // non-empty ranks.
            for (int r = start << 2; r < end << 2; r += 4) {

                if ((hand >> r & 15) > 0) {
                    found |= (hand) & (15l << r);
                    collected++;

                    if (collected == count) {
                        return found;
                    }

                }
            }
        }

        // Fewer than count non-empty ranks in the range return -1, not a partial set.
        return -1;
    }
}

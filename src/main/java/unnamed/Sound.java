package unnamed;

/**
 * All state is static, so there is one music player and one short-sound player for the whole
 * program. The music slot also carries the one-shot sounds started by playSound.
 */
public final class Sound {

    // ------------------------------------------------------------------ //
    //  Long-form music (looping BGM)
    // ------------------------------------------------------------------ //

    private static SoundPlayer currentPlayer;
    private static int musicGain = 30;       // volume 0-100
    private static int curSoundId = -1;      // ID to resume after hide/show cycle
    private static int loopSoundId = -1;     // ID currently looping

    public static void hideNotify() {
        // This must run before stopMusic, because stopMusic resets loopSoundId to -1 and the track
        // to resume would be lost.
        curSoundId = loopSoundId;
        StringBuffer sb = new StringBuffer();
        sb.append("hideNotify : curSoundFile = ");
        sb.append(curSoundId);
        sb.toString();
        stopMusic();
        stopShortSound();
    }

    public static void showNotify() {
        // If nothing was looping at hide time, curSoundId is -1 and playLoop ignores it. While
        // musicGain is 0 nothing resumes either.
        playLoop(curSoundId);
        StringBuffer sb = new StringBuffer();
        sb.append("showNotify : curLoopSound = ");
        sb.append(curSoundId);
        sb.toString();
    }

    // ------------------------------------------------------------------ //
    //  Single (non-looping) sound — creates a one-shot player.
    // ------------------------------------------------------------------ //

    public static void playSound(int soundId) {
        // A gain of 0 means muted. Nothing is played, and music that is already playing is left as
        // it is.
        if (musicGain == 0) {
            return;
        }

        // The one-shot takes over the music slot, so any looping track is stopped and loopSoundId
        // becomes -1.
        stopMusic();
        try {
            currentPlayer = getPlayer(soundId, 0);
            if (currentPlayer != null) {
                currentPlayer.play();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ //
    //  Player cache for repeated short sounds
    // ------------------------------------------------------------------ //

    private static int[] soundIds = null;
    private static SoundPlayer[] soundPlayers;

    /**
     * Returns true when the given id is in the preloaded short-sound cache.
     */
    private static boolean hasSoundId(int id) {
        if (soundIds == null) {
            return false;
        }
        if (soundIds.length <= 0) {
            return false;
        }
        for (int i = 0; i < soundIds.length; i++) {
            if (soundIds[i] == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves (or creates) a SoundPlayer for the given id.
     *
     * Long-form music (type 0) is never cached: a fresh SoundPlayer is
     * created for each call.  Short sounds (type 1) use the per-id cache
     * when the id was preloaded.
     *
     * @param id    the sound id (tsnd resource index)
     * @param type  0 = BGM/music, 1 = short sfx
     */
    private static SoundPlayer getPlayer(int id, int type) {
        // Music players are never cached, so every call loads and prepares a fresh stream.
        if (type == 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("new SoundPlayer::::::::::::::::::::  ");
            sb.append(id);
            sb.toString();
            // Long-form music: always create a new SoundPlayer on demand.
            return createPlayer(id, type);
        }
        if (type == 1) {
            if (hasSoundId(id)) {
                // Look up the slot for this id in the cache.
                int slot = -1;
                for (int i = 0; i < soundIds.length; i++) {
                    if (soundIds[i] == id) {
                        slot = i;
                        break;
                    }
                }
                if (slot == -1) {
                    return null;
                }
                if (soundPlayers[slot] == null) {
                    // Create on demand if not preloaded.
                    soundPlayers[slot] = createPlayer(id, type);
                }
                // Apply the current short-sound volume and return.
                soundPlayers[slot].setVolume(type == 0 ? musicGain : shortSoundGain);
                StringBuffer sb = new StringBuffer();
                sb.append("hasInitID::::::::::::::::::::::::::::::  ");
                sb.append(id);
                sb.toString();
                return soundPlayers[slot];
            } else {
                // Cache miss: create a one-shot player without caching.
                StringBuffer sb = new StringBuffer();
                sb.append("new SoundPlayer::::::::::::::::::::  ");
                sb.append(id);
                sb.toString();
                // A player for an id that was not preloaded is returned without being stored.
                return createPlayer(id, type);
            }
        }
        return null;
    }

    /**
     * Loads & prepares a fresh SoundPlayer for the given id at the type-
     * appropriate gain.
     */
    private static SoundPlayer createPlayer(int id, int type) {
        try {
            SoundPlayer sp = new SoundPlayer(Sound.soundBank.openStream(id));
            // Null is returned when prepare fails or opening throws, so every caller checks for
            // null.
            boolean ready = sp.prepare(type == 0 ? musicGain : shortSoundGain);
            if (!ready) {
                return null;
            }
            return sp;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // ------------------------------------------------------------------ //
    //  Looping playback (BGM)
    // ------------------------------------------------------------------ //

    /**
     * Starts looping playback of the given sound id.
     * IDs outside 0..79 are ignored.
     * If the requested id is already looping, the call is a no-op.
     */
    public static void playLoop(int soundId) {
        if (musicGain == 0) {
            return;
        }

        // Ids outside 0..79 are ignored, and this includes the -1 left by hideNotify.
        if (soundId >= 0 && soundId <= 79) {
            // stopMusic resets loopSoundId, so a stopped or muted track is started again here
            // rather than skipped.
            if (loopSoundId == soundId) {
                return; // already looping this track
            }
            stopMusic();
            try {
                currentPlayer = getPlayer(soundId, 0);
                if (currentPlayer != null) {
                    currentPlayer.player.setLoopCount(10000);
                    currentPlayer.player.start();

                    StringBuffer sb = new StringBuffer();
                    sb.append("musicGain = ");
                    sb.append(musicGain);
                    sb.toString();

                    // This is recorded only after start returns. If start throws, loopSoundId
                    // stays -1 and the next call retries.
                    loopSoundId = soundId;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // ------------------------------------------------------------------ //
    //  Stop everything
    // ------------------------------------------------------------------ //

    public static void stopAll() {
        stopMusic();
        stopShortSound();
    }

    // ------------------------------------------------------------------ //
    //  Volume control
    // ------------------------------------------------------------------ //

    /**
     * Sets music gain (0-100, clamped) and short-sound gain. Setting the
     * music gain to 0 stops the current player; otherwise the new value is
     * applied to the active player. A short-sound gain of 0 or less stops
     * the current short sound.
     */
    public static void setVolume(int musicGainIn, int shortSoundGain) {
        // Clamp music gain to [0, 100].
        if (musicGainIn < 0) {
            // Out-of-range values are clamped, for example -5 becomes 0 and 150 becomes 100.
            musicGainIn = 0;
        }
        if (musicGainIn > 100) {
            musicGainIn = 100;
        }

        // With no player, the value is only stored. The next createPlayer picks it up through
        // prepare.
        if (currentPlayer == null) {
            // no BGM playing — just remember the value
            musicGain = musicGainIn;
        } else if (musicGain != 0 && musicGainIn == 0) {
            // muting: stop current BGM and remember new (zero) value
            musicGain = musicGainIn;
            // Raising the gain later does not restart the music, so a new playLoop call is needed.
            stopMusic();
        } else {
            // active music player: apply the new gain
            musicGain = musicGainIn;
            currentPlayer.setVolume(musicGain);
        }

        if (shortSoundGain <= 0) {
            // This must run while the old gain is still set, because stopShortSound does nothing
            // once shortSoundGain is 0.
            stopShortSound();
            Sound.shortSoundGain = shortSoundGain;
            return;
        }
        Sound.shortSoundGain = shortSoundGain;

        // Propagate new gain to any preloaded short-sound players
        if (soundPlayers != null) {
            // Only cached players are updated. A player that was not preloaded keeps the gain it
            // was prepared with.
            for (int i = 0; i < soundPlayers.length; i++) {
                if (soundPlayers[i] != null) {
                    soundPlayers[i].setVolume(shortSoundGain);
                }
            }
        }
    }

    // ------------------------------------------------------------------ //
    //  Internal stop helpers
    // ------------------------------------------------------------------ //

    /**
     * Stops and fully releases the currently playing music.
     */
    private static void stopMusic() {
        // The player is stopped, deallocated and closed in that order, and then dropped together
        // with its data and stream.
        if (currentPlayer != null) {
            try {
                SoundPlayer released = currentPlayer;
                try {
                    released.data = null;
                    released.stream = null;
                    if (released.player != null) {
                        released.player.stop();
                        released.player.deallocate();
                        released.player.close();
                        released.player = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                // ignored
            }
            // This is cleared even when releasing threw, so the slot is always free afterwards.
            currentPlayer = null;
        }
        // This is reset even when no player existed.
        loopSoundId = -1;
    }

    // ------------------------------------------------------------------ //
    //  Short sounds (SFX)
    // ------------------------------------------------------------------ //

    private static ResourceFile soundBank;
    private static SoundPlayer shortSoundPlayer;
    private static int shortSoundGain = 30;

    /**
     * Plays a one-shot sound effect by id.  IDs outside 0..79 are ignored.
     */
    protected static void playShortSoundById(int soundId) {
        if (shortSoundGain == 0) {
            return;
        }

        if (soundId >= 0 && soundId <= 79) {
            // Only one short sound plays at a time, so the previous one is stopped first.
            stopShortSound();
            try {
                shortSoundPlayer = getPlayer(soundId, 1);
                if (shortSoundPlayer != null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("Sound.shortSoundGain = ");
                    sb.append(shortSoundGain);
                    sb.toString();

                    StringBuffer sb2 = new StringBuffer();
                    sb2.append("playShortSoundID = ");
                    sb2.append(soundId);
                    sb2.toString();

                    shortSoundPlayer.play();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stops the currently playing short sound.
     */
    private static void stopShortSound() {
        // While the short-sound gain is 0, this leaves any current short sound untouched.
        if (shortSoundGain == 0) {
            return;
        }
        if (shortSoundPlayer != null) {
            try {
                if (shortSoundPlayer.player != null) {
                    // The player is only stopped, not released, so a cached player stays usable
                    // for the next play.
                    shortSoundPlayer.player.stop();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            shortSoundPlayer = null;
        }
    }

    // ------------------------------------------------------------------ //
    //  Resource loading
    // ------------------------------------------------------------------ //

    /**
     * Opens (or re-opens) the sound resource bank.
     */
    public static void loadSoundBank() {
        // This must run before any player is created. Otherwise openStream fails and createPlayer
        // returns null.
        soundBank = ResourceFile.open("tsnd", 0);
    }

    /**
     * Preloads the given sound IDs into memory for fast playback.
     */
    public static void preloadSounds(int[] ids) {
        if (ids == null || ids.length <= 0) {
            return;
        }
        // This replaces any earlier cache. Slots are matched to ids by position.
        soundIds = ids;
        soundPlayers = new SoundPlayer[soundIds.length];

        try {
            // If one entry throws, the loop ends early. The remaining slots stay null and
            // getPlayer creates them on first use.
            for (int i = 0; i < soundPlayers.length; i++) {
                soundPlayers[i] = new SoundPlayer(soundBank.openStream(soundIds[i]));
                soundPlayers[i].prepare(shortSoundGain);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Convenience alias: plays a one-shot SFX by id (see playShortSoundById).
     */
    public static void playShortSound(int soundId) {
        playShortSoundById(soundId);
    }
}

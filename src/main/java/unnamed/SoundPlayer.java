/*
 * Wraps a WAV data stream in a MIDP media Player. prepare must run before play or setVolume, which
 * do nothing while player is null. prepare reads the stream into data once, then builds a fresh
 * realized and prefetched player on each call. Exceptions from any of the three methods are caught
 * and dropped.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// A MIDP Player over one tsnd entry (a WAV file).
public final class SoundPlayer {
    public Player player;
    public byte[] data;
    public DataInputStream stream;

    public SoundPlayer(DataInputStream in) {
        stream = in;
    }

    public final boolean prepare(int gain) {
        try {
            // The stream is consumed and closed on first use, and later calls replay the buffered
            // bytes.
            if (data == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = stream.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                stream.close();
                data = out.toByteArray();
            }
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            player.realize();
            player.prefetch();
            setVolume(gain);
            return true;
        } catch (Throwable e) {
            // On failure player is cleared, so play and setVolume become no-ops, and false is
            // returned.
            player = null;
            return false;
        }
    }

    public final void play() {
        if (player == null) {
            return;
        }
        try {
            player.start();
        } catch (Throwable e) {
        }
    }

    public final void setVolume(int gain) {
        if (player == null) {
            return;
        }
        try {
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(gain);
            }
        } catch (Throwable e) {
        }
    }
}

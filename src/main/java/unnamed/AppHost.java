/*
 * Host services: launching a MIDlet, storing string key and value records, counting records.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public interface AppHost {
    int launchApp(MIDlet game);

    void saveRecord(String key, String value);

    void saveRecordAt(int index, String key, String value);

    int getRecordCount();
}

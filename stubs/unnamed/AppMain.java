package unnamed;

import javax.microedition.midlet.MIDlet;

/*
 * Local stand-in of the SMS billing behind AppHost (the operator's payment SDK, which no registry
 * serves), written from its caller GameCanvas.startSmsPurchase. It sends nothing and is always
 * unpaid: after each send it answers Callback.onResult(-1) from its own thread, as a network
 * answer would come. It never sets GameCanvas.purchased and never grants anything.
 */
public final class AppMain implements AppHost, Runnable {

  private Callback callback;

  public AppMain(Callback callback) {
    this.callback = callback;
  }

  public int launchApp(MIDlet game) {
    return 0;
  }

  public int getRecordCount() {
    return 1;
  }

  public void saveRecord(String number, String code) {
    new Thread(this).start();
  }

  public void saveRecordAt(int count, String key, String value) {
    new Thread(this).start();
  }

  public void run() {
    try {
      Thread.sleep(1000L);
    } catch (InterruptedException e) {
    }
    callback.onResult(-1);
  }
}

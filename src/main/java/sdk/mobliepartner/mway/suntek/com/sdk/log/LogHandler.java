package sdk.mobliepartner.mway.suntek.com.sdk.log;

/**
 * Writes the lines that LogHelper queues.
 */
public class LogHandler extends Thread {

    public LogHandler() {
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            while (true) {
                LogHelper.write(LogHelper.QUEUE.take());
            }
        } catch (InterruptedException e) {
            // stops the loop
        }
    }
}

/*
 * Lazily created shared holder for the offset, in seconds, between the device clock and the server
 * clock. Its getters subtract that offset from the current device time to estimate server time.
 */
package de.lanteto.android.startup;

public class ServerTime {
    private static ServerTime instance = null;

    private long serverTimeDifference = 0;

    private ServerTime() {
    }

    public static ServerTime getInstance() {
        if (instance == null) {
            instance = new ServerTime();
        }

        return instance;
    }

    public void setServerTimeDifference(long serverTimeDifference) {
        this.serverTimeDifference = serverTimeDifference;
    }

    public long getServerTimeAsTimestamp() {
        // For example, a device clock of 1000 s and an offset of 10 give a server time of 990 s.
        // StartUp sets the offset as device seconds minus server seconds.
        return ((System.currentTimeMillis() / 1000) - serverTimeDifference);
    }

    public long getServerTimeInMilliseconds() {
        // The offset is in seconds, so it is multiplied by 1000 before it is subtracted from
        // milliseconds.
        return (System.currentTimeMillis() - (serverTimeDifference * 1000));
    }

}

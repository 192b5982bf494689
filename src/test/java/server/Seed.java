package server;

import com.google.gson.JsonParser;

/** Puts an item into the running stand-in server's data, as the backend would when it changes on its side. */
public final class Seed {
    private Seed() {
    }

    public static void add(long gatheringId, String resource, String json) {
        synchronized (StandInServer.api) {
            StandInServer.api.data.get(gatheringId).getAsJsonArray(resource).add(JsonParser.parseString(json));
        }
    }

    /** The last credit report the server mailed, or null. */
    public static String lastReport() {
        synchronized (StandInServer.api) {
            return StandInServer.api.outbox.isEmpty() ? null : StandInServer.api.outbox.get(StandInServer.api.outbox.size() - 1).toString();
        }
    }
}

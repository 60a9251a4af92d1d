/*
 * Stand-in for the broker client API (internal): the one Gson set-up behind the ADL text format
 * and behind the deep copies the in-process broker keeps. Transient fields (the store options) are
 * left out of both.
 */
package COM.activesw.api.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

final class AdlJson {

    static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private AdlJson() {
    }

    /** A deep copy, or null for null. */
    static <T> T copy(T value, Class<T> type) {
        return value == null ? null : GSON.fromJson(GSON.toJsonTree(value), type);
    }
}

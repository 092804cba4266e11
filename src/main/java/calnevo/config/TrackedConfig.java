/*
 * Reads and writes two tracked values in the "saved" JSON: the set of world names stored under
 * update_when_loaded, and the total_players count. The setters change the inherited json object
 * and return this so calls can be chained. The getters fall back to an empty set or 0 when json or
 * the key is absent.
 */
package calnevo.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class TrackedConfig extends CruxJson {
    public TrackedConfig() {
        super("saved");
    }

    /**
     * A null collection removes the key entirely. Otherwise the whole array is replaced, never
     * merged, and duplicates in a non-set collection are stored as they are.
     */
    public TrackedConfig setUpdateWhenLoaded(@Nullable Collection<String> collection) {
        if (collection == null) {
            json.remove("update_when_loaded");
        } else {
            JsonArray array = new JsonArray();

            for (String string : collection) {
                array.add(string);
            }

            json.add("update_when_loaded", array);
        }

        return this;
    }

    @NotNull
    public Set<String> getUpdateWhenLoaded() {
        if (json == null) {
            return new HashSet<>();
        }

        JsonElement element = json.get("update_when_loaded");

        // A value that is present but is not an array is treated the same as a missing one.
        if (element == null || !element.isJsonArray()) {
            return new HashSet<>();
        }

        Set<String> list = new HashSet<>();

        // Collecting into a set drops duplicate names, and getAsAsString throws on an entry that
        // is not a primitive.
        element.getAsJsonArray().forEach(x -> list.add(x.getAsString()));

        return list;
    }

    public TrackedConfig setTotalPlayers(int number) {
        json.addProperty("total_players", number);
        return this;
    }

    public int getTotalPlayers() {
        if (json == null) {
            return 0;
        }

        JsonElement element = json.get("total_players");

        if (element == null) {
            return 0;
        }

        // getAsInt throws if the element is not a number or a numeric string.
        return element.getAsInt();
    }
}

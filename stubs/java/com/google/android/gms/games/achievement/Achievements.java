package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** Stand-in for Play Games services' achievements. */
public class Achievements {
    /** The result of an unlock: a() its status, b() the achievement id. */
    public interface UpdateAchievementResult {
        Status a();

        String b();
    }

    /** Unlocks an achievement for the signed-in player; the client's log keeps it. */
    public PendingResult<UpdateAchievementResult> a(GoogleApiClient client, final String id) {
        if (!client.d()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        client.log.add("unlock " + id);
        final UpdateAchievementResult result = new UpdateAchievementResult() {
            public Status a() {
                return new Status(0, null);
            }

            public String b() {
                return id;
            }
        };
        return callback -> callback.onResult(result);
    }
}

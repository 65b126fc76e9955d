package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** Stand-in for Play Games services' achievements. */
public class Achievements {
    /** The result of an unlock: its status and the achievement's id. */
    public interface UpdateAchievementResult {
        Status getStatus();

        String getAchievementId();
    }

    /** Unlocks an achievement for the signed-in player; the client's log keeps it. */
    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, final String id) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        client.log.add("unlock " + id);
        final UpdateAchievementResult result = new UpdateAchievementResult() {
            public Status getStatus() {
                return new Status(0, null);
            }

            public String getAchievementId() {
                return id;
            }
        };
        return callback -> callback.onResult(result);
    }
}

/*
 * Forwards each real-time message to native code. The sender's participant id is turned into an
 * index by findPlayer, and a message whose index is not -1 goes to packetReceived with its bytes
 * and length.
 */
package com.mimevia.lib;

import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;

public class MultiplayerTemp implements RealTimeMessageReceivedListener
{
    int findPlayer(String ident)
    {
        return 0;
    }

    native void packetReceived(int ident, byte data[], int length);

    public void onRealTimeMessageReceived(RealTimeMessage realtimemessage)
    {
        int ident = findPlayer(realtimemessage.getSenderParticipantId());
        if(ident != -1)
        {
            byte data[] = realtimemessage.getMessageData();
            packetReceived(ident, data, data.length);
        }
    }
}

/*
 * Pusher client, opened with encryption, that holds at most one gathering channel.
 * setGatheringChannel unsubscribes the current channel before subscribing to the new gathering's
 * channel. A null gathering leaves no channel, which the managers treat as "bind nothing".
 */
package com.zenmebex.android.data.websockets;

import com.zenmebex.android.data.configuration.Gathering;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;

public class PusherClient extends Pusher{
    Channel gatheringChannel;

    public PusherClient() {
        super("YOUR_PUSHER_APP_KEY", new PusherOptions().setEncrypted(true));
    }

    public Channel getGatheringChannel() {
        return gatheringChannel;
    }

    public void setGatheringChannel(Gathering gathering) {
        // Managers bind to whatever Channel object they get at bind time, so after a switch they
        // must bind again to receive the new channel's events.
        if(gatheringChannel != null) {
            unsubscribe(gatheringChannel.getName());
            gatheringChannel = null;
        }

        if(gathering == null) { return; }

        // Channel names carry a "dev-" prefix outside production.
        if("https".equals("https")) {
            // For example, gathering 42 subscribes to "gathering-42".
            gatheringChannel = subscribe("gathering-" + gathering.getId());
        } else {
            gatheringChannel = subscribe("dev-gathering-" + gathering.getId());
        }
    }
}

/*
 * EventBus-independent Pusher listener. When a subscription succeeds, it creates a new Pusher
 * client and subscribes itself to a private channel named after the user's access token id, for
 * the token push event. It then connects the client. onEvent and onAuthenticationFailure do
 * nothing.
 */
package by.pribevia.cctv.network.fcm;

import by.pribevia.cctv.App;

import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.channel.PusherEvent;

public class PusherLogoutEvent implements PrivateChannelEventListener {
    private Pusher pusher;
    private Channel channel;

    @Override
    public void onSubscriptionSucceeded(String channelName) {
        try {
            String key = App.getUserStorage().getUserData().getAccess_token_id();
            // The channel name is "private-token." followed by the token id.
            String fullChannelName = "private-token." + key;
            String apiKey = "key";
            pusher = new Pusher(apiKey);
            channel = pusher.subscribe(fullChannelName, this, "App\\Events\\TokenPush");
            pusher.connect();
        } catch (NullPointerException exception) {
            exception.getMessage();
        }
    }

    @Override
    public void onEvent(PusherEvent event) {
    }


    @Override
    public void onAuthenticationFailure(String message, Exception e) {

    }

    /**
     * Needs channel to be set by a successful onSubscriptionSucceeded first; otherwise this throws
     * a NullPointerException.
     */
    public void listenToOtherEvent() {
        channel.bind("my_other_event", this);
    }

    public void stopListeningToOtherEvent() {
        channel.unbind("my_other_event", this);
    }
}

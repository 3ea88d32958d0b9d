/*
 * Match socket context bound to AppBootstrap's match socket URL, inheriting all other behaviour.
 */
package unnamed;

import com.vallenix.ape.zebritz.websocket.MatchWebSocketContext;

public class DefaultMatchWebSocketContext extends MatchWebSocketContext {

    public DefaultMatchWebSocketContext() {
        super(AppBootstrap.getMatchSocketUrl());
    }
}

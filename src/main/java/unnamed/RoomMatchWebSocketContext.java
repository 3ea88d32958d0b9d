/*
 * Match socket context for one room: it connects to the room socket URL and adds the room number
 * as a query.
 */
package unnamed;

import com.vallenix.ape.zebritz.websocket.MatchWebSocketContext;

import java.util.List;

/**
 * 带房间号的匹配socket
 */
public class RoomMatchWebSocketContext extends MatchWebSocketContext {

    private String roomNumber;

    public RoomMatchWebSocketContext(String roomNumber) {
        super(AppBootstrap.getRoomSocketUrl());
        this.roomNumber = roomNumber;
    }

    @Override
    public List<StringPair> getExtraQueries() {
        List<StringPair> pairs = super.getExtraQueries();
        // The pair is appended to the parent's list. It is added even when roomNumber is null.
        pairs.add(new StringPair("roomNumber", roomNumber));
        return pairs;
    }
}

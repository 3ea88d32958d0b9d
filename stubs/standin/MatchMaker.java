package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Part of the stand-in for the game's server (see {@link StandInServer}): the PK match sockets,
 * the questions of each match and the statistics drawn from the matches it saw.
 *
 * <p>Messages are JSON text frames {type, timestamp, ...}. A random socket waits for the next
 * random socket of another player; a room socket waits for the next socket with the same
 * roomNumber. Paired, each gets PK_INFO (3) about the other, built from the other's stored
 * profile (one without a profile is named "玩家" and the last digits of its id). PING (1) is answered with PONG (2), PK_START (7) with PK_START_ACK (8); after that
 * the client drops the connection itself, the server never closes first. A player who drops
 * before sending PK_START has left: the other one gets OPPONENT_LEAVE_ROOM (5).
 *
 * <p>Results: a match counts once both players sent PK_START. The game itself runs in the
 * engine on each device and no score ever reaches this server, so the only order it sees is
 * the order of the two PK_STARTs: the plain rule here is that the player whose PK_START came
 * first is credited the victory. Totals (matches played) are exact; victories follow that rule.
 * Daily figures use the server's local day.
 */
final class MatchMaker {

    static final int PING = 1, PONG = 2, PK_INFO = 3, OPPONENT_LEFT = 5, PK_START = 7, PK_START_ACK = 8;
    static final int QUESTION_COUNT = 10;

    private final StandInServer server;
    /** The socket waiting for an opponent: key "" for the random match, else the room number. */
    private final Map<String, Player> waiting = new HashMap<String, Player>();
    private final List<Match> results = new ArrayList<Match>();
    private final Map<String, JsonArray> questions = new HashMap<String, JsonArray>();
    private int matchSeq;

    MatchMaker(StandInServer server) {
        this.server = server;
    }

    private static final class Player {
        final Http.WebSocket socket;
        final int userId;
        final String deviceId;
        Match match;
        boolean started;

        Player(Http.WebSocket socket, int userId, String deviceId) {
            this.socket = socket;
            this.userId = userId;
            this.deviceId = deviceId;
        }

        boolean samePlayer(Player other) {
            return userId != 0 ? userId == other.userId : String.valueOf(deviceId).equals(other.deviceId);
        }
    }

    /** Two paired players; once both started it is counted, on the day of the second start. */
    private static final class Match {
        final Player a;
        final Player b;
        Player firstStarter;
        LocalDate day;

        Match(Player a, Player b) {
            this.a = a;
            this.b = b;
        }
    }

    /**
     * Serves one match socket until it ends (on the connection's thread). roomNumber is null for
     * the random match.
     */
    void serve(Http.WebSocket socket, int userId, String deviceId, String roomNumber) {
        Player player = new Player(socket, userId, deviceId);
        String key = roomNumber == null ? "" : roomNumber;
        synchronized (server) {
            server.seen(userId);
            Player other = waiting.get(key);
            if (other != null && !other.samePlayer(player) && other.socket.isOpen()) {
                waiting.remove(key);
                pair(other, player);
            } else {
                // A second socket of the same player (a reconnect) takes the old one's place.
                waiting.put(key, player);
            }
        }
        String text;
        while ((text = socket.readMessage()) != null) {
            onMessage(player, text);
        }
        synchronized (server) {
            waiting.remove(key, player);
            Match match = player.match;
            if (match != null && !player.started && match.day == null) {
                Player other = match.a == player ? match.b : match.a;
                if (other.socket.isOpen()) {
                    other.socket.sendText(message(OPPONENT_LEFT).toString());
                }
            }
        }
    }

    private void pair(Player a, Player b) {
        String pkId = "pk" + (++matchSeq) + "-" + Long.toHexString(StandInServer.now() & 0xffffff);
        Match match = new Match(a, b);
        a.match = match;
        b.match = match;
        int composeType = composeType(questions(pkId));
        a.socket.sendText(pkInfo(pkId, composeType, b).toString());
        b.socket.sendText(pkInfo(pkId, composeType, a).toString());
    }

    /** PK_INFO about {@code about}: its stored profile, or a guest name when it has none. */
    private JsonObject pkInfo(String pkId, int composeType, Player about) {
        JsonObject info = message(PK_INFO);
        info.addProperty("composeType", composeType);
        info.addProperty("pkId", pkId);
        info.addProperty("userId", about.userId);
        JsonObject profile = server.profileOf(about.userId);
        String name = profile != null && profile.has("name") && !profile.get("name").isJsonNull()
                ? profile.get("name").getAsString() : null;
        info.addProperty("name", name != null ? name : guestName(about));
        if (profile != null) {
            for (String key : new String[]{"avatarId", "graduationYear", "birthYear", "birthMonth",
                    "birthDay", "provinceId"}) {
                if (profile.has(key)) {
                    info.add(key, profile.get(key));
                }
            }
        }
        return info;
    }

    private static String guestName(Player p) {
        String id = p.userId != 0 ? String.valueOf(p.userId) : String.valueOf(p.deviceId);
        return "玩家" + (id.length() > 4 ? id.substring(id.length() - 4) : id);
    }

    private void onMessage(Player player, String text) {
        int type;
        try {
            type = new JsonParser().parse(text).getAsJsonObject().get("type").getAsInt();
        } catch (RuntimeException e) {
            return;
        }
        synchronized (server) {
            server.seen(player.userId);
            if (type == PING) {
                player.socket.sendText(message(PONG).toString());
            } else if (type == PK_START) {
                Match match = player.match;
                if (match != null && !player.started) {
                    player.started = true;
                    if (match.firstStarter == null) {
                        match.firstStarter = player;
                    } else if (match.day == null) {
                        match.day = Instant.ofEpochMilli(StandInServer.now()).atZone(ZoneId.systemDefault()).toLocalDate();
                        results.add(match);
                    }
                }
                player.socket.sendText(message(PK_START_ACK).toString());
            }
            // PK_INFO_ACK (4) and OPPONENT_LEAVE_ROOM_ACK (6) need no answer.
        }
    }

    private static JsonObject message(int type) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("timestamp", StandInServer.now());
        return message;
    }

    /////////questions////////

    /**
     * The match's questions, made from its pkId (so both players get the same list): blank
     * filling questions {id, type:1, content, answer}. The pkId picks the kind: two-digit additions
     * and subtractions, the times table with its divisions, or chains "a+b-c". A
     * question's id is made from its operation and operands, as a question bank would number it.
     */
    JsonArray questions(String pkId) {
        synchronized (server) {
            JsonArray list = questions.get(pkId);
            if (list == null) {
                list = makeQuestions(pkId);
                questions.put(pkId, list);
            }
            return list;
        }
    }

    private static JsonArray makeQuestions(String pkId) {
        Random random = new Random(pkId.hashCode());
        int kind = random.nextInt(3);
        Map<Integer, JsonObject> made = new LinkedHashMap<Integer, JsonObject>();
        while (made.size() < QUESTION_COUNT) {
            int a, b, c = 0, op, answer;
            String content;
            if (kind == 0) {
                op = random.nextInt(2);
                a = 10 + random.nextInt(90);
                b = op == 0 ? 10 + random.nextInt(90) : 10 + random.nextInt(Math.max(1, a - 9));
                answer = op == 0 ? a + b : a - b;
                content = a + (op == 0 ? "+" : "-") + b;
            } else if (kind == 1) {
                op = 2 + random.nextInt(2);
                int x = 2 + random.nextInt(8);
                int y = 2 + random.nextInt(8);
                a = op == 2 ? x : x * y;
                b = op == 2 ? y : x;
                answer = op == 2 ? x * y : y;
                content = a + (op == 2 ? "×" : "÷") + b;
            } else {
                op = 4;
                a = 10 + random.nextInt(90);
                b = 10 + random.nextInt(90);
                c = 10 + random.nextInt(Math.min(90, a + b - 10));
                answer = a + b - c;
                content = a + "+" + b + "-" + c;
            }
            int id = op == 4 ? 1000000 + a * 10000 + b * 100 + c : (op + 1) * 100000 + a * 100 + b;
            JsonObject question = new JsonObject();
            question.addProperty("id", id);
            question.addProperty("type", 1);
            question.addProperty("content", content);
            question.addProperty("answer", String.valueOf(answer));
            made.put(id, question);
        }
        JsonArray list = new JsonArray();
        for (JsonObject question : made.values()) {
            list.add(question);
        }
        return list;
    }

    /** 2 (two-column snapshots) when every question is a short one, else 1. */
    private static int composeType(JsonArray list) {
        for (JsonElement question : list) {
            if (question.getAsJsonObject().get("content").getAsString().length() > 6) {
                return 1;
            }
        }
        return 2;
    }

    /////////statistics////////

    private static final class Tally {
        final int userId;
        int played;
        int won;

        Tally(int userId) {
            this.userId = userId;
        }

        double rate() {
            return played == 0 ? 0 : (double) won / played;
        }
    }

    /** Tallies of the counted matches of one day (all days when day is null); guests are left out. */
    private Map<Integer, Tally> tally(LocalDate day) {
        Map<Integer, Tally> tallies = new HashMap<Integer, Tally>();
        for (Match match : results) {
            for (int userId : new int[]{match.a.userId, match.b.userId}) {
                if (userId != 0 && (day == null || day.equals(match.day))) {
                    Tally tally = tallies.computeIfAbsent(userId, Tally::new);
                    tally.played++;
                    tally.won += match.firstStarter.userId == userId ? 1 : 0;
                }
            }
        }
        return tallies;
    }

    /** The board: players with a victory, by victories, then win rate, then user id. */
    private static List<Tally> board(Map<Integer, Tally> tallies) {
        List<Tally> board = new ArrayList<Tally>();
        for (Tally tally : tallies.values()) {
            if (tally.won > 0) {
                board.add(tally);
            }
        }
        board.sort(Comparator.comparingInt((Tally t) -> -t.won).thenComparingDouble(t -> -t.rate())
                .thenComparingInt(t -> t.userId));
        return board;
    }

    /** UserRank {user {userId, name, avatarId, provinceId}, victoryRate, rank, victoryCount}. */
    private JsonObject userRank(Tally tally, List<Tally> board) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", tally.userId);
        JsonObject profile = server.profileOf(tally.userId);
        for (String key : new String[]{"name", "avatarId", "provinceId"}) {
            if (profile != null && profile.has(key)) {
                user.add(key, profile.get(key));
            }
        }
        JsonObject userRank = new JsonObject();
        userRank.add("user", user);
        userRank.addProperty("victoryRate", tally.rate());
        userRank.addProperty("rank", board.indexOf(tally) + 1);
        userRank.addProperty("victoryCount", tally.won);
        return userRank;
    }

    private JsonArray top(List<Tally> board, int limit) {
        JsonArray top = new JsonArray();
        for (int i = 0; i < board.size() && i < limit; i++) {
            top.add(userRank(board.get(i), board));
        }
        return top;
    }

    /** The day the daily board is of: today once today's PK hours opened, else yesterday. */
    private LocalDate boardDay() {
        ZonedDateTime now = Instant.ofEpochMilli(StandInServer.now()).atZone(ZoneId.systemDefault());
        return now.getHour() + now.getMinute() / 60.0 < server.openStart()
                ? now.toLocalDate().minusDays(1) : now.toLocalDate();
    }

    /**
     * LeaderBoard {userRank, ranklist}: the daily or the all-time board, its first limit entries;
     * userRank is the asking user's entry (rank 0 when not on the board), absent for no user.
     */
    JsonObject leaderBoard(boolean daily, int limit, int userId) {
        synchronized (server) {
            Map<Integer, Tally> tallies = tally(daily ? boardDay() : null);
            List<Tally> board = board(tallies);
            JsonObject result = new JsonObject();
            if (userId != 0) {
                result.add("userRank", userRank(tallies.getOrDefault(userId, new Tally(userId)), board));
            }
            result.add("ranklist", top(board, limit));
            return result;
        }
    }

    /**
     * UserPKStat: the user's matches played and win rate of all time, the user's place on the
     * daily board (absent when not on it) and the daily board's top three.
     */
    JsonObject userStat(int userId) {
        synchronized (server) {
            Tally total = tally(null).getOrDefault(userId, new Tally(userId));
            Map<Integer, Tally> daily = tally(boardDay());
            List<Tally> board = board(daily);
            JsonObject stat = new JsonObject();
            stat.addProperty("victoryRate", total.rate());
            stat.addProperty("totalCount", total.played);
            if (board.contains(daily.get(userId))) {
                stat.add("dailyUserRank", userRank(daily.get(userId), board));
            }
            stat.add("dailyRanklist", top(board, 3));
            return stat;
        }
    }
}

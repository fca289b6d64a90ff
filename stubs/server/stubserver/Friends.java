/*
 * Part of the stand-in for the app's server (test code, see StubServer): friend requests and
 * friendships between accounts, in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Friends {
    static final class Friend {
        final int id;
        final String from;
        final String to;
        boolean accepted;

        Friend(int id, String from, String to) {
            this.id = id;
            this.from = from;
            this.to = to;
        }

        boolean has(String account) {
            return from.equals(account) || to.equals(account);
        }

        String other(String account) {
            return from.equals(account) ? to : from;
        }
    }

    private final Map<Integer, Friend> friends = new LinkedHashMap<>();
    private int nextId = 1;

    synchronized Friend between(String a, String b) {
        for (Friend f : friends.values()) {
            if (f.has(a) && f.has(b)) {
                return f;
            }
        }
        return null;
    }

    synchronized Friend ask(String from, String to) {
        Friend f = new Friend(nextId++, from, to);
        friends.put(f.id, f);
        return f;
    }

    synchronized Friend get(int id) {
        return friends.get(id);
    }

    synchronized void remove(int id) {
        friends.remove(id);
    }

    // the account's friends and requests, oldest first
    synchronized List<Friend> of(String account) {
        List<Friend> list = new ArrayList<>();
        for (Friend f : friends.values()) {
            if (f.has(account)) {
                list.add(f);
            }
        }
        return list;
    }
}

/*
 * Keeps an ordered list of host and port pairs plus a cursor: reset puts the cursor before the
 * first entry, next advances it and returns that entry, and current returns the one last handed
 * out. Connector walks the list with next on connect failures and retries current when
 * reconnecting. All access to the list and cursor holds one private lock.
 */
package est.connection.packet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerList implements Serializable {

    public static class Server implements Serializable {

        public String host;
        public int port;

        public Server(String host, int port){
            this.host = host;
            this.port = port;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Server s = (Server) o;
            return port == s.port && host.equals(s.host);
        }

        @Override
        public int hashCode() {
            // Example: port 80 adds 1040 to 31 times the host's hash.
            int result = (host == null)? 1 : host.hashCode();
            result *= 31;
            result += port * 13;
            return result;
        }
    }

    /**
     * A zero-length array serves as the lock object and, unlike a plain Object, is serializable.
     */
    private final Object lock = new Object[0];

    private List<Server> servers;
    private int index = -1;

    public ServerList(){
        synchronized(lock) {
            servers = new ArrayList<Server>();
            index = -1;
        }
    }

    public ServerList(String[] addresses){
        synchronized(lock) {
            servers = new ArrayList<Server>();
            // create server nodes from "host:port" strings
            try {
                for (String address : addresses) {
                    String[] parts = address.split(":");
                    String host = parts[0];
                    int port = Integer.parseInt(parts[1]);
                    servers.add(new Server(host, port));
                }
            } catch(Exception e){
                servers.clear();
            }
            index = -1;
        }
    }

    public void reset(){
        synchronized(lock) {
            index = -1;
        }
    }

    public Server next(){
        synchronized(lock) {
            // The cursor keeps growing past the end; with two servers, three next calls after
            // reset give the first, the second, then null, and current then returns null.
            index++;
            if (index >= servers.size()) {
                return null;
            }
            return servers.get(index);
        }
    }

    public Server current(){
        synchronized(lock) {
            if (index < 0 || index >= servers.size()) {
                return null;
            }
            return servers.get(index);
        }
    }

    @Override
    public boolean equals(Object o) {
        synchronized(lock) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ServerList that = (ServerList) o;

            // Equality and hashCode cover only the servers, not the cursor.
            return equalsNullSafe(servers, that.servers);
        }
    }

    private boolean equalsNullSafe(Object a, Object b){
        synchronized(lock) {
            if(a == null && b == null){
                return true;
            } else if(a != null && b != null){
                return a.equals(b);
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        synchronized (lock) {
            int result = (servers != null ? servers.hashCode() : 1);
            result *= 13;
            return result;
        }
    }

}

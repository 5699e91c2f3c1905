// Stand-in for the game's presence server ("ZOOM", online friends; a server of the game, not
// rebuilt), on 127.0.0.1: text messages over TCP, each ended by a zero byte. The session message
// "3 session <id> 1 <,friend,friend|n/a> ..." is answered with a "pres <id> 1 on <name> <picture>
// <server room name stakes>" message (fields URL-encoded) for each line of data/presence/friends.txt,
// "<id>|<name>|<picture URL>|<server id> <room id> <room name> <stakes>", whose id is in the
// session's friend list. ${name} in a line is a value given with set(). A run or test hands it any
// further message (a friend going off, "pres <id> 1 off", or an "updateNotify") through send().
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PresenceServer {

    private final File data;
    private final Map<String, String> placeholders = new HashMap<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;
    private Thread accept;

    public PresenceServer(File data) {
        this.data = data;
    }

    /** Starts on a free port and returns it. */
    public int start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = serverSocket.accept();
                    clients.add(client);
                    new Thread(() -> read(client), "presence-server-client").start();
                }
            } catch (IOException closed) {
                // stopped
            }
        }, "presence-server");
        accept.setDaemon(true);
        accept.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        ZeroByteMessages.close(serverSocket, accept);
        for (Socket client : clients) {
            client.close();
        }
    }

    /** A value for ${name} in the data file, e.g. BASE. */
    public void set(String name, String value) {
        placeholders.put(name, value);
    }

    /** The messages received so far. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    /** Sends a message to every client; one that has gone away is dropped. */
    public void send(String message) throws IOException {
        for (Socket client : clients) {
            try {
                send(client, message);
            } catch (IOException gone) {
                clients.remove(client);
            }
        }
    }

    private void send(Socket client, String message) throws IOException {
        ZeroByteMessages.write(client, message);
    }

    private void dispatch(Socket client, String message) throws IOException {
        received.add(message);
        String[] parts = message.split(" ");
        if (parts.length > 4 && parts[1].equals("session")) {
            List<String> friends = Arrays.asList(parts[4].split(","));
            File file = new File(data, "presence/friends.txt");
            String lines = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
            for (String line : lines.split("\n")) {
                for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
                    line = line.replace("${" + placeholder.getKey() + "}", placeholder.getValue());
                }
                String[] friend = line.trim().split("\\|");
                if (friend.length == 4 && friends.contains(friend[0])) {
                    send(client, "pres " + encode(friend[0]) + " 1 on " + encode(friend[1]) + " "
                            + encode(friend[2]) + " " + encode(friend[3]));
                }
            }
        }
    }

    private static String encode(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }

    private void read(Socket client) {
        ZeroByteMessages.read(client, message -> dispatch(client, message));
        clients.remove(client);
    }
}

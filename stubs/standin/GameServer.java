// Stand-in for the game server (a SmartFox-style server of the game, not rebuilt), on 127.0.0.1:
// messages are XML or %xt% strings over TCP, each ended by a zero byte. Each client command is
// named by its action (login, joinRoom, pubMsg) or, for xtReq, by its cmd var (getUserInfo,
// findRoom, sit, act, ...). A command answers what its handler (on) sends; without a handler, the
// lines of data/game/<command>.txt, one message a line. ${name} in a line is the command's own
// value: its vars (<var n='name'>), its attributes (action, r, z, id, old) and nick, pword, txt.
// A run or test hands it any further server message through send(); it never closes a connection.
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

    /** What a command does: answers the client that sent it. */
    public interface Command {
        void run(Client client, Map<String, String> values) throws IOException;
    }

    private static final Pattern VAR = Pattern.compile("<var n='([^']*)' t='[^']*'>([^<]*)</var>");
    private static final Pattern ATTRIBUTE = Pattern.compile(" (action|r|z|id|old)='([^']*)'");
    private static final Pattern CDATA = Pattern.compile("<(nick|pword|txt)><!\\[CDATA\\[(.*?)\\]\\]>");

    private final File data;
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> overrides = new HashMap<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;
    private Thread accept;
    private final GameTable table;

    public GameServer(File data) {
        this.data = data;
        table = new GameTable(this);
    }

    /** Starts on a free port and returns it. */
    public int start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        accept = new Thread(() -> {
            try {
                while (true) {
                    Client client = new Client(serverSocket.accept());
                    clients.add(client);
                    new Thread(client::read, "game-server-client").start();
                }
            } catch (IOException closed) {
                // stopped
            }
        }, "game-server");
        accept.setDaemon(true);
        accept.start();
        return serverSocket.getLocalPort();
    }

    /** Takes no new client; the connected ones stay open, as the server never closes first. */
    public void stop() throws IOException {
        ZeroByteMessages.close(serverSocket, accept);
    }

    /** Drops every connection, as a server that goes away. */
    public void drop() throws IOException {
        for (Client client : clients) {
            client.socket.close();
        }
    }

    /** The command's handler, in place of its data file. */
    public void on(String command, Command handler) {
        commands.put(command, handler);
    }

    /** The command's answer from now on, in place of its data file: messages, one a line. */
    public synchronized void answer(String command, String lines) {
        overrides.put(command, lines);
    }

    /** Sends a server message to every client. */
    public void send(String message) throws IOException {
        table.sent(message);
        for (Client client : clients) {
            client.send(message);
        }
    }

    /** The messages received so far. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    /** The command's name and values, as the class comment says. */
    public static Map<String, String> values(String message) {
        Map<String, String> values = new HashMap<>();
        for (Pattern pattern : new Pattern[] {ATTRIBUTE, CDATA, VAR}) {
            Matcher matcher = pattern.matcher(message);
            while (matcher.find()) {
                values.putIfAbsent(matcher.group(1), matcher.group(2));
            }
        }
        values.put("command", "xtReq".equals(values.get("action")) ? values.get("cmd") : values.get("action"));
        return values;
    }

    /** Answers the message with the command's handler, or the lines of its data file. */
    protected void dispatch(Client client, String message) throws IOException {
        received.add(message);
        Map<String, String> values = values(message);
        String command = values.get("command");
        if (commands.containsKey(command)) {
            commands.get(command).run(client, values);
        } else {
            client.sendLines(lines(command), values);
        }
    }

    /** The lines of the command's answer: its override, or data/game/<command>.txt, or none. */
    public synchronized String lines(String command) throws IOException {
        if (overrides.containsKey(command)) {
            return overrides.get(command);
        }
        File file = new File(data, "game/" + command + ".txt");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** One connected client. */
    public class Client {
        private final Socket socket;

        Client(Socket socket) {
            this.socket = socket;
        }

        public void send(String message) throws IOException {
            ZeroByteMessages.write(socket, message);
        }

        /** Sends each non-empty line, its ${name} replaced by the value of that name. */
        public void sendLines(String lines, Map<String, String> values) throws IOException {
            for (String line : lines.split("\n")) {
                for (Map.Entry<String, String> value : values.entrySet()) {
                    line = line.replace("${" + value.getKey() + "}", String.valueOf(value.getValue()));
                }
                if (!line.trim().isEmpty()) {
                    send(line.trim());
                }
            }
        }

        void read() {
            ZeroByteMessages.read(socket, message -> dispatch(this, message));
            clients.remove(this);
        }
    }
}

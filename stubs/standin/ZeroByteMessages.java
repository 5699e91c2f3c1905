// Part of the stand-in servers of the game (the game server and the presence server): their framing,
// text messages over TCP, each ended by a zero byte, and their stop.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class ZeroByteMessages {

    /** What is done with each message read. */
    interface Handler {
        void handle(String message) throws IOException;
    }

    private ZeroByteMessages() {
    }

    /** Hands each message of the client to the handler, until the client goes away. */
    static void read(Socket client, Handler handler) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                if (b == 0) {
                    handler.handle(message.toString("UTF-8"));
                    message.reset();
                } else {
                    message.write(b);
                }
            }
        } catch (IOException closed) {
            // the client went away
        }
    }

    /** Sends the message, ended by a zero byte. */
    static void write(Socket client, String message) throws IOException {
        synchronized (client) {
            OutputStream out = client.getOutputStream();
            out.write(message.getBytes(StandardCharsets.UTF_8));
            out.write(0);
            out.flush();
        }
    }

    /** Takes no new client: the port is closed only once the accepting thread has left accept(). */
    static void close(ServerSocket serverSocket, Thread accept) throws IOException {
        serverSocket.close();
        try {
            accept.join();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }
}

package printer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for a network ESC/POS thermal printer, a device that is not rebuilt here. It listens
 * on a TCP port of this machine and appends every byte it receives to a file, one connection
 * after another, so that what a ticket would have printed can be read back.
 *
 * java stubs/printer/PrinterStandIn.java PORT FILE
 */
public class PrinterStandIn {

    public static void main(String[] args) throws IOException {
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            while (true) {
                try (Socket client = server.accept();
                        InputStream in = client.getInputStream();
                        OutputStream out = new FileOutputStream(args[1], true)) {
                    in.transferTo(out);
                }
            }
        }
    }
}

/*
 * Tests the Main MIDlet by starting it once in a headless MicroEmulator and then calling its
 * command handler directly, checking the current screen and status text after each command. All
 * tests share the one static main instance and emulator state, so each relies on the one before
 * it: a3 leaves a connection open that a4 closes, and a6 ends the MIDlet. waitFor polls for
 * effects that appear asynchronously.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Alert;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.http.Connection;

/** Drives Main as MicroEmulator runs it; one emulator per JVM, so the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainTest {

    static Main main;

    @BeforeClass
    public static void startEmulator() {
        // The cast to Main on the next line needs the MIDlet loaded by the test's own class
        // loader, which this flag requests.
        Headless.main(new String[] {"--usesystemclassloader", "Main"});
        main = (Main) MIDletBridge.getCurrentMIDlet();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, then asserts once more so a timeout
        // fails rather than passing silently.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    static Alert currentAlert() throws Exception {
        waitFor(() -> main.display.getCurrent() instanceof Alert);
        return (Alert) main.display.getCurrent();
    }

    @Test
    public void a1StartShowsDisabledForm() throws Exception {
        waitFor(() -> main.display.getCurrent() == main.form);
        assertEquals("Vô hiệu hóa", main.statusItem.getText());
    }

    @Test
    public void a2ConnectFailureShowsBugAlert() throws Exception {
        // With network access off, connecting fails and Main must report it in an alert titled
        // Bug. Access is restored before the asserts so a failure here cannot break a3.
        Connection.setAllowNetworkConnection(false);
        main.commandAction(main.connectCommand, main.form);
        Alert alert = currentAlert();
        Connection.setAllowNetworkConnection(true);
        assertEquals("Bug", alert.getTitle());
        assertTrue(alert.getString().contains("No network"));
    }

    @Test
    public void a3ConnectOpensDatagramTo10000() throws Exception {
        // The peer binds loopback port 10000 before connecting so Main's datagram has a receiver.
        // The 5000 ms timeout stops receive from hanging.
        try (DatagramSocket peer = new DatagramSocket(10000, InetAddress.getByName("127.0.0.1"))) {
            main.commandAction(main.connectCommand, main.form);
            waitFor(() -> "Kết nối".equals(main.statusItem.getText()));
            main.connection.send(main.connection.newDatagram(new byte[] {42}, 1));
            peer.setSoTimeout(5000);
            DatagramPacket packet = new DatagramPacket(new byte[1], 1);
            peer.receive(packet);
            assertEquals(42, packet.getData()[0]);
        }
        // A pause and restart must leave the connected status unchanged.
        MIDletAccess access = MIDletBridge.getMIDletAccess(main);
        access.pauseApp();
        access.startApp();
        assertEquals("Kết nối", main.statusItem.getText());
    }

    @Test
    public void a4DisconnectClosesConnection() {
        main.commandAction(main.disconnectCommand, main.form);
        assertEquals("Vô hiệu hóa", main.statusItem.getText());
        // A closed connection is expected to throw on any query, which proves disconnect closed it
        // rather than only changing the label.
        assertThrows(IOException.class, main.connection::getMaximumLength);
    }

    @Test
    public void a5AboutShowsAuthor() throws Exception {
        main.commandAction(main.aboutCommand, main.form);
        assertEquals("Tác giả: Mr Nam\nStudio.example", currentAlert().getString());
    }

    @Test
    public void a6ExitEndsMidlet() throws Exception {
        main.commandAction(main.exitCommand, main.form);
        // Exit completes asynchronously, so wait until the emulator stops reporting this MIDlet as
        // current.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != main);
    }
}

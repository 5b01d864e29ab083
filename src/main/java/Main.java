/*
 * A MIDlet that shows a form with a connection status line and opens a read-only UDP datagram
 * connection to local port 10000 when the user picks connect. The connection, form and status item
 * are shared state. The form is built in startApp, so commands can only arrive after it exists.
 * Connecting runs on a worker thread through run, while disconnecting, the about box and exit run
 * directly in commandAction. Failures from opening or closing the connection are shown as an error
 * alert.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.DatagramConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements CommandListener, Runnable {

    public Display display;

    public Command connectCommand, disconnectCommand, exitCommand, aboutCommand;

    public Form form;
    /**
     * Null until connect succeeds; diconnect closes it, and it is replaced on the next connect.
     */
    public DatagramConnection connection;

    public StringItem statusItem;

    public Main() {
        display = Display.getDisplay(this);

        connectCommand = new Command("Kết nối", Command.OK, 0);
        disconnectCommand = new Command("Ngắt kết nối", Command.CANCEL, 1);

        aboutCommand = new Command("Giới thiệu về chương trình", Command.SCREEN, 2);

        exitCommand = new Command("Thoat", Command.EXIT, 3);
    }

    public void startApp() {
        // The form is built only on the first start, so a restart after pauseApp reuses the same
        // form, status text and command set.
        if (form == null) {
            form = new Form("Kết nối");

            statusItem = new StringItem("Tình trạng:", "Vô hiệu hóa");
            form.append(statusItem);

            form.addCommand(connectCommand);
            form.addCommand(aboutCommand);
            form.addCommand(exitCommand);

            form.setCommandListener(this);
        }

        display.setCurrent(form);
    }

    public void connect() {
        try {
            // This is reached through run on a worker thread, so a slow open does not block the
            // command callback.
            connection = (DatagramConnection) Connector
                    .open("datagram://127.0.0.1:10000", Connector.READ);
            // Commands are swapped only after the open succeeds, so disconnect is offered only
            // while a connection object exists.
            form.removeCommand(connectCommand);
            form.addCommand(disconnectCommand);
            display.setCurrent(form);
            statusItem.setText("Kết nối");
        } catch (Exception e) {
            error(e);
        }
    }

    public void diconnect() {
        try {
            // If close throws, the commands and status are left unchanged and only the alert is
            // shown.
            connection.close();
            form.addCommand(connectCommand);
            form.removeCommand(disconnectCommand);

            statusItem.setText("Vô hiệu hóa");
        } catch (Exception e) {
            error(e);
        }
    }

    public void error(Exception e) {
        Alert alert = new Alert("Bug", "Bug" + e, null, AlertType.ERROR);
        // Setting an Alert without a next screen returns the display to the previous screen when
        // the alert is dismissed.
        display.setCurrent(alert);
    }

    public void about() {
        Alert alert = new Alert("Giới thiệu về chương trình",
                "Tác giả: Mr Nam\nStudio.example",
                null, AlertType.INFO);
        display.setCurrent(alert);
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    
    public void run() {
        connect();
    }

    public void commandAction(Command c, Displayable d) {
        //Nếu lệnh là kết nối
        if (c == connectCommand) {
            //Tạo luồng
            Thread t = new Thread(this);
            t.start();
        }
        //Nếu lệnh là ngắt kết nối
        if (c == disconnectCommand) {
            diconnect();
        }
        //Nếu như lệnh là giớ thiệu về chương trình
        if (c == aboutCommand) {
            about();
        }
        if (c == exitCommand) {
            // destroyApp is empty, so exit does no cleanup before notifyDestroyed ends the MIDlet.
            destroyApp(false);
            notifyDestroyed();
        }
    }
}

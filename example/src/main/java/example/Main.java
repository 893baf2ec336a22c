package example;

import java.awt.EventQueue;

/**
 * Entry point that opens the main window on the event dispatch thread.
 */
public class Main {

    /**
    * @param args the command line arguments
    */
    public static void main(String[] args) throws Exception {
        EventQueue.invokeAndWait(() -> {
            try {
                new MainDialog().setVisible(true);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
    }
}

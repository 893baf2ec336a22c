package example;

/**
 * Entry point that opens the main window directly from the launching thread.
 */
public class Main {

    /**
    * @param args the command line arguments
    */
    public static void main(String[] args) throws Exception {
        new MainDialog().setVisible(true);
    }
}

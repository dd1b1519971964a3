package Client;

import java.io.IOException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * JavaFX entry class. launch() creates an instance and calls start() on the JavaFX application
 * thread.
 */
public class DemarrerManager extends Application
{
	// ------------------------------------------- PROGRAMME ------------------------------------------

    @Override
    public void start( Stage fenetreManager ) throws IOException
    {
        // Any failure to load the view is printed and the program ends, since the window is never
        // shown.
        try
        {
            // RECHERCHE LE NOUVEAU FXML
            BorderPane root = FXMLLoader.load( getClass().getResource( "../Vues/Manager.fxml" ) );
           
            // Apparence fenêtre
            fenetreManager.setScene( new Scene( root, 600, 400 ) );
            fenetreManager.setTitle( "Manager SNMP" );
            fenetreManager.setResizable(false);
            fenetreManager.show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Platform.exit();
        }
    }

    // --------------- POINT D'ENTREE DU PROGRAMME ----------------
    public static void main( String[] args )
    {
        // Blocks until the last window is closed.
        launch( args );
    }
}

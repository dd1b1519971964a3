package Serveur;

import java.io.IOException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

public class DemarrerAgent extends Application {
	
    @Override
    public void start(Stage fenetreAgent) throws IOException {
        try {  
        	// The path resolves relative to the Serveur package, so Vues must sit beside it on the
        	// classpath.
        	BorderPane root = FXMLLoader.load(getClass().getResource("../Vues/Agent.fxml")); //Chargement du fichier .fxml de l'interface
            Scene scene = new Scene(root,600.0,400.0);    
            fenetreAgent.setScene(scene);
            fenetreAgent.setTitle("Agent SNMP");
            fenetreAgent.setResizable(false);
            fenetreAgent.show();
        }    
        catch(Exception e) {  
            // A load failure is printed and the program ends, since no window opens.
            e.printStackTrace();  
            Platform.exit();
        }  
    }
    
    /**
     * fonction principale qui lance l'interface FX
     * @param args
     */
    public static void main (String [] args) {
    	launch(args);
    }
}

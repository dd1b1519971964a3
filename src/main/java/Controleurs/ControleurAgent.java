package Controleurs;

import Serveur.Agent;
import Serveur.MOCreator;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;

import org.snmp4j.smi.OID;

/**
 * Controller for the agent window. The public fields are injected by name from the FXML view
 * before initialize() runs.
 */
public class ControleurAgent implements Initializable
{
      // ----------------------------------------------------- VARIABLES -----------------------------------------------
    
    // VARIABLES AVEC LIAISON A L'INTERFACE GRAPHIQUE
    public Label   lblTitre;
    public Label   lblMsg;
	
	public Label   lblInfo;
    public Label   lblInfo2;
    public Label   lblInfo3;
    public Label   lblInfo4;
    
    public Button  btnStop;
    public Button  btnOk;
	
    public TextField txtTemps;
    
    public ListView<String> affiConsole;
	
	// VARIABLES NON LIEES, NON FINAL
    Agent agent = null;
    String addresse = null;
    String infoDisques = null;
    int nbSecondes = 0;
    
    // VARIABLES NON LIEES
    int megaByte = 1048576;
    /**
     * 1024^3 bytes. Integer division by it drops the remainder, so anything under 1 GiB is shown
     * as 0 Go.
     */
    int gigaByte = 1073741824;
    
    // OBJET - CONTROLEUR
    ControleurAgent agentCtrl; 
    
    // VARIABLES ENREGISTRES SUR L'AGENT, FINAL
    static final OID sysContact = new OID("1.3.6.1.2.1.1.4.0");

    
    
    //  -------------------------------------------------------- DEBUT -----------------------------------------------------------
    public void initialize (URL location, ResourceBundle resources)
    {   
        // Déclaration de la socket 
        Socket socket = new Socket();
        
        // Connecting a TCP socket makes the OS pick the outbound interface, and that interface's
        // address is read as the agent's IP. No data is sent. The socket is closed even when the
        // connection fails.
        try (socket)
        {
            // Connexion de la socket à une adresse quelconque (en ligne), réglable par AGENT_SONDE
            socket.connect (new InetSocketAddress(System.getenv().getOrDefault("AGENT_SONDE", "google.com"),80));
            // Récupérer l'adresse IP de la socket et la stocker telle qu'elle dans une chaine de caractères (/IP)
            addresse = socket.getLocalAddress().toString();
            System.out.println ("Adresse IP de l'agent : " + addresse);
        }   
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // If the connection failed, the title reads "Agent - null".
        lblTitre.setText ("Agent - " + addresse);
        lblMsg.setText ("");
        lblMsg.setTextFill (Color.RED);
		
		lblInfo.setText ("Dupont & Martin - 2017");
        lblInfo2.setText ("Communauté : 'public'");
        lblInfo3.setText ("Port : 161");
        lblInfo4.setText ("OID : " + sysContact.toString ());
       
        // Autorise l'utilisation du bouton Ok
        btnOk.setDisable (false);        
        // Vide la console
        affiConsole.getItems ().clear ();
    }
     
    Task threadListe = creerThreadListe ();

    /**
     * Counter loop run on a background thread. It ends after max iterations or once cancelled.
     * A task runs only once, so each Ok makes a new one.
     */
    private Task creerThreadListe ()
    {
      return new Task <Void>()
      {
        @Override
        public Void call() throws InterruptedException
        {
            int max = 1000000;
            int cycle = 0;
            
            for (int i = 1; ((i<=max) && (!isCancelled())); i++)
            {
                System.out.println ("Agent 'public' opérationnel depuis " + cycle + " seconde(s)...");
                // The newest line is inserted at index 0, so the list reads newest first.
                int secondes = cycle;
                Platform.runLater (() -> {
                    affiConsole.getItems().add (0, "Agent 'public' opérationnel depuis " + secondes + " seconde(s)...");
                    affiConsole.refresh();
                });
                
                // cycle accumulates elapsed seconds, e.g. with nbSecondes 5 the lines show 0, 5,
                // 10.
                cycle = cycle + (nbSecondes);
                // cancel(true) interrupts this sleep, which throws InterruptedException and ends
                // call().
                Thread.sleep(nbSecondes*1000);
                updateProgress(i,max);
            }
            return null;
        }
      };
    }
    
    public void btnStop(ActionEvent event) throws IOException, InterruptedException
    {  
        lblMsg.setText ("STOP - PROGRAMME AGENT");
        System.out.println ("STOP - PROGRAMME AGENT");
     
        // Autorise l'utilisation du bouton Ok
        btnOk.setDisable (false);
        // Arréte le thread
        threadListe.cancel(true);
        // Arrête l'agent SNMP démarré par Ok, ce qui libère le port 161
        if ((agentCtrl != null) && (agentCtrl.agent.getSession () != null)) agentCtrl.agent.stop ();
    }
    
    /**
     * A non-integer interval lands in the outer catch. The SNMP agent is started on a freshly
     * created controller, not on this instance.
     */
    public void btnOkClic(ActionEvent event) throws IOException, InterruptedException
    {    
        try
        {
            // Vérifie si le temps saisie est bien un entier
            nbSecondes = Integer.parseInt (txtTemps.getText());
            System.out.println ("nbSecondes : " + txtTemps.getText ());
            lblMsg.setText ("Valeur OK !");
            
            try
            {
                // Créer le second contrôleur "Agent"
                agentCtrl = new ControleurAgent ();
                // Ouvrir l'agent
                agentCtrl.initialisationAgent ();
                // Déclanche le thread                
                btnOk.setDisable (true);
                threadListe = creerThreadListe ();
                (new Thread (threadListe)).start ();
            }
            catch (Exception e)
            {
                lblMsg.setText ("Erreur thread...");
                System.out.println ("Erreur thread...\n" + e);               
            }
        }
        catch (Exception e)
        {
            lblMsg.setText ("Erreur, vous devez saisir un entier...");
            System.out.println ("Erreur, vous devez saisir un entier...");
        }

    }
    
    /**
     * Starts an SNMP agent on UDP port 161 of every interface and removes its default SNMPv2 MIB
     * objects. It then publishes a host summary as one read-only value under the sysContact OID.
     */
    private void initialisationAgent () throws IOException, InterruptedException
    {
        // Récupérer les lecteurs sur l'OS
        File[] lecteurs = File.listRoots();
        // Récupérer la mémoire maximum donnée a la JVM
        // maxMemory() returns Long.MAX_VALUE when the JVM has no heap limit, which the summary
        // below reports as "Pas de limite".
        long memoireMax = Runtime.getRuntime().maxMemory();
        // Reset so that each start builds the drive text from scratch.
        infoDisques = "";
        
        // DÉMARRER L'AGENT
        this.agent = new Agent (  "0.0.0.0/161" );
        agent.demarrerAgent ();
        // SUPPRIMER LES DONNÉES PAR DEFAUT
        agent.supprimerObjetManage (agent.getSnmpv2MIB ());
        
        // POUR CHAQUES LECTEURS (disques, dvd/cd ...)
        for( File root : lecteurs )
        { 
            // Ajouter le nom du lecteur
            infoDisques += "\n" + "Lecteur : " + root.getAbsolutePath ();
            // Ajouter l'espace total
            infoDisques += "\n" + "- Espace total : " + root.getTotalSpace () + " octets";
            // Ajouter l'espace libre
            infoDisques += "\n" + "- Espace libre : " + root.getFreeSpace () + " octets";
            // Ajouter l'espace utilisable
            infoDisques += "\n" + "- Espace utilisable : " + root.getUsableSpace () + " octets";
            // Laisser une ligne vide a la fin
            infoDisques +="\n";
        }   
        
        // ENREGISTRER LES INFOS D'ESPACE PAR LECTEUR    
        agent.enregistrerObjetManage ( 
        MOCreator.creerLectureSeule  ( 
        sysContact,                       
           "Nombre de processeurs (coeurs logiques): " + Runtime.getRuntime().availableProcessors () + 
           "\nRAM libre (JVM) : " + Runtime.getRuntime().freeMemory()/gigaByte  + " Go" +
           "\nRAM maximum (JVM) : " + ((memoireMax == Long.MAX_VALUE) ? "Pas de limite" : memoireMax/gigaByte) + " Go" +
           "\nRAM disponible (JVM) : " + Runtime.getRuntime().totalMemory()/gigaByte   + " Go" +
           "\n" + infoDisques // Ajoute les informations récuperés plus haut du lecteurs
         ));                        
    }
   
 }

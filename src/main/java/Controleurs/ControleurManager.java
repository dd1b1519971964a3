package Controleurs;

import java.io.IOException;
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

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Le Manager SNMP d'information
 */

public class ControleurManager implements Initializable
{
    // ----------------------------------------------------- VARIABLES -----------------------------------------------
    
    // VARIABLES AVEC LIAISON A L'INTERFACE GRAPHIQUE
    public Label   lblTitre;
    public Label   lblMsg;
    
    public Label   lblInfo;
    
    public ListView<String> affiConsole;
    
    public TextField  txtTemps;
    public TextField txtIp;
    public TextField txtCommu;
    public TextField txtOID;
    public TextField txtPort;
    
    public Button  btnOk;
    public Button  btnStop;

    // VARIABLES NON LIEES, STATIC
    static Snmp snmp = null;
    static String typeAdd = "udp:";
    
    // VARIABLES REMPLIES PAR L'UTILISATEUR
    /**
     * These fields are static, so the fresh controller created in btnOkClic sees the values typed
     * into this one.
     */
    static String ip = null;
    static int port = 0;
    static String communaute = null;
    static int tempsAttente = 0;
    static String OID = null;
    
    // OBJET - CONTROLEUR
    ControleurManager client;
    
    // --------------------------------------------------- DEBUT ---------------------------------------------------
    public void initialize (URL location, ResourceBundle resources)
    {  
    	lblMsg.setText ("");  
        lblMsg.setTextFill(Color.RED);
        
        lblInfo.setText ("Dupont & Martin - 2017");

        // Autorise l'utilisation du bouton Ok
        btnOk.setDisable (false); 
        // Vider la console
        affiConsole.getItems().clear();        
    }
    

    Task threadGET = creerThreadGET ();

    /**
     * Polls the agent every tempsAttente seconds and puts the newest reply at the top. It runs
     * until cancelled or until max requests. A task runs only once, so each Ok makes a new one.
     */
    private Task creerThreadGET ()
    {
      return new Task <Void>()
      {
        @Override
        public Void call() throws InterruptedException, IOException
        {
            int max = 1000000;
            int cycle = 0;
            
            for (int i = 1; ((i<=max) && (!isCancelled())); i++)
            {
                // Requête GET
                String valeur;
                try
                {
                    valeur = client.requeteGETString(new OID(OID));
                }
                // Un GET sans réponse s'affiche comme réponse de ce cycle, et l'interrogation
                // continue. Une IOException de l'envoi sort de call() et termine la tâche.
                catch (RuntimeException e)
                {
                    valeur = e.getMessage();
                }
                System.out.println (valeur);
                
                int numero = cycle;
                String reponse = valeur;
                Platform.runLater (() -> affiConsole.getItems().add(0,"GET n°" + numero + " :\n - - - - - - - - - - \n" + reponse));
                cycle++;
                
                System.out.println("\n - - - - - - - - - -");
                // With tempsAttente at 0 the requests run back to back. cancel(true) interrupts
                // this sleep.
                Thread.sleep(tempsAttente*1000);
                updateProgress(i,max);
            }
            return null;
        }
      };
    }
    
    public void btnStop(ActionEvent event) throws IOException, InterruptedException
    {  
        lblMsg.setText ("STOP - PROGRAMME MANAGER");
        System.out.println ("STOP - PROGRAMME MANAGER");
     
        // Autorise l'utilisation du bouton Ok
        btnOk.setDisable (false);
        // Arrête le thread
        threadGET.cancel(true);
        // Ferme la session SNMP ouverte par Ok ; le prochain Ok en ouvre une nouvelle
        if (snmp != null) snmp.close ();
    }
    
    // ------------------------------------------------------- TRAVAIL AVEC SNMP --------------------------------------------------------
    public void btnOkClic(ActionEvent event) throws IOException, InterruptedException
    {
        // Any parse failure, such as a non-numeric port or interval, lands in the outer catch.
        try
        {
            // RECUPERE LES INFORMATIONS REMPLIES PAR L'UTILISATEUR
            // IP
            ip = txtIp.getText();
            System.out.println ("IP : " + ip);
            // PORT
            port = Integer.parseInt(txtPort.getText());
            System.out.println ("Port : " + port);
            // COMMUNAUTE
            communaute = txtCommu.getText();
            System.out.println ("Communauté : " + communaute);
            // OID
            OID = txtOID.getText();
            System.out.println ("OID : " + OID);
            // TEMPS D'ATTENTE (en secondes, converti un peu plus bas)
            tempsAttente = Integer.parseInt(txtTemps.getText());
            System.out.println ("Temps attente : " + tempsAttente);
            
            lblMsg.setText ("Valeurs OK !");
            
            // The session runs on a new controller that works only through the static fields set
            // above.
            try 
            {
                // Initialisation ctrl
                client = new ControleurManager();
                // Démarrer une session 
                client.demarrerSession();
                
                // Appel du thread
                btnOk.setDisable (true);

                // NFORMATIONS DE LANCEMENT
                System.out.println ("\n# - Requête GET à l'adresse : " + typeAdd + ip + "/" + port + " toutes les " + tempsAttente + " seconde(s)...\n Communauté : " + communaute +  "\n OID : " + OID + " \n");
                affiConsole.getItems().add(0,"\n# - Requête GET à l'adresse : " + typeAdd + ip + "/" + port + " toutes les " + tempsAttente + " seconde(s)...\n Communauté : " + communaute +  "\n OID : " + OID + " \n");               
                affiConsole.refresh();
                
                // Déclanche le thread
                threadGET = creerThreadGET ();
                (new Thread (threadGET)).start ();
            }
            catch (Exception e){
                lblMsg.setText ("Erreur thread...");
                System.out.println ("Erreur thread...\n" + e);               
            } 

        } catch (Exception e)
        {
            lblMsg.setText ("Erreur, valeurs incorrectes...");
            System.out.println ("Erreur, valeurs incorrectes...");
        }

    } 

    // GET Valeur string/texte
    private String requeteGETString (OID oid) throws IOException
    {
        // Only the first variable binding of the reply is read.
        ResponseEvent event = requeteGET(new OID[] {oid});
        return event.getResponse().get(0).getVariable().toString();
    }
    
    // GET réception de l'information
    private ResponseEvent requeteGET(OID oids[]) throws IOException
    {
        PDU pdu = new PDU();
        for ( OID oid : oids )
        {
            pdu.add( new VariableBinding( oid ) );
        }
        // GET fetches exactly the listed OIDs, one binding each, with no walking.
        pdu.setType( PDU.GET );
        // Synchronous send that blocks until a reply arrives or every try times out. With the
        // target below that is about 4 s (1 + 3 tries of 1000 ms each).
        ResponseEvent event = snmp.send( pdu, cibleGET(), null);
        if((event != null) && (event.getResponse() != null))
        {
            return event;
        }
        throw new RuntimeException("Le délai de la requête 'GET' est dépassé...");
    }

    // GET envoi sur agent cible
    private Target cibleGET()
    {        
        Address addresseCible = GenericAddress.parse( typeAdd + ip + "/" + port);
                
        CommunityTarget target = new CommunityTarget ();
  
        target.setCommunity( new OctetString (communaute ));
        target.setAddress( addresseCible );
        target.setRetries( 3 );
        target.setTimeout( 1000 );
        // Version 2c authenticates by community string alone, so it must match the community the
        // agent accepts.
        target.setVersion( SnmpConstants.version2c );
        
        return target;
    }
	
    // Ouverture du port
    private void demarrerSession() throws IOException
    {
       try
       {
           // Binds a UDP socket on an ephemeral local port. listen() starts the thread that
           // receives replies; without it no response is ever seen.
           TransportMapping transport = new DefaultUdpTransportMapping();
           snmp = new Snmp( transport);
           transport.listen();
       }
       
       catch (Exception e)
       {
           // The failure is passed on to the caller, which then starts no polling.
           System.out.println ("Erreur démarrage session : " + e);
           throw e;
       }
    }
 }

/*
 * Runs the agent and manager windows under JUnit. Each window is built by the program's own
 * start() on the JavaFX thread, then its fields are filled, its buttons fired and its labels or
 * console lines checked through scene lookups. The ordering annotation keeps the agent test first.
 * The agent it starts last is never stopped, so it answers the manager test on UDP 161.
 */
package Controleurs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import Client.DemarrerManager;
import Serveur.DemarrerAgent;

/**
 * Les deux fenêtres, ouvertes par leur propre start(). Le manager interroge l'agent démarré
 * par le premier test (port UDP 161 : lancer en root).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class FenetresTest {

	/**
	 * Console line expected right after an agent starts, before a second has elapsed; the agent
	 * test counts these lines to tell one start from two.
	 */
	private static final String DEBUT_AGENT = "Agent 'public' opérationnel depuis 0 seconde(s)...";

	@BeforeAll
	public static void demarrerJavaFX() {
		// Starts the JavaFX runtime once for the class, so Platform.runLater in surFX has a thread
		// to run on; a second startup in the same JVM throws IllegalStateException.
		Platform.startup(() -> {});
	}

	@Test
	@Order(1)
	public void fenetreAgent() throws Exception {
		// La sonde d'adresse vise AGENT_SONDE=localhost (pom.xml), port 80
		Scene scene;
		// Holds a loopback listener on port 80 only while the window is built, so the address
		// probe finds a server; try-with-resources closes it before the assertions.
		try (ServerSocket sonde = new ServerSocket(80, 1, InetAddress.getLoopbackAddress())) {
			scene = ouvrir(new DemarrerAgent());
		}
		assertEquals("Agent - /127.0.0.1", ((Label) scene.lookup("#lblTitre")).getText());
		Label lblMsg = (Label) scene.lookup("#lblMsg");
		Button btnOk = (Button) scene.lookup("#btnOk");
		ListView<?> console = (ListView<?>) scene.lookup("#affiConsole");
		assertEquals("Communauté : 'public'", ((Label) scene.lookup("#lblInfo2")).getText());
		assertEquals("Port : 161", ((Label) scene.lookup("#lblInfo3")).getText());
		assertEquals("OID : 1.3.6.1.2.1.1.4.0", ((Label) scene.lookup("#lblInfo4")).getText());

		saisir(scene, "#txtTemps", "un");
		cliquer(scene, "#btnOk");
		assertEquals("Erreur, vous devez saisir un entier...", lblMsg.getText());

		saisir(scene, "#txtTemps", "1");
		cliquer(scene, "#btnOk");
		assertEquals("Valeur OK !", lblMsg.getText());
		// Waits for the start line before querying, so the GET does not race the agent opening its
		// port.
		attendre(() -> console.getItems().contains(DEBUT_AGENT));
		assertTrue(requeteGet().startsWith("Nombre de processeurs"));

		cliquer(scene, "#btnStop");
		assertEquals("STOP - PROGRAMME AGENT", lblMsg.getText());
		assertFalse(btnOk.isDisabled());

		// Ok après Stop : un nouvel agent sur le port 161 et une nouvelle tâche
		cliquer(scene, "#btnOk");
		assertEquals("Valeur OK !", lblMsg.getText());
		// The first start line stays in the console, so a second start shows as a count of two.
		attendre(() -> console.getItems().stream().filter(DEBUT_AGENT::equals).count() == 2);
		assertTrue(requeteGet().startsWith("Nombre de processeurs"));
	}

	@Test
	@Order(2)
	public void fenetreManager() throws Exception {
		Scene scene = ouvrir(new DemarrerManager());
		Label lblMsg = (Label) scene.lookup("#lblMsg");
		ListView<?> console = (ListView<?>) scene.lookup("#affiConsole");
		saisir(scene, "#txtIp", "127.0.0.1");
		// A non-numeric port must make the form report incorrect values.
		saisir(scene, "#txtPort", "port");
		saisir(scene, "#txtCommu", "public");
		saisir(scene, "#txtOID", "1.3.6.1.2.1.1.4.0");
		saisir(scene, "#txtTemps", "1");
		cliquer(scene, "#btnOk");
		assertEquals("Erreur, valeurs incorrectes...", lblMsg.getText());

		saisir(scene, "#txtPort", "161");
		cliquer(scene, "#btnOk");
		// Waits for the first GET of the series, numbered 0, to show the value served by the agent
		// left running by the first test.
		attendre(() -> console.getItems().stream()
				.anyMatch(l -> l.toString().startsWith("GET n°0") && l.toString().contains("Nombre de processeurs")));

		cliquer(scene, "#btnStop");
		assertEquals("STOP - PROGRAMME MANAGER", lblMsg.getText());

		// Ok après Stop : une nouvelle série de GET
		cliquer(scene, "#btnOk");
		// Numbering restarts at 0 after Stop then Ok, so two lines starting with GET n°0 mean a
		// second series ran.
		attendre(() -> console.getItems().stream().filter(l -> l.toString().startsWith("GET n°0")).count() == 2);
		cliquer(scene, "#btnStop");

		// Rien n'écoute sur le port 162 : le GET sans réponse s'affiche, la tâche continue
		saisir(scene, "#txtPort", "162");
		cliquer(scene, "#btnOk");
		// Only index 0 is checked, so the latest timeout message is expected to be listed first.
		attendre(() -> console.getItems().get(0).toString().contains("Le délai de la requête 'GET' est dépassé..."));
		cliquer(scene, "#btnStop");
	}

	// ------------------------------------------- OUTILS -------------------------------------------

	private static <T> T surFX(Callable<T> action) throws Exception {
		// The action runs on the JavaFX thread; get waits at most 20 seconds and either rethrows
		// the action's failure wrapped in ExecutionException or throws TimeoutException.
		FutureTask<T> tache = new FutureTask<>(action);
		Platform.runLater(tache);
		return tache.get(20, TimeUnit.SECONDS);
	}

	private static Scene ouvrir(Application programme) throws Exception {
		// A Stage must be created on the JavaFX thread, so the whole start() call goes through
		// surFX.
		return surFX(() -> {
			Stage fenetre = new Stage();
			programme.start(fenetre);
			return fenetre.getScene();
		});
	}

	private static void saisir(Scene scene, String id, String texte) throws Exception {
		surFX(() -> {
			((TextField) scene.lookup(id)).setText(texte);
			return null;
		});
	}

	private static void cliquer(Scene scene, String id) throws Exception {
		surFX(() -> {
			((Button) scene.lookup(id)).fire();
			return null;
		});
	}

	private static void attendre(Callable<Boolean> condition) throws Exception {
		// Polls every 100 ms until a 20-second deadline; each check goes through surFX, so one
		// check can itself wait up to 20 seconds.
		long fin = System.currentTimeMillis() + 20000;
		while (!surFX(condition)) {
			if (System.currentTimeMillis() > fin) {
				fail("Délai dépassé");
			}
			Thread.sleep(100);
		}
	}

	private static String requeteGet() throws Exception {
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		// listen() lets the synchronous send receive the reply on this client's own UDP port.
		snmp.listen();
		try {
			CommunityTarget cible = new CommunityTarget(GenericAddress.parse("udp:127.0.0.1/161"), new OctetString("public"));
			cible.setVersion(SnmpConstants.version2c);
			// Version 2c with community public, which the agent accepts for reading.
			cible.setTimeout(2000);
			PDU pdu = new PDU();
			pdu.add(new VariableBinding(new OID("1.3.6.1.2.1.1.4.0")));
			ResponseEvent reponse = snmp.send(pdu, cible);
			return reponse.getResponse().get(0).getVariable().toString();
		} finally {
			snmp.close();
		}
	}
}

package Serveur;

import java.io.File;
import java.io.IOException;

import org.snmp4j.TransportMapping;
import org.snmp4j.agent.BaseAgent;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.agent.DuplicateRegistrationException;
import org.snmp4j.agent.MOGroup;
import org.snmp4j.agent.ManagedObject;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.mo.snmp.SnmpNotificationMIB;
import org.snmp4j.agent.mo.snmp.SnmpTargetMIB;
import org.snmp4j.agent.mo.snmp.StorageType;
import org.snmp4j.agent.mo.snmp.VacmMIB;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * L'agent SNMP : écoute en UDP sur l'adresse donnée, accepte la communauté 'public'
 * en SNMP v1/v2c, en lecture seule sur tout l'arbre
 */
public class Agent extends BaseAgent {

	// Adresse d'écoute (IP/port)
	private String adresse;

	/**
	 * Créer l'agent, sans fichier de configuration (aucune persistance)
	 * @param adresse adresse d'écoute UDP, par exemple "0.0.0.0/161"
	 */
	public Agent(String adresse) {
		// Le compteur de démarrages est obligatoire pour BaseAgent
		super(new File(System.getProperty("java.io.tmpdir"), "Agent.BC.cfg"), null,
				new CommandProcessor(new OctetString(MPv3.createLocalEngineID())));
		this.adresse = adresse;
	}

	/**
	 * Initialise puis démarre l'agent : il écoute au retour de la méthode
	 * @throws IOException si le port ne peut pas être ouvert
	 */
	public void demarrerAgent() throws IOException {
		init();
		finishInit();
		run();
	}

	/**
	 * Retire un groupe d'objets managés du serveur de l'agent
	 * @param groupe le groupe à retirer
	 */
	public void supprimerObjetManage(MOGroup groupe) {
		groupe.unregisterMOs(server, getContext(groupe));
	}

	/**
	 * Enregistre un objet managé sur le serveur de l'agent
	 * @param mo l'objet à publier
	 * @throws IOException si l'OID est déjà enregistré
	 */
	public void enregistrerObjetManage(ManagedObject mo) throws IOException {
		try {
			server.register(mo, null);
		} catch (DuplicateRegistrationException e) {
			throw new IOException(e);
		}
	}

	@Override
	protected void initTransportMappings() throws IOException {
		transportMappings = new TransportMapping[] { new DefaultUdpTransportMapping(new UdpAddress(adresse)) };
	}

	@Override
	protected void addCommunities(SnmpCommunityMIB communityMIB) {
		// Communauté 'public' -> nom de sécurité 'cpublic', contexte par défaut
		communityMIB.addSnmpCommunityEntry(new OctetString("public2public"), new OctetString("public"),
				new OctetString("cpublic"), agent.getContextEngineID(), new OctetString(), new OctetString(),
				StorageType.nonVolatile);
	}

	@Override
	protected void addViews(VacmMIB vacm) {
		// Lecture de tout l'arbre pour 'cpublic' en v1 et v2c, aucune écriture
		vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString("cpublic"), new OctetString("v1v2group"),
				StorageType.nonVolatile);
		vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString("cpublic"), new OctetString("v1v2group"),
				StorageType.nonVolatile);
		vacm.addAccess(new OctetString("v1v2group"), new OctetString(), SecurityModel.SECURITY_MODEL_ANY,
				SecurityLevel.NOAUTH_NOPRIV, VacmMIB.vacmExactMatch, new OctetString("lecture"), new OctetString(),
				new OctetString(), StorageType.nonVolatile);
		vacm.addViewTreeFamily(new OctetString("lecture"), new OID("1"), new OctetString(), VacmMIB.vacmViewIncluded,
				StorageType.nonVolatile);
	}

	// Aucun utilisateur USM, aucune cible de notification, aucun objet propre
	@Override
	protected void addUsmUser(USM usm) {
	}

	@Override
	protected void addNotificationTargets(SnmpTargetMIB targetMIB, SnmpNotificationMIB notificationMIB) {
	}

	@Override
	protected void registerManagedObjects() {
	}

	@Override
	protected void unregisterManagedObjects() {
	}
}

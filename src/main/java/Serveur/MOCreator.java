package Serveur;

import org.snmp4j.agent.mo.MOAccessImpl;
import org.snmp4j.agent.mo.MOScalar;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

/**
 * Une classe qui permet de créer un objet implémentant l'interface ManagedObject
 * à partir d'un identifiant et d'un objet qui contient la valeur de cet objet
 */
public class MOCreator {
	
	/**
	 * Créer un objet MOScalar à partir d'un identifiant et d'un objet qui contient 
	 * la valeur de cet objet
	 * @param oid identifiant
	 * @param valeur qui sera forcément non modifiable
	 * @return le mo contenant la valeur
	 */
	public static MOScalar creerLectureSeule(OID oid, Object valeur) {
		// The value is converted once at creation, and read-only access makes SNMP set requests on
		// this OID fail.
		return new MOScalar(oid, MOAccessImpl.ACCESS_READ_ONLY, recupererVariable(valeur));
	}
	
	/**
	 * Récupère la variable à partir de l'objet contenant la valeur de l'objet
	 * @param valeur Objet contenant l'objet
	 * @return la variable de la valeur
	 */
	private static Variable recupererVariable(Object valeur) {
        if (valeur instanceof String) {
            return new OctetString((String)valeur);
        }
        // Only String values are handled. Any other type fails here, and a null value throws
        // NullPointerException from getClass.
        throw new IllegalArgumentException("Type non géré : " + valeur.getClass());
    }
}

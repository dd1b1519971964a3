/*
 * Checks that MOCreator.creerLectureSeule refuses a non-string value, here the integer 42, with
 * IllegalArgumentException.
 */
package Serveur;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.snmp4j.smi.OID;

public class MOCreatorTest {

	@Test
	public void refuseUneValeurQuiNEstPasUneChaine() {
		assertThrows(IllegalArgumentException.class,
				() -> MOCreator.creerLectureSeule(new OID("1.3.6.1.2.1.1.4.0"), 42));
	}
}

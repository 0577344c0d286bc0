/*
 * Checks that convertObjectToHexa writes the standard Java serialization of an object as
 * lower-case hex that ObjectInputStream reads back unchanged, and that an object which is not
 * serializable is refused.
 */
package brisaren.jade.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.Test;

class JavaObjectSerializerTest {

    @Test
    void hexaReadsBackAsFWDefaultServletActionDecodesIt() throws Exception {
        List<String> bean = new ArrayList<String>();
        // The accented character checks that non-ASCII text survives the round trip.
        bean.add("viewBean état");
        String hexa = JavaObjectSerializer.convertObjectToHexa(bean);
        assertTrue(hexa.matches("[0-9a-f]+"));
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Hex.decodeHex(hexa.toCharArray())));
        assertEquals(bean, in.readObject());
        in.close();
    }

    @Test
    void notSerializableObjectFails() {
        // Object does not implement Serializable, so the serialization stream throws.
        assertThrows(NotSerializableException.class, () -> JavaObjectSerializer.convertObjectToHexa(new Object()));
    }
}

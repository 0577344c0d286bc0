package brisaren.jade.client.util;

import com.eaio.uuid.UUID;

import java.util.Calendar;

/**
 * Cette classe da créer des nombres long UID.
 */
public final class JadeUUIDGenerator {
    /**
     * Shared across calls and added into the low digits of every long UID.
     */
    private static long currentCounter = 1;
    public static final int UUID_LENGTH = 36;
    public static final char UUID_SEPARATOR = '-';
    /**
     * Positions of '-' in the 36-character 8-4-4-4-12 form.
     */
    public static final int[] UUID_SEPARATOR_INDEXES = { 8, 13, 18, 23 };

    /**
     * Créer une nouvelle instance de la classe JadeUUIDGenerator.
     */
    private JadeUUIDGenerator() {
        // no instance
    }

    /**
     * Créer un nouveau UID de type long.
     */
    public static Long createLongUID() {
        long serial;
        Calendar cal = Calendar.getInstance();
        serial = cal.get(Calendar.YEAR);
        // Mixed-radix packing of the date fields. Calendar.MONTH is zero-based, 0 to 11.
        serial = serial * 12 + cal.get(Calendar.MONTH);
        serial = serial * 31 + cal.get(Calendar.DAY_OF_MONTH);
        serial = serial * 24 + cal.get(Calendar.HOUR_OF_DAY);
        serial = serial * 60 + cal.get(Calendar.MINUTE);
        serial = serial * 60 + cal.get(Calendar.SECOND);
        // Shifts left by six decimal digits to leave room for the counter.
        serial = serial * 1000000;
        synchronized (JadeUUIDGenerator.class) {
            serial = serial + currentCounter++;
        }

        return serial;
    }

    /**
     * Crée un UUID sous forme de string.
     */
    public static String createStringUUID() {
        return (new UUID()).toString().toUpperCase();
    }

}

/*
 * Registers with iText's FontFactory the fonts found in the "fonts" folder under the Jade home
 * directory, or under a given root, and warns when it registers none.
 */
package brisaren.framework.printing.itext;

import com.lowagie.text.FontFactory;

import brisaren.jade.common.Jade;
import brisaren.jade.log.JadeLogger;

public final class FWIFontManager {

    static void register() {
        String root = Jade.getInstance().getHomeDir();
        register(root);
    }

    static void register(String root) {
        String fontPath = root + "/fonts/";

        int count = FontFactory.registerDirectory(fontPath);

        if (count == 0) {
            JadeLogger.warn(FWIFontManager.class, "Aucune police de caractères trouvée dans " + fontPath);
        }

    }

    private FWIFontManager() {
    }
}

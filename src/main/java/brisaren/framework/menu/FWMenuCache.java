/*
 * Eagerly created singleton that parses menu files into FWMenuHandler objects keyed by menu id,
 * shared by every session. addFile and getMenuHandler both lock the cache, and a later menu with
 * an id already known replaces the earlier handler.
 */
package brisaren.framework.menu;

import brisaren.jade.client.util.JadeUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Cache des menus lus dans les fichiers de menus (éléments <tt>&lt;menu id&gt;</tt>), partagé par toutes les sessions.
 */
public final class FWMenuCache {
    private static FWMenuCache instance = new FWMenuCache();

    public static FWMenuCache getInstance() {
        return instance;
    }

    private Map menus = new HashMap();

    private FWMenuCache() {
    }

    /**
     * Lit un fichier de menus (trouvé comme les autres fichiers de configuration) et garde chacun de ses menus.
     */
    public synchronized void addFile(String fileName) throws Exception {
        InputStream in = JadeUtil.getBrisarenInputStream(fileName);
        // A file that cannot be found fails here, before any parsing.
        if (in == null) {
            throw new Exception("MENU: file " + fileName + " not found.");
        }
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
        Element root = doc.getDocumentElement();
        // A root named menu is itself the single menu; otherwise every menu element at any depth
        // below the root is kept under its id attribute, which is an empty string when missing.
        if ("menu".equals(root.getNodeName())) {
            menus.put(root.getAttribute("id"), new FWMenuHandler(fileName, root));
        } else {
            NodeList list = root.getElementsByTagName("menu");
            for (int i = 0; i < list.getLength(); i++) {
                Element menu = (Element) list.item(i);
                menus.put(menu.getAttribute("id"), new FWMenuHandler(fileName, menu));
            }
        }
    }

    /**
     * Retourne le menu, null s'il n'est pas connu.
     */
    public synchronized FWMenuHandler getMenuHandler(String menuId) throws Exception {
        return (FWMenuHandler) menus.get(menuId);
    }
}

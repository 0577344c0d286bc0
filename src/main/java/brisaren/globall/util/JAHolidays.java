package brisaren.globall.util;

import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.client.xml.JadeXmlReader;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Classe utilitaire qui permet de charger une liste de jours fériés à partir d'un fichier XML.
 */ 
public final class JAHolidays implements Serializable {

    /**
     * Attribute names are compared with their exact case in load(), while the YEAR, MONTH and DAY
     * tag names are matched ignoring case.
     */
    public static final String ATTR_NAME = "NAME";

    // Nom des attributs dans le fichier XML
    public static final String ATTR_VALUE = "VALUE";

    private static final long serialVersionUID = 1L;

    // Eléments XML
    public static final String TAG_DAY = "DAY";

    /**
     * Expected layout: HOLIDAYS holds YEAR elements, each YEAR holds MONTH elements, and each
     * MONTH holds DAY elements. Every level carries a numeric VALUE attribute, and DAY may also
     * carry NAME and further attributes.
     */
    public static final String TAG_HOLIDAYS = "HOLIDAYS";

    public static final String TAG_MONTH = "MONTH";

    public static final String TAG_YEAR = "YEAR";

    // map associant chaque date (AMJ) à son jour férié
    private TreeMap tree = new TreeMap();

    // fichier XML
    private String xmlFileName = null;

    /**
     * Starts with an empty list. Nothing is read here, because only the other constructor sets the
     * file name.
     */
    public JAHolidays() {

    }

    /**
     * Crée la liste et la charge à partir du fichier XML donné.
     */
    public JAHolidays(String theXmlFileName) {
        super();

        xmlFileName = theXmlFileName;

        // Loading errors are logged and never thrown, so the new object may be empty or hold only
        // the holidays read before the failure.
        load();
    }

    /**
     * Ajout d'une date à la liste
     */
    public void addHoliday(JADate date) {
        addHoliday(date, null);
    }

    /**
     * Ajout d'une date à la liste
     */
    public void addHoliday(JADate date, String name) {
        addHoliday(new JAHoliday(date, name));
    }

    /**
     * Ajout d'un jour férié à la liste
     */
    public void addHoliday(JAHoliday holiday) {
        if (holiday == null) {
            return;
        }
        // A date already listed keeps its first holiday. A later holiday for the same date is
        // ignored rather than replacing it.
        if (!contains(holiday.getDate())) {
            // Entries are keyed by toAMJ(), so lookups with any JADate having the same AMJ value
            // find this entry.
            tree.put(holiday.getDate().toAMJ(), holiday);
        }
    }

    /**
     * Ajout d'un jour férié à la liste
     */
    public void addHoliday(String dateStr) {
        addHoliday(dateStr, null);
    }

    /**
     * Ajout d'un jour férié à la liste
     */
    public void addHoliday(String dateStr, String name) {
        try {
            // An unparseable date string is reported through catchException, and nothing is added.
            addHoliday(new JADate(dateStr), name);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "addHoliday", e);
        }
    }

    /**
     * Cette méthode permet de changer la date d'un jour férié dans la liste
     */
    public void changeDate(JADate datePrec, JADate dateCour) {
        JAHoliday hol;

        // Refuses to move onto a date that is already taken, so one holiday never overwrites
        // another. This also makes a move onto the same date a no-op.
        if (contains(dateCour)) {
            return;
        }

        hol = getHoliday(datePrec);
        if (hol == null) {
            return;
        }

        try {
            // The old key is removed before the new one is inserted, and the holiday's own date is
            // updated last so that the map key and getDate() agree.
            tree.remove(datePrec.toAMJ());

            tree.put(dateCour.toAMJ(), hol);

            // changer la propriété privée dans le jour férié
            hol._setDate(dateCour);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "changeDate", e);
        }
    }

    /**
     * Cette méthode permet de changer la date d'un jour férié dans la liste
     */
    public void changeDate(String datePrec, String dateCour) {
        try {
            changeDate(new JADate(datePrec), new JADate(dateCour));
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "changeDate", e);
        }
    }

    /**
     * Vide la liste
     */
    public void clear() {
        tree.clear();
    }

    /**
     * Indique si la date fait partie de la liste
     * 
     * @param date
     *            date à tester
     * @return true si la date est dans la liste
     */
    public boolean contains(JADate date) {
        if (date == null) {
            return false;
        }
        return tree.containsKey(date.toAMJ());
    }

    /**
     * Indique si la date fait partie de la liste
     * 
     * @param dateStr
     *            date à tester
     * @return true si la date est dans la liste
     */
    public boolean contains(String dateStr) {
        try {
            // Unparseable strings count as absent and are not logged, whereas addHoliday and
            // removeHoliday report the error.
            return contains(new JADate(dateStr));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Retourne un iterator sur l'ensemble des dates
     */
    public Iterator dates() {
        // Keys come out in the TreeMap order of the AMJ values, and elements() follows the same
        // order.
        return tree.keySet().iterator();
    }

    /**
     * Retourne un iterator sur l'ensemble des jours fériés
     */
    public Iterator elements() {
        return tree.values().iterator();
    }

    /**
     * Cherche un jour férié par sa date.
     * 
     * @param date
     *            la date à chercher
     * @return le jour férié correspondant ou null
     */
    public JAHoliday getHoliday(JADate date) {
        if (date == null) {
            return null;
        }
        Object x = tree.get(date.toAMJ());

        if (x == null) {
            return null;
        } else {
            return (JAHoliday) x;
        }
    }

    /**
     * Cherche un jour férié par sa date.
     * 
     * @param dateStr
     *            la date str à chercher
     * @return le jour férié correspondant ou null
     */
    public JAHoliday getHoliday(String dateStr) {
        try {
            return getHoliday(new JADate(dateStr));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Indique si la liste est vide
     * 
     * @return true si la liste est vide
     */
    public boolean isEmpty() {
        return tree.isEmpty();
    }

    /**
     * Chargement de la liste des jours fériés à partir du fichier XML
     */
    private void load() {
        // Cleared first, so a reload replaces the list instead of merging into it. A null file
        // name leaves the list empty.
        clear();

        // test xml file name
        if (xmlFileName == null) {
            return;
        }

        // load xml file
        InputStream in = null;
        try {
            in = JadeUtil.getBrisarenInputStream(xmlFileName);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_load", e);
            return;
        }

        // parse xml
        try {
            JadeLogger.info(this, " -> loading holidays from " + xmlFileName); //$NON-NLS-1$

            Document document = null;
            try {
                // A parse failure is only logged at info level and leaves the list empty.
                document = JadeXmlReader.parseFile(in);
            } catch (Exception e) {
                JadeLogger.info(this, " Holidays not loaded: " + e);
                return;
            }

            // test document
            if (document == null) {
                return;
            }

            // <HOLIDAYS>
            Element elem = null;
            try {
                // get node root
                elem = (Element) document.getElementsByTagName(JAHolidays.TAG_HOLIDAYS).item(0);
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "_load", e);
            }
            if (elem == null) {
                JadeLogger.warn(this, " Holidays -> no TAG <" + JAHolidays.TAG_HOLIDAYS + "> found");
                return;
            }
            if (!elem.hasChildNodes()) {
                return;
            }

            // level 1
            NodeList yearNodes = elem.getChildNodes();
            for (int yearIndex = 0; yearIndex < yearNodes.getLength(); yearIndex++) {
                // Whitespace text nodes and other non-element children are skipped by the type and
                // name check.
                Node yearNode = yearNodes.item(yearIndex);

                // <YEAR>
                if ((yearNode.getNodeType() != Node.ELEMENT_NODE)
                        || !yearNode.getNodeName().equalsIgnoreCase(JAHolidays.TAG_YEAR)) {
                    continue;
                }

                // read attribut VALUE
                int vyear = 0;
                try {
                    // A missing VALUE gives an empty string, which parseInt rejects. The error is
                    // logged, vyear stays 0, and the whole YEAR is skipped along with its months.
                    vyear = Integer.parseInt(((Element) yearNode).getAttribute(JAHolidays.ATTR_VALUE));
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_load", e);
                }
                // Zero and negative values are skipped as well. No upper bound is checked here.
                if (vyear <= 0) {
                    continue;
                }

                // level 2
                NodeList monthNodes = yearNode.getChildNodes();
                for (int monthIndex = 0; monthIndex < monthNodes.getLength(); monthIndex++) {
                    Node monthNode = monthNodes.item(monthIndex);

                    // <MONTH>
                    if ((monthNode.getNodeType() != Node.ELEMENT_NODE)
                            || !monthNode.getNodeName().equalsIgnoreCase(JAHolidays.TAG_MONTH)) {
                        continue;
                    }

                    // read attribut VALUE
                    int vmonth = 0;
                    try {
                        // Same rule as for YEAR: a missing, non-numeric or non-positive VALUE
                        // skips the MONTH and all its days.
                        vmonth = Integer.parseInt(((Element) monthNode).getAttribute(JAHolidays.ATTR_VALUE));
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(this, "_load", e);
                    }
                    if (vmonth <= 0) {
                        continue;
                    }

                    // level 3
                    NodeList dayNodes = monthNode.getChildNodes();
                    for (int dayIndex = 0; dayIndex < dayNodes.getLength(); dayIndex++) {
                        Node dayNode = dayNodes.item(dayIndex);

                        // <DAY>
                        if ((dayNode.getNodeType() != Node.ELEMENT_NODE)
                                || !dayNode.getNodeName().equalsIgnoreCase(JAHolidays.TAG_DAY)) {
                            continue;
                        }

                        // read attribut VALUE
                        int vday = 0;
                        try {
                            // Same rule again: a DAY without a positive numeric VALUE is skipped.
                            vday = Integer.parseInt(((Element) dayNode).getAttribute(JAHolidays.ATTR_VALUE));
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(this, "_load", e);
                        }
                        if (vday <= 0) {
                            continue;
                        }

                        // read attribute NAME = libellé du jour férié
                        String vname = ((Element) dayNode).getAttribute(JAHolidays.ATTR_NAME);

                        // créer la date
                        JADate date = new JADate(vday, vmonth, vyear);

                        // créer le jour férié
                        JAHoliday holiday = new JAHoliday(date, vname);

                        // ajouter à la liste
                        try {
                            // An absent NAME attribute gives an empty string, not null. A date
                            // repeated in the file keeps the holiday from its first DAY.
                            this.addHoliday(holiday);
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(this, "_load", e);
                        }

                        // itérer les attributs pour récupérer les attributs supplémentaires

                        NamedNodeMap attrs = ((Element) dayNode).getAttributes();

                        // Every other attribute is passed to setName under its lower-cased name,
                        // e.g. FR="x" becomes setName("fr", "x"). NAME and VALUE are excluded by
                        // exact case, so an attribute spelled "name" is passed on too.
                        for (int attrIndex = 0; attrIndex < attrs.getLength(); attrIndex++) {
                            Node attrNode = attrs.item(attrIndex);

                            if (attrNode.getNodeType() != Node.ATTRIBUTE_NODE) {
                                continue;
                            }
                            if (attrNode.getNodeName().equals(JAHolidays.ATTR_NAME)) {
                                continue;
                            }
                            if (attrNode.getNodeName().equals(JAHolidays.ATTR_VALUE)) {
                                continue;
                            }

                            // ajouter les attributs supplémentaires
                            holiday.setName(attrNode.getNodeName().toLowerCase(), attrNode.getNodeValue());
                        }

                    }

                }

            }

            // Any unexpected exception during the walk ends in the outer catch as a warning, and
            // the holidays added so far are kept.
            JadeLogger.info(this, " -> holidays loaded from " + xmlFileName); //$NON-NLS-1$
        } catch (Exception e) {
            JadeLogger.warn(this, " Holidays not loaded: " + e);
        }

    }

    /**
     * Suppression d'une date de la liste des jours fériés
     * 
     * @param date
     *            à supprimer
     */
    public void removeHoliday(JADate date) {
        if (date == null) {
            return;
        }
        try {
            // Removing a date that is not listed changes nothing.
            tree.remove(date.toAMJ());
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "removeHoliday", e);
        }
    }

    /**
     * Suppression d'un jour férié de la liste des jours fériés
     * 
     * @param holiday
     *            jour férié à supprimer
     */
    public void removeHoliday(JAHoliday holiday) {
        if (holiday == null) {
            return;
        }
        removeHoliday(holiday.getDate());
    }

    /**
     * Suppression d'une date de la liste des jours fériés
     * 
     * @param dateStr
     *            date à supprimer
     */
    public void removeHoliday(String dateStr) {
        try {
            removeHoliday(new JADate(dateStr));
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "removeHoliday", e);
        }
    }

    /**
     * Retourne le nombre d'éléments
     * 
     * @return le nombre d'éléments
     */
    public int size() {
        return tree.size();
    }
}

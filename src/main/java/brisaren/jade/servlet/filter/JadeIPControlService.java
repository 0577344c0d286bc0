/*
 * Singleton that holds the allowed proxies and allowed address ranges read from an XML
 * configuration node, answers accept-or-throw checks for the filter, and counts refusals.
 * initialize hands the proxies and addresses children to the two parse methods. These normalise
 * every value to a 19-character form of four groups of four characters, so checks can compare
 * proxies position by position and range bounds as 16-digit numbers. An empty set means no
 * restriction of that kind. The refusal map is shared by request threads and is only updated under
 * its own lock.
 */
package brisaren.jade.servlet.filter;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeCounter;
import brisaren.jade.client.util.JadeRangeDefinition;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Objet destiné à contrôler l'adresse IP d'où provient une connection
 * et le proxy par lequel a transité la requète. Les adresses i sont
 * comparées aux adresses et proxies autorisées, sous forme de domaines
 * possibles ou d'adresses exactes.
 * <p>
 * Rien sur le proxy laisse passer tous les proxies, rien sur les adresses
 * laisse passer toutes les adresses. Le filtre du proxy ne fait rien si aucun proxy
 * particulier ne transmet la requète (connection directe par exemple)
 * <p>
 * <pre>
 * Configuration du service:
 *
 *      <properties>
 *        . . .
 *        <user class="brisaren.jade.servlet.filter.JadeIPControlService">
 *              <description>
 *                         Service to control IP addresses that access this application via browser.
 *              </description>
 *
 *              <proxies>
 *                      <proxy>203.0.113.4</proxy>
 *                      . . .
 *              </proxies>
 *
 *              <addresses>
 *                      <range>
 *                              <from>**.**.**.**</from>
 *                              <to>**.***.***.***</to>
 *                      </range>
 *                      . . .
 *              </addresses>
 *
 *        </user>
 *        . . .
 *
 *      </properties>
 * </pre>
 * <p>
 * De façon à simplifier les comparaisons avec les adresses stockées, elles sont toujours
 * converties en format 4x4: nnnn.nnnn.nnnn.nnnn
 *
 * @see brisaren.jade.servlet.filter.JadeIPControlFilter
 */
public final class JadeIPControlService extends JadeAbstractService {
	/**
	 * Element names are compared case-insensitively by initialize and the parse methods.
	 */
	private static final String ADDRESSES = "addresses";
	private static final String FROM = "from";
	private static final String PROXIES = "proxies";
	private static final String PROXY = "proxy";
	private static final String RANGE = "range";
	private static JadeIPControlService singleton = null;
	private static final String TO = "to";

	static {
		// Created eagerly in the static initializer, so getInstance never returns null; until
		// initialize runs, both sets are empty and every check passes.
		singleton = new brisaren.jade.servlet.filter.JadeIPControlService();
	}

	/**
	 * Récupérer le service.
	 * @return la {@link brisaren.jade.servlet.filter.JadeIPControlService} opérationelle
	 */
	public static JadeIPControlService getInstance() {
		return singleton;
	}

	// Used to store authorized range of addresses (can be discreet address by using
	// the same lower and upped limit).
	private HashSet authorizedAddresses = new HashSet();

	// Used to store the address of authorized proxies.
	private HashSet authorizedProxies = new HashSet();

	// Refused addresses with the counter of their refusals.
	private Map refusedIPs = new HashMap();

	/**
	 * Default constructor.
	 */
	private JadeIPControlService() {
		// Private so the static instance is the only one.
		super();
	}

	/**
	 * Contrôler que l'adresse fait partie d'un interval ou non
	 * @param ip l'adresse à contrôler au format 4x4: nnnn.nnnn.nnnn.nnnn
	 * @param lowerCriteria la borne basse de la fourchette
	 * @param upperCriteria la borne haute de la fourchette
	 * @return si l'adresse ip fait partie de l'interval
	 */
	private boolean addressInRange(final String ip, String lowerCriteria, String upperCriteria) {
		if (ip == null) {
			return false;
		}
		// Two blank bounds describe an open range that contains every non-null address.
		if (JadeStringUtil.isBlank(lowerCriteria) && JadeStringUtil.isBlank(upperCriteria)) {
			return true;
		}
		String ip16 = ip;

		// handling all format of address criteria: "192.***.***.***" and "192.*.*.*" allowed
		// 1. convert given address to 4x4 if not already done:
		if (ip16.length() != 19) {
			// Any length other than 19 is taken as not yet normalised; checkAddress already passes
			// the normalised form.
			ip16 = to16Digits(ip16);
		}

		// the ip address cannot contain any "*", or it is not a valid single address !
		if (ip16.indexOf('*') != -1) {
			// A wildcard left in the address, for example from a short input padded with
			// asterisks, means it is not a single address and is refused.
			return false;
		}
		// 2. Convert the lower limit address criteria in 4x4 if it is not already.
		if ((lowerCriteria == null) || (lowerCriteria.length() != 19)) {
			// Stored bounds are already normalised by parseAddresses; a null or short bound is
			// converted here.
			lowerCriteria = to16Digits(lowerCriteria);
		}
		// Wildcards become 0 so the bound is the lowest address it covers; a bound whose last
		// three groups are wildcards ends in twelve zeros.
		lowerCriteria = JadeStringUtil.change(lowerCriteria, '*', '0');
		// Removing the three dots leaves 16 digits, at most 9999999999999999, which fits in a
		// long. With every group four digits wide, numeric order follows the group-by-group order.
		long lIp = JadeStringUtil.toLong(JadeStringUtil.removeChar(ip16, '.'));
		long lLowerCriteria = JadeStringUtil.toLong(JadeStringUtil.removeChar(lowerCriteria, '.'));
		if (lIp < lLowerCriteria) {
			return false;
		}

		// 3. Convert the upper limit address criteria in 4x4 if it is not already.
		if ((upperCriteria == null) || (upperCriteria.length() != 19)) {
			upperCriteria = to16Digits(upperCriteria);
		}
		// Wildcards become 9 so the bound is the highest address covered; the same three wildcard
		// groups end in twelve nines, so every address sharing the first group falls between the
		// two bounds.
		upperCriteria = JadeStringUtil.change(upperCriteria, '*', '9');
		long lUpperCriteria = JadeStringUtil.toLong(JadeStringUtil.removeChar(upperCriteria, '.'));
		if (lIp > lUpperCriteria) {
			return false;
		}
		return true;
	}

	/**
	 * Contrôler si l'ip correspond à un critère d'adresse
	 * @param ip l'adresse à contrôler au format 4x4: nnnn.nnnn.nnnn.nnnn
	 * @param criteria le critère d'adresse utilisé pour le contrôle ("*" accepte tout chiffre)
	 * @return si l'adresse ip rentre dans le critère
	 */
	private boolean addressMatch(final String ip, final String criteria) {
		if (ip == null)
			return false;
		if (JadeStringUtil.isBlank(criteria))
			return true;
		String ip16 = ip;

		// this is a comparison for authorized proxies only (only sigle addresses).
		// 1. convert given address to 4x4 if not already:
		if (ip16.length() != 19)
			ip16 = to16Digits(ip16);

		// the ip address cannot contain any "*", or it is not a valid single address !
		if (ip16.indexOf('*') != -1)
			return false;

		// Stored proxies are already in the 19-character form, so this conversion only matters for
		// other criteria.
		String C16 = criteria;
		if (C16.length() != 19)
			C16 = to16Digits(C16);

		// NOTE: nnnn.nnnn.nnnn.nnnn
		//       01234567890123456789
		for (int i = 0; i < 19; i++) {
			// In the 19-character form the dots sit at indexes 4, 9 and 14.
			if ((i != 4) && (i != 9) && (i != 14)) // skip the dots
			{
				// An asterisk accepts any character at that one position, and every other position
				// must be equal; a criterion with one digit group and three wildcard groups
				// matches every address sharing that first group.
				if (C16.charAt(i) != '*') { // if "*" in any place -> Ok

					if (ip16.charAt(i) != C16.charAt(i)) // digit is different
						return false;
				}
			}
		}
		// All 16 non-dot positions were equal or wildcards.
		return true;
	}

	/**
	 * Contrôler que l'adresse IP fait bien partie de l'une des fourchettes définies
	 * @param ip l'adresse à contrôler
	 * @exception IllegalAccessException en cas d'adresse refusée.
	 */
	public void checkAddress(final String ip) throws IllegalAccessException {
		// no address range configured: every address is allowed
		if (getAuthorizedAddresses().size() == 0)
			return;

		// A wildcard in the raw address is refused before normalisation, so a pattern can never
		// pass as a client address.
		if (ip.indexOf('*') != -1)
			throw new IllegalAccessException();
		// Normalised once here so addressInRange does not convert it again.
		String ip16 = to16Digits(ip);
		boolean ok = false;
		// Every range is tried even after a match; any single range containing the address is
		// enough to accept it.
		Iterator iter = getAuthorizedAddresses().iterator();
		while (iter.hasNext()) {
			JadeRangeDefinition range = (JadeRangeDefinition) iter.next();
			if (addressInRange(ip16, range.getFrom(), range.getTo()))
				ok = true;
		}
		if (!ok)
			throw new IllegalAccessException();
	}

	/**
	 * Contrôler que le proxy utilisé fait bien partie de ceux autorisés
	 * @param ip l'adresse du proxy à contrôler
	 * @exception IllegalAccessException en cas d'accès illégal au service: si la requète du client à transité par un autre serveur proxy que ceux définis.
	 */
	public void checkProxyAddress(final String ip) throws IllegalAccessException {
		// no proxy configured: every proxy is allowed
		if (getAuthorizedProxies().size() == 0)
			return;

		// Here the wildcard test runs after normalisation. A proxy string with fewer than four
		// groups is padded with asterisks by to16Digits and is therefore refused too.
		String ip16 = to16Digits(ip);

		if (ip16.indexOf('*') != -1)
			throw new IllegalAccessException();
		boolean ok = false;
		// Proxies are single addresses or wildcard patterns tested with addressMatch; one match is
		// enough.
		Iterator iter = getAuthorizedProxies().iterator();
		while (iter.hasNext()) {
			String proxy = (String) iter.next();
			if (addressMatch(ip16, proxy))
				ok = true;
		}
		if (!ok)
			throw new IllegalAccessException();
	}

	/**
	 * Récupérer les fourchettes d'adresses ip autorisées (bornes sous le format nnnn.nnnn.nnnn.nnnn)
	 * @return {@link java.util.Set} de {@link brisaren.jade.client.util.JadeRangeDefinition}
	 */
	protected Set getAuthorizedAddresses() {
		return authorizedAddresses;
	}

	/**
	 * Récupérer la liste des adresses ip de proxies autorisés (String sous le format nnnn.nnnn.nnnn.nnnn)
	 * @return {@link java.util.Set} de adresses ip au format nnnn.nnnn.nnnn.nnnn
	 */
	protected Set getAuthorizedProxies() {
		return authorizedProxies;
	}

	/**
	 * Récupérer la liste des adresses ip refusées
	 * @return liste d'adresses
	 */
	protected Map getRefusedIPs() {
		// Keys are client addresses or client-plus-proxy strings, and values are JadeCounter
		// objects.
		return refusedIPs;
	}

	/**
	 * @see brisaren.jade.patterns.JadeAbstractService#initialize(org.w3c.dom.Node)
	 *
	 * @param node le noeud xml contenant la description de ce service et de ses variables
	 * @exception JadeInitializationException si une erreur est survenue à l'initialisation
	 *            du service
	 */
	@Override
	public void initialize(final Node node) throws JadeInitializationException {
		// A null node leaves both sets as they are, so a service never configured accepts
		// everything.
		if (node == null) {
			return;
		}
		super.initialize(node);
		NodeList childs = node.getChildNodes();
		// Only direct element children named proxies or addresses are used; text, comments and
		// other elements fall to the default branch.
		for (int i = 0; i < childs.getLength(); i++) {
			Node currentNode = childs.item(i);
			if (currentNode != null) {
				switch (currentNode.getNodeType()) {
					case Node.ELEMENT_NODE:
						Element element = (Element) currentNode;
						if (element.getNodeName().equalsIgnoreCase(PROXIES)) {
							// Repeated sections add to the same sets rather than replacing them.
							parseProxies(element.getChildNodes());
						} else if (element.getNodeName().equalsIgnoreCase(ADDRESSES)) {
							parseAddresses(element.getChildNodes());
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Récupérer la liste des adresses refusées par le contrôle (avec le nombre de fois qu'elles ont été refusées)
	 * @return la {@link java.util.List} des objets
	 *         {@link brisaren.jade.client.util.JadeCounter}
	 */
	public List listRefusedIPs() {
		// The values are copied to an array and sorted by natural ordering, so JadeCounter must be
		// Comparable or Arrays.sort throws ClassCastException.
		Object[] values = getRefusedIPs().values().toArray();
		Arrays.sort(values);
		return JadeConversionUtil.toList(values);
	}

	/**
	 * Analyser les caractéristiques des adresses autorisées à partir de la configuration XML donnée.
	 *
	 * @param nodeList les noeuds xml contenant l'information.
	 */
	protected void parseAddresses(NodeList nodeList) {
		if (nodeList == null) {
			return;
		}
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);

			if (node != null) {
				switch (node.getNodeType()) {
					case Node.ELEMENT_NODE:
						Element element = (Element) node;
						if (element.getNodeName().equalsIgnoreCase(RANGE)) {
							// One definition per range element. from and to may come in either
							// order, and a repeated child overwrites the earlier value.
							JadeRangeDefinition range = new JadeRangeDefinition();
							for (int j = 0; j < element.getChildNodes().getLength(); j++) {
								Node childNode = element.getChildNodes().item(j);
								if ((childNode != null) && (childNode.getNodeType() == Node.ELEMENT_NODE)) {
									Element child = (Element) childNode;
									if (child.getNodeName().equalsIgnoreCase(FROM)) {
										// An empty element has no first child and leaves that
										// bound unset.
										if (child.getFirstChild() != null) {
											String from16 = to16Digits(child.getFirstChild().getNodeValue());
											// Wildcards are turned to 0 at parse time, so the
											// stored lower bound is already numeric.
											from16 = JadeStringUtil.change(from16, '*', '0');
											range.setFrom(from16);
										}
									} else if (child.getNodeName().equalsIgnoreCase(TO)) {
										if (child.getFirstChild() != null) {
											String to16 = to16Digits(child.getFirstChild().getNodeValue());
											// Wildcards are turned to 9 at parse time, giving the
											// highest address the upper bound covers.
											to16 = JadeStringUtil.change(to16, '*', '9');
											range.setTo(to16);
										}
									}
								}
							}
							// The contains test only keeps the log line from repeating, since
							// adding a range already present changes nothing.
							if (!getAuthorizedAddresses().contains(range)) {
								getAuthorizedAddresses().add(range);
								if (!Jade.isSilent()) {
									JadeLogger.info(this, "  - authorized address range added: " + range);
								}
							}
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Analyser les proxies autorisées à partir de la configuration XML donnée.
	 *
	 * @param nodeList les noeuds xml contenant l'information.
	 */
	protected void parseProxies(NodeList nodeList) {
		if (nodeList == null) {
			return;
		}
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node != null) {
				switch (node.getNodeType()) {
					case Node.ELEMENT_NODE:
						Element element = (Element) node;
						if (element.getNodeName().equalsIgnoreCase(PROXY)) {
							// avoid NullPointerException like
							// <proxy></proxy> or <proxy />
							if ((element.getFirstChild() != null) &&
									!JadeStringUtil.isBlank(element.getFirstChild().getNodeValue())) {
								// Lowercased before normalisation. The log shows this text, while
								// the set stores the 19-character form that addressMatch compares
								// against.
								String proxy = element.getFirstChild().getNodeValue().toLowerCase();
								String proxy16 = to16Digits(proxy);
								if (!getAuthorizedProxies().contains(proxy16)) {
									getAuthorizedProxies().add(proxy16);
									if (!Jade.isSilent()) {
										JadeLogger.info(this, "  - authorized proxy added: " + proxy);
									}
								}
							}
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Enregistrer une adresse IP refusée.
	 */
	public void recordRefusedIP(final String ip) {
		String currentIp = ip;

		// All blank addresses share one placeholder key, so they are counted together.
		if (JadeStringUtil.isBlank(currentIp))
			currentIp = "???";

		// Locked on the map because concurrent requests can record refusals at the same time. The
		// get-then-put must be atomic, or two first refusals of one address could create two
		// counters and lose a count.
		synchronized (getRefusedIPs()) {
			JadeCounter counter = (JadeCounter) getRefusedIPs().get(currentIp);
			if (counter == null) {
				counter = new JadeCounter(currentIp);
				getRefusedIPs().put(currentIp, counter);
			}
			counter.increment();
		}
	}

	/**
	 * Enregistrer un proxy refusé avec l'adresse IP du client.
	 */
	public void recordRefusedProxy(final String proxy, final String ip) {
		String currentProxy = proxy;
		String currentIp = ip;

		if (JadeStringUtil.isBlank(currentProxy))
			currentProxy = "???";
		if (JadeStringUtil.isBlank(currentIp))
			currentIp = "???";

		// Keys take the form client, then the proxy in brackets, so proxy refusals are counted
		// apart from plain address refusals in the same map.
		String key = currentIp + " [proxy:" + currentProxy + "]";

		synchronized (getRefusedIPs()) {
			JadeCounter counter = (JadeCounter) getRefusedIPs().get(key);
			if (counter == null) {
				counter = new JadeCounter(key);
				getRefusedIPs().put(key, counter);
			}
			counter.increment();
		}
	}

	/**
	 * Convertir une adresse IP sous sa forme la plus simple en une adresse 4x4: nnnn.nnnn.nnnn.nnnn
	 * @param ip l'adresse à convertir
	 * @return l'adresse 192.*.**.* retournée en  nnnn.nnnn.nnnn.nnnn
	 */
	private String to16Digits(final String ip) {
		// Blank input becomes all wildcards; as a range bound that spans everything, and as an
		// address it is refused.
		if (JadeStringUtil.isBlank(ip)) {
			return "****.****.****.****";
		}
		String ip1 = null, ip2 = null, ip3 = null, ip4 = null;
		// StringTokenizer never returns empty tokens, so consecutive dots produce no empty group
		// and charAt(0) below always has a character.
		StringTokenizer tokenizer = new StringTokenizer(ip, ".");
		if (tokenizer.hasMoreTokens()) {
			ip1 = tokenizer.nextToken();
			// make sure the ip address is not longer than 4 digits.
			// remove this test if getting ip addresses from client using IPv6.
			if (ip1.length() > 4) {
				ip1 = ip1.substring(4);
			}
			// A group starting with an asterisk becomes a full wildcard group, so a single
			// asterisk and a triple asterisk both give four asterisks.
			if (ip1.charAt(0) == '*') {
				ip1 = "****";
			} else {
				// Any other group is right-justified to four characters by JadeStringUtil.
				ip1 = JadeStringUtil.rightJustifyInteger(ip1, 4);
			}
			if (tokenizer.hasMoreTokens()) {
				ip2 = tokenizer.nextToken();
			}
		}
		if (ip2 != null) {
			// make sure the ip address is not longer than 4 digits.
			// remove this test if getting ip addresses from client using IPv6.
			if (ip2.length() > 4) {
				ip2 = ip2.substring(4);
			}
			if (ip2.charAt(0) == '*') {
				ip2 = "****";
			} else {
				ip2 = JadeStringUtil.rightJustifyInteger(ip2, 4);
			}
			if (tokenizer.hasMoreTokens()) {
				ip3 = tokenizer.nextToken();
			}
		} else {
			// A missing group is filled with wildcards, so a two-group input still yields 19
			// characters ending in two wildcard groups; tokens after the fourth are never read.
			ip2 = "****";
		}

		if (ip3 != null) {
			// make sure the ip address is not longer than 4 digits.
			// remove this test if getting ip addresses from client using IPv6.
			if (ip3.length() > 4) {
				ip3 = ip3.substring(4);
			}
			if (ip3.charAt(0) == '*') {
				ip3 = "****";
			} else {
				ip3 = JadeStringUtil.rightJustifyInteger(ip3, 4);
			}
			if (tokenizer.hasMoreTokens()) {
				ip4 = tokenizer.nextToken();
			}
		} else {
			ip3 = "****";
		}
		if (ip4 != null) {
			// make sure the ip address is not longer than 4 digits.
			// remove this test if getting ip addresses from client using IPv6.
			if (ip4.length() > 4) {
				ip4 = ip4.substring(4);
			}
			if (ip4.charAt(0) == '*') {
				ip4 = "****";
			} else {
				ip4 = JadeStringUtil.rightJustifyInteger(ip4, 4);
			}
		} else {
			ip4 = "****";
		}
		// Four four-character groups plus three dots give the 19 characters the other methods test
		// for.
		return ip1 + '.' + ip2 + '.' + ip3 + '.' + ip4;
	}

	/**
	 * Représentation de l'objet sous forme de {@link String} (le nom du service)
	 */
	@Override
	public String toString() {
		return "Brisaren JADE IP Control Service";
	}
}

package brisaren.globall.external;

import brisaren.globall.db.BAbstractEntityExternalService;
import brisaren.globall.db.BEntity;
import brisaren.globall.shared.BrisarenActionInfo;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;

import java.util.Date;

/**
 * Entité réalisant l'impression du BrisarenActionInfo
 */
public final class BrisarenPrintActionInfoExternalService extends BAbstractEntityExternalService {

	/**
	 * Créer une info à partir des paramètres fournis
	 * 
	 * @param entity L'entité raportée dans l'info
	 * @param action L'action réalisée
	 * @param location Le moment où elle a eu lieu
	 * @return BrisarenActionInfo correspondant aux infos communiquées
	 */
	protected BrisarenActionInfo _createBrisarenActionInfo(BEntity entity, String action, String location) {
		// Builds the same info as BrisarenActionInfoExternalService, but without a configured
		// interface name and without a helper lookup.
		BrisarenActionInfo info = new BrisarenActionInfo();
		info.setDate(JadeDateUtil.getBrisarenFormattedDate(new Date()));
		info.setTime(JadeDateUtil.getBrisarenFormattedTime(new Date()));
		if ((entity == null) || (entity.getSession() == null)) {
			info.setUser("");
		} else {
			info.setUser(entity.getSession().getUserId());
		}
		info.setSource(Jade.getInstance().getSystemId());
		info.setThread(Thread.currentThread().toString());
		info.setAction(action);
		info.setLocation(location);
		
		if (entity != null) {
			info.setClassName(entity.getClass().getName());
			info.setObjectId(entity.getId());
			String className = entity.getClass().getName();
			try {
				// Same derivation as the other service, except that "ViewBean" is not stripped.
				// For example, "brisaren.app.db.FooViewBean" gives "brisaren.app.api.IFooViewBean".
				int firstIndex = className.indexOf('.');
				if (firstIndex != -1) {
					int secondIndex = className.substring(firstIndex + 1).indexOf('.');
					if (secondIndex != -1) {
						String packageName = className.substring(0, firstIndex + secondIndex + 1);
						int thirdIndex = className.lastIndexOf('.');
						if (thirdIndex != -1) {
							String classFinalName = className.substring(thirdIndex + 1);
							info.setInterfaceName(packageName + ".api." + "I" + classFinalName);
						}
					}
				}
			}
			catch (Exception e) {
			    // A failure during name derivation only leaves the interface name unset. Building
			    // the info continues.
			    JadeCodingUtil.catchException(this, "_createBrisarenActionInfo", e);
			}
			// Outside the try block, so an exception from toValueObject reaches the hook that
			// called this method.
			info.setVO(entity.toValueObject());
		} else {
			info.setClassName("");
			info.setObjectId("");
		}
		
		return info;
	}

	/**
	 * Méthode appelée par la couche <code>db</code> si son paramètre <code>exporting</code>
	 * est à vrai.
	 * 
	 * @param entity L'entité à exporter
	 * @throws Throwable Si la méthode échoue. Ceci <code>doit</code> faire échouer la méthode <code>insert</code>.
	 */
	public void afterAdd(BEntity entity) throws Throwable {
		if (_isAfterAdd(entity)) {
			// Writes the info's toString() to standard output. No adapter or target is involved.
			// The BEFORE hooks, init and validate print nothing.
			System.out.println(_createBrisarenActionInfo(entity, "CREATE", "AFTER"));
		}
	}

	/**
	 * Méthode appelée par la couche <code>db</code> si son paramètre <code>exporting</code>
	 * est à vrai.
	 * 
	 * @param entity L'entité à exporter
	 * @throws Throwable Si la méthode échoue. Ceci <code>doit</code> faire échouer la méthode <code>delete</code>.
	 */
	public void afterDelete(BEntity entity) throws Throwable {
		if (_isAfterDelete(entity)) {
				System.out.println(_createBrisarenActionInfo(entity, "DELETE", "AFTER"));
			}
	}

	/**
	 * Méthode appelée par la couche <code>db</code> si son paramètre <code>exporting</code>
	 * est à vrai.
	 * 
	 * @param entity L'entité à exporter
	 * @throws Throwable Si la méthode échoue. Ceci <code>doit</code> faire échouer la méthode <code>retrieve</code>.
	 */
	public void afterRetrieve(BEntity entity) throws Throwable {
		if (_isAfterRetrieve(entity)) {
				System.out.println(_createBrisarenActionInfo(entity, "READ", "AFTER"));
			}
	}

	/**
	 * Méthode appelée par la couche <code>db</code> si son paramètre <code>exporting</code>
	 * est à vrai.
	 * 
	 * @param entity L'entité à exporter
	 * @throws Throwable Si la méthode échoue. Ceci <code>doit</code> faire échouer la méthode <code>update</code>.
	 */
	public void afterUpdate(BEntity entity) throws Throwable {
		if (_isAfterUpdate(entity)) {
			System.out.println(_createBrisarenActionInfo(entity, "UPDATE", "AFTER"));
		}
	}

	/**
	 * Méthode appelée par la couche <code>db</code> si son paramètre <code>exporting</code>
	 * est à vrai.
	 * 
	 * @param entity L'entité à exporter
	 * @throws Throwable Si la méthode échoue. Ceci <code>doit</code> faire échouer la méthode <code>insert</code>.
	 */
	public void beforeAdd(BEntity entity) throws Throwable {
	}

	/**
	 * Méthode appelée par la couche <code>db</code> si son paramètre <code>exporting</code>
	 * est à vrai.
	 * 
	 * @param entity L'entité à exporter
	 * @throws Throwable Si la méthode échoue. Ceci <code>doit</code> faire échouer la méthode <code>delete</code>.
	 */
	public void beforeDelete(BEntity entity) throws Throwable {
	}

	/**
	 * Méthode appelée par la couche <code>db</code> si son paramètre <code>exporting</code>
	 * est à vrai.
	 * 
	 * @param entity L'entité à exporter
	 * @throws Throwable Si la méthode échoue. Ceci <code>doit</code> faire échouer la méthode <code>retrieve</code>.
	 */
	public void beforeRetrieve(BEntity entity) throws Throwable {
	}

	/**
	 * Méthode appelée par la couche <code>db</code> si son paramètre <code>exporting</code>
	 * est à vrai.
	 * 
	 * @param entity L'entité à exporter
	 * @throws Throwable Si la méthode échoue. Ceci <code>doit</code> faire échouer la méthode <code>update</code>.
	 */
	public void beforeUpdate(BEntity entity) throws Throwable {
	}

	/**
	 * Initialisation de l'entité ; ce service n'y fait rien.
	 * 
	 * @param entity L'entité concernée
	 * @throws Throwable Si la méthode échoue.
	 */
	public void init(BEntity entity) throws Throwable {
	}

	/**
	 * Cette méthode devrait valider l'objet BEntity. Il revient à l'appelant de contrôler 
	 * l'état. En effet, s'il y a des éventuels paramètres d'association à contrôler, ceux-ci
	 * ne peuvent être contrôlés ici.
	 * 
	 * @param entity L'entité concernée
	 * @throws Throwable Si un contrôle échoue. Dans tous les cas, <code>doit</code>
	 * 					 faire échouer la validation.
	 */
	public void validate(BEntity entity) throws Throwable {
	}
}

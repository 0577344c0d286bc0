package brisaren.globall.vb;

import brisaren.framework.bean.FWListViewBeanInterface;
import brisaren.globall.api.BISession;
import brisaren.globall.db.BIPersistentObject;
import brisaren.globall.db.BIPersistentObjectList;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BJadePersistentObjectListViewBean implements BIPersistentObjectList, FWListViewBeanInterface {

    /** Message en cas d'erreur */
    private String message = null;

    /** Type de message (error, warn, info) */
    private String msgType = null;

    /** Session pour l'enregistrement propre des messages d'erreur */
    private BISession session = null;

    /**
     * Dose si le viewBean à d'autres données.<br>
     * 
     * @return boolean
     */
    public final boolean canDoNext() {
        // Only canDoNext and canDoPrev tolerate a null model; the other methods call it directly.
        return getManagerModel() != null && getManagerModel().isHasMoreElements();
    }

    /**
     * Dose si le viewBean à des données précédentes.<br>
     * 
     * @return boolean
     */
    public final boolean canDoPrev() {
        return getManagerModel() != null && getManagerModel().getOffset() != 0;
    }

    /**
     * Suivant.<br>
     * 
     * @exception Exception
     *                Description de l'exception
     */
    @Override
    public final void findNext() throws Exception {
        // Moves forward by the size of the current result, but findPrev moves back by the defined
        // search size, so the two steps differ when a page came back short.
        getManagerModel().setOffset(getOffset() + getManagerModel().getSize());
        find();
    }

    /**
     * Préfédent.
     * 
     * @exception Exception
     *                Description de l'exception
     */
    @Override
    public final void findPrev() throws Exception {
        // No lower bound is applied here. Only canDoPrev reports that the offset is already 0.
        getManagerModel().setOffset(getOffset() - getManagerModel().getDefinedSearchSize());
        find();
    }

    /**
     * Récupérer un objet à une place spécifique du vecteur.<br>
     * 
     * @param idx
     *            L'index
     * @return BIPersistentObject
     */
    @Override
    public BIPersistentObject get(int idx) {
        // An index past the end gives null instead of throwing, but a negative index still throws.
        return (BIPersistentObject) (idx < getManagerModel().getSearchResults().length ? getManagerModel()
                .getSearchResults()[idx]
                : null);
    }

    /**
     * Nombre d'éléments du modèle de recherche.<br>
     * 
     * @return le nombre d'éléments
     */
    public final int getCount() {
        // This counts the model size, while size() counts the results array, and the two may
        // differ.
        return getManagerModel().getSize();
    }

    /**
     * Récupérer un ViewBean à une position donnée<br>
     * 
     * @param idx
     *            L'index du ViewBean
     * @return BJadePersistentObjectViewBean Le ViewBean à l'index spécifié
     */
    public final BJadePersistentObjectViewBean getEntity(int idx) {
        // Results must be BJadePersistentObjectViewBean instances, or the cast throws.
        return (BJadePersistentObjectViewBean) get(idx);
    }

    /**
     * Gets the session.<br>
     * 
     * @return BISession
     * @see brisaren.framework.bean.FWViewBeanInterface#getISession()
     */
    @Override
    public final BISession getISession() {
        return session;
    }

    /**
     * Retreive the manager wich is handled by the list view bean.<br>
     * 
     * @return JadeAbstractSearchModel the manager.
     */
    protected abstract JadeAbstractSearchModel getManagerModel();

    /**
     * Message en cas d'erreur.<br>
     * 
     * @return String
     */
    @Override
    public final String getMessage() {
        return message;
    }

    /**
     * Type de message (erreur, warn, info, etc...).<br>
     * 
     * @return String
     */
    @Override
    public final String getMsgType() {
        return msgType;
    }

    /**
     * Position de départ de la recherche courante.<br>
     * 
     * @return l'offset du modèle de recherche
     */
    public final int getOffset() {
        return getManagerModel().getOffset();
    }

    @Override
    public int getSize() {
        // Returns 0 when the model holds no results array.
        return getManagerModel().getSearchResults() != null ? getManagerModel().getSearchResults().length : 0;
    }

    /**
     * Un itérateur.<br>
     * 
     * @return Iterator
     * @see java.lang.Iterable#iterator()
     */
    @Override
    @SuppressWarnings("unchecked")
    public final Iterator iterator() {
        // The results are copied into a new list, so a later search does not change an iterator
        // already returned.
        ArrayList container = new ArrayList();

        if (getManagerModel().getSearchResults() != null) {
            for (int i = 0; i < getManagerModel().getSize(); i++) {
                container.add(getManagerModel().getSearchResults()[i]);
            }
        }

        return container.iterator();
    }

    /**
     * Sets the session.<br>
     * 
     * @param newSession
     *            The session to set
     * @see brisaren.framework.bean.FWViewBeanInterface#setISession(BISession)
     */
    @Override
    public final void setISession(BISession newSession) {
        session = newSession;
    }

    /**
     * Message en cas d'erreur.<br>
     * 
     * @param message
     *            Le nouveau message d'erreur
     */
    @Override
    public final void setMessage(String message) {
        this.message = message;
    }

    /**
     * Type de message (error, warn, info).<br>
     * 
     * @param msgType
     *            Le nouveau type de message
     */
    @Override
    public final void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * Nombre d'éléments de la liste.
     */
    @Override
    public final int size() {
        return getSize();
    }
}

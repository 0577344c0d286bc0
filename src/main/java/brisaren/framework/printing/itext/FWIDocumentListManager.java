package brisaren.framework.printing.itext;

import brisaren.framework.printing.itext.api.FWIBeanInterface;
import brisaren.framework.printing.itext.exception.FWIException;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BProcess;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BStatement;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FWIDocumentListManager extends FWIDocumentManager {
    private transient FWIBeanInterface beanObject = null;

    private int currentPos = 0;

    /**
     * The entity read from the cursor but not yet placed on a page.
     */
    private transient BEntity entity = null;

    /**
     * Le template défini pour la première page. Il peut être égal au template principal
     */
    private String firstTemplate = "";
    private Map globalParam = new HashMap();

    /**
     * Line unit height. It is a divisor in the page calculations, so it must not be 0.
     */
    private int hauteurMinLigne = 17;

    private int hauteurOnFirstPage = 0;
    private int hauteurOnLastPage = 0;
    private int hauteurOnPage = 0;

    private boolean lastRecordReached = false;
    private String lastTemplate = "";
    /** Container de données. La liste doit contenir le contenu du rapport */
    private transient ArrayList m_container = new ArrayList();

    private String mainTemplate = "";

    private transient BManager manager = null;

    private int maxPageNumber = 0;
    private double montantTotal = 0.0D;

    private int pageNumber = 0;

    private transient BStatement statement = null;

    private int totalNumberOfEntity = 0;

    /**
     * Constructeur d'un FWIDocumentListManager par défaut
     */
    public FWIDocumentListManager() {
        super();
        m_container = new ArrayList();
    }

    /**
     * Constructeur d'un FWIDocumentListManager
     *
     * @param parent
     *            BProcess le process parent
     * @param rootApplication
     *            Le nom de l'application qui héberge le rapport
     * @param fileName
     *            Le nom du document sans tenir compte des éventuelles révisions
     * @throws FWIException
     */
    public FWIDocumentListManager(BProcess parent, String rootApplication, String fileName) throws FWIException {
        super(parent, rootApplication, fileName);
    }

    /**
     * Constructeur d'un FWIDocumentListManager
     *
     * @param session
     *            BSession La session qui a généré le document
     * @param rootApplication
     *            Le nom de l'application qui héberge le rapport
     * @param fileName
     *            Le nom du document sans tenir compte des éventuelles révisions
     * @throws FWIException
     */
    public FWIDocumentListManager(BSession session, String rootApplication, String fileName) throws FWIException {
        super(session, rootApplication, fileName);
    }

    /**
     * @see brisaren.framework.printing.itext.FWIDocumentManager#_executeCleanUp()
     */
    @Override
    protected void _executeCleanUp() {
        try {
            if (statement != null) {
                // The cursor is closed before the parent cleanup. A failure is only logged, so
                // super._executeCleanUp() still runs, and nulling the statement prevents a second
                // close.
                manager.cursorClose(statement);
                statement = null;
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_executeCleanUp()", e);
        }
        super._executeCleanUp();
    }

    /**
     * @see brisaren.framework.printing.itext.FWIDocumentManager#beforeExecuteReport()
     */
    @Override
    public final void beforeExecuteReport() {
        String errMsg = "";
        // Runs first because the subclass fills in heights, templates, manager and bean here,
        // before they are validated.
        if (!prepareDocument()) {
            abort();
            return;
        }
        try {

            // Vérification des données requises
            if (hauteurOnPage <= 0) {
                errMsg += "La hauteur maximum d'une page doit \u00eatre sup\u00e9rieure \u00e0 0\n";
            }
            if (JadeStringUtil.isBlank(mainTemplate)) {
                errMsg += "Le template master doit \u00eatre d\u00e9fini\n";
            }
            if (manager == null) {
                errMsg += "Le manager ou la liste d'entity doit \u00eatre d\u00e9fini\n";
            }
            if (beanObject == null) {
                errMsg += "le bean soit \u00eatre d\u00e9fini\n";
            }

            if (errMsg.length() > 0) {
                throw new FWIException(errMsg);
            }

            // Calcul les hauteurs restantes
            hauteurOnFirstPage = hauteurOnFirstPage == 0 ? hauteurOnPage : hauteurOnFirstPage;
            hauteurOnLastPage = hauteurOnLastPage == 0 ? hauteurOnPage : hauteurOnLastPage;

            // Initialisation des templates
            firstTemplate = JadeStringUtil.isBlank(firstTemplate) ? mainTemplate : firstTemplate;
            lastTemplate = JadeStringUtil.isBlank(lastTemplate) ? mainTemplate : lastTemplate;

            // Initialisation du compteur
            lastRecordReached = false;

            // Récupère le nombre total
            if (totalNumberOfEntity <= 0) {
                totalNumberOfEntity = manager.getCount();
            }

            // Initialisation des paramètres globaux
            globalParam = setGlobalParameter();

            // Calcul du nombre de page
            if (maxPageNumber == 0) {
                maxPageNumber = calculNumberOfPage();
            }
            globalParam.put("P_TOTALPAGE", maxPageNumber);

            // Mise à jour de l'échelle de progression
            if (isSuivreProgression()) {
                long acctuelScaleProgress = super.getProgressScaleValue();
                acctuelScaleProgress += totalNumberOfEntity;
                super.setProgressScaleValue(acctuelScaleProgress);
            }

            // Initialise le premier template
            super.setTemplateFile(firstTemplate);

            // Ouvre le curseur
            statement = manager.cursorOpen(getTransaction());
        } catch (Exception e) {
            // Any failure, including the validation exception above, is logged and aborts the
            // report instead of propagating.
            getMemoryLog().logMessage(e.toString(), "401004", this.getClass().getName());
            abort();
        }
    }

    /**
     * Always counts one first page and one last page, plus enough full pages for the rest. With
     * heights 340/170/510, line 17 and 100 entities: 20 and 10 rows fit, (100-30)/30 = 2.33,
     * rounded up to 3, so 5 pages.
     */
    protected final int calculNumberOfPage() {
        // Calcul le nombre de page
        int maxEntityOnFirstPage = hauteurOnFirstPage / hauteurMinLigne;
        int maxEntityOnLastPage = hauteurOnLastPage / hauteurMinLigne;
        double numberOfEntity = totalNumberOfEntity - (maxEntityOnFirstPage) - (maxEntityOnLastPage);
        double numberByPage = hauteurOnPage * 1d / hauteurMinLigne;
        return (int) Math.ceil(numberOfEntity / (numberByPage)) + 2;
    }

    /**
     * A redéfinir si besoin. Cette méthode est appelée à chaque enregistrement
     * 
     * @param myBean
     */
    protected void doReadBean(FWIBeanInterface myBean) {
    }

    /**
     * @return Retourne le container.
     */
    public final List getBeanContainer() {
        return m_container;
    }

    /**
     * @return Retourne le firstTemplate.
     */
    public final String getFirstTemplate() {
        return firstTemplate;
    }

    public final Map getGlobalParam() {
        return globalParam;
    }

    /**
     * @return Retourne le hauteurMinLigne.
     */
    public final int getHauteurMinLigne() {
        return hauteurMinLigne;
    }

    /**
     * @return Retourne le hauteurOnFirstPage.
     */
    public final int getHauteurOnFirstPage() {
        return hauteurOnFirstPage;
    }

    /**
     * @return Retourne le hauteurOnLastPage.
     */
    public final int getHauteurOnLastPage() {
        return hauteurOnLastPage;
    }

    /**
     * @return Retourne le hauteurOnPage.
     */
    public final int getHauteurOnPage() {
        return hauteurOnPage;
    }

    /**
     * @return Retourne le lastTemplate.
     */
    public final String getLastTemplate() {
        return lastTemplate;
    }

    public final String getMainTemplate() {
        return mainTemplate;
    }

    public BManager getManager() {
        return manager;
    }

    public final int getMaxPageNumber() {
        return maxPageNumber;
    }

    /**
     * @return Retourne le pageNumber.
     */
    public final int getPageNumber() {
        return pageNumber;
    }

    /**
     * @return Retourne le totalNumberOfEntity.
     */
    public final int getTotalNumberOfEntity() {
        return totalNumberOfEntity;
    }

    public final boolean hasNext() {
        return !isLastRecordReached();
    }

    public final boolean isLastRecordReached() {
        return lastRecordReached;
    }

    /**
     * Picks the template as a side effect and says whether the running height still fits.
     * currentPos counts only rows from earlier pages, so the choice holds for the whole page. With
     * hauteurOnLastPage 170 and hauteurMinLigne 17, the last template is used once 10 or fewer
     * rows remain when the page starts. Page 1 always gets the first template.
     */
    private boolean isValid(float currentHauteur) {
        if (pageNumber == 1) {
            super.setTemplateFile(getFirstTemplate());
            return (currentHauteur <= hauteurOnFirstPage);
        } else {
            int maxEntityLastPage = hauteurOnLastPage / hauteurMinLigne;
            if ((totalNumberOfEntity - currentPos) <= maxEntityLastPage) {
                super.setTemplateFile(getLastTemplate());
                return (currentHauteur <= hauteurOnLastPage);
            } else {
                super.setTemplateFile(getMainTemplate());
                return (currentHauteur <= hauteurOnPage);
            }
        }

    }

    @Override
    public final boolean next() throws FWIException {
        if (isLastRecordReached()) {
            return false;
        }
        int nbEntity = 0;
        float currentHauteur = 0;
        // The container is reused for every page, so getBeanContainer() only holds the rows of the
        // current page.
        m_container.clear();
        // Global parameters, including P_TOTALPAGE, are pushed again on every page. P_PAGE starts
        // at 1.
        super.setParametres(globalParam);
        pageNumber++;
        super.setParametres("P_PAGE", Integer.valueOf(pageNumber));

        try {
            FWIBeanInterface myBean;
            while (true) {
                // An entity that did not fit on the previous page is kept here and becomes the
                // first row of this page instead of being read again.
                if (entity == null) {
                    entity = manager.cursorReadNext(statement);
                }
                // The cursor is exhausted, so this page is flagged ISLASTPAGE. If the previous
                // page took the final row, this call reads nothing and returns false.
                if (entity == null) {

                    super.setParametres("ISLASTPAGE", Boolean.TRUE);
                    lastRecordReached = true;
                    break;
                }
                // Met en place le bean
                myBean = beanObject.getNewInstance(entity);
                // Height adds up as rowNbLine() times the line unit height and is compared
                // against the hauteurOn* limits.
                currentHauteur += myBean.rowNbLine() * hauteurMinLigne;
                if (isValid(currentHauteur)) {

                    // montantTotal is never reset between pages, so P_MONTANTTOTAL is the running
                    // total up to and including this page.
                    montantTotal += myBean.getMontant();
                    // Ajoute l'entité au container
                    doReadBean(myBean);
                    m_container.add(myBean.getRowOfData());

                    nbEntity++;
                    entity = null;
                    // Progress moves by one per placed row, which is why the inherited
                    // progressCounter() does nothing here.
                    if (isSuivreProgression()) {
                        super.setProgressCounter(super.getProgressCounter() + 1);
                    }
                } else {
                    // The current entity stays in the field for the next page.
                    break;
                }
            }
        } catch (Exception e) {
            throw new FWIException(e);
        }
        currentPos += nbEntity;
        if (m_container.isEmpty()) {
            return false;
        }

        super.setDataSource(m_container);
        super.setParametres("P_MONTANTTOTAL", Double.valueOf(montantTotal));

        return nbEntity > 0;
    }

    /**
     * Threadunsafe. Ne rien faire ici, la progression est suivie par le progression counter
     * 
     * @see brisaren.framework.printing.itext.FWIDocumentManager#progressCounter()
     */
    @Override
    void progressCounter() {
    }

    /**
     * @param beanObject
     *            The beanObject to set.
     */
    public final void setBeanObject(FWIBeanInterface beanObject) {
        this.beanObject = beanObject;
    }

    /**
     * @param firstTemplate
     *            The firstTemplate to set.
     */
    public final void setFirstTemplate(String firstTemplate) {
        this.firstTemplate = firstTemplate;
    }

    /**
     * Pré requis. Traite l'objet document et prépare l'objet pour son utilisation. Ne doit pas être exécutée dans le
     * constructeur SVP.
     * 
     * @return
     * @see brisaren.framework.printing.itext.FWIDocumentManager
     */
    public abstract boolean prepareDocument();

    /**
     * A définir : cette méthode doit retourner la map des paramètres globaux, ex {{p_annee,2006}}. Elle est appelée
     * avant la génération du document.
     * 
     * @return
     */
    public abstract Map setGlobalParameter();

    /**
     * @param hauteurMinLigne
     *            The hauteurMinLigne to set.
     */
    public final void setHauteurMinLigne(int hauteurMinLigne) {
        this.hauteurMinLigne = hauteurMinLigne;
    }

    /**
     * @param hauteurOnFirstPage
     *            The hauteurOnFirstPage to set.
     */
    public final void setHauteurOnFirstPage(int hauteurOnFirstPage) {
        this.hauteurOnFirstPage = hauteurOnFirstPage;
    }

    /**
     * @param hauteurOnLastPage
     *            The hauteurOnLastPage to set.
     */
    public final void setHauteurOnLastPage(int hauteurOnLastPage) {
        this.hauteurOnLastPage = hauteurOnLastPage;
    }

    /**
     * @param hauteurOnPage
     *            The hauteurOnPage to set.
     */
    public final void setHauteurOnPage(int hauteurOnPage) {
        this.hauteurOnPage = hauteurOnPage;
    }

    /**
     * @param lastTemplate
     *            The lastTemplate to set.
     */
    public final void setLastTemplate(String lastTemplate) {
        this.lastTemplate = lastTemplate;
    }

    public final void setMainTemplate(String mainTemplate) {
        this.mainTemplate = mainTemplate;
    }

    /**
     * @param manager
     *            The manager to set.
     */
    public final void setManager(BManager manager) {
        this.manager = manager;
    }

    public final void setMaxPageNumber(int maxPageNumber) {
        this.maxPageNumber = maxPageNumber;
    }

    /**
     * @param pageNumber
     *            The pageNumber to set.
     */
    public final void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * @param totalNumberOfEntity
     *            The totalNumberOfEntity to set.
     */
    public final void setTotalNumberOfEntity(int totalNumberOfEntity) {
        this.totalNumberOfEntity = totalNumberOfEntity;
    }
}

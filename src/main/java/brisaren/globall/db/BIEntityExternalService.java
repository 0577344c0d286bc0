package brisaren.globall.db;

/**
 * 
 * <H1>Description</H1>
 * Interface permettant à un service externe de se brancher en cours d'execution d'une BENTITY
 */
public interface BIEntityExternalService {

    /**
     * executer après le add
     * 
     * @throws Throwable
     */

    public void afterAdd(BEntity entity) throws Throwable;

    /**
     * executer après le delete
     * 
     * @throws Throwable
     */

    public void afterDelete(BEntity entity) throws Throwable;

    /**
     * executer après le retrieve
     * 
     * @throws Throwable
     */

    public void afterRetrieve(BEntity entity) throws Throwable;

    /**
     * executer après l'update
     * 
     * @throws Throwable
     */

    public void afterUpdate(BEntity entity) throws Throwable;

    /**
     * executer avant le add
     * 
     * @throws Throwable
     */

    public void beforeAdd(BEntity entity) throws Throwable;

    /**
     * executer avant le delete
     * 
     * @throws Throwable
     */

    public void beforeDelete(BEntity entity) throws Throwable;

    /**
     * executer avant le retrieve
     * 
     * @throws Throwable
     */

    public void beforeRetrieve(BEntity entity) throws Throwable;

    /**
     * executer avant l'update
     * 
     * @throws Throwable
     */

    public void beforeUpdate(BEntity entity) throws Throwable;

    /**
     * Every hook, init and validate receives the entity being processed and may throw any
     * Throwable, so callers must catch Throwable, not just Exception. The context name is read
     * here and written by setContextName.
     */
    public String getContextName();

    /**
     * Init du service externe
     * 
     * @throws Throwable
     */

    public void init(BEntity entity) throws Throwable;

    /**
     * mutateur
     * 
     * @param name
     *            String
     */
    public void setContextName(String name);

    /**
     * Validation de l'entité par le service externe
     * 
     * @throws Throwable
     */

    public void validate(BEntity entity) throws Throwable;
}

package brisaren.jade.job.server;

/**
 * Standard action names usable by all jobs.
 */
public final class JadeJobActionNames {
   /**
    * DEFAULT_ACTION_NAME aliases this value, so changing it also changes the default.
    */
   public static final String ACTION_RUN = "run"; //$NON-NLS-1$
   /** Default action name. */
   public static final String DEFAULT_ACTION_NAME = ACTION_RUN;

   /**
    * Only static stuff.
    */
   private JadeJobActionNames() {
   }
}

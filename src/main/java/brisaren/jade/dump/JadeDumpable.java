package brisaren.jade.dump;

import java.util.TreeMap;

/**
 * 
 * Interface à implementer par des objets voulant se faire dumper.
 * 
 */
public interface JadeDumpable {

    /**
     * Retourne la liste des données à dumper
     * 
     * @return la liste de données à dumper
     */
    public TreeMap dumpData();

}

package brisaren.jade.dump;

import java.util.Map;

/**
 * Interface que devem ser implementadas por classes que desejam dumpar dados provenientes de um objeto implementando a
 * <code>JadeDumpable</code>
 */
public interface JadeDumpAdapter {

    /**
     * Efetua o dump com os dados recebidos como parâmetro
     * 
     * @param data
     *            os dados a serem dumpados
     * @return os dados dumpados em forma de <code>String</code>
     */
    public String dump(Map data);
}

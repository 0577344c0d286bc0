package ch.brisaren.jade.process.sample;

import ch.brisaren.jade.process.annotation.BusinessKey;
import ch.brisaren.jade.process.business.bean.JadeProcessEntity;
import ch.brisaren.jade.process.business.interfaceProcess.population.JadeProcessPopulationByFileCsv;
import ch.brisaren.jade.process.business.interfaceProcess.population.JadeProcessPopulationNeedProperties;

import java.util.Map;

/**
 * Population du process d'exemple (FXProcess.xml): une entité par ligne "référence;description;valeur" du fichier CSV
 * donné par la propriété FILE_PATH_FOR_POPULATION. Un même fichier ne peut être traité que par un seul process.
 */
public class SamplePopulationCsv extends JadeProcessPopulationByFileCsv implements
        JadeProcessPopulationNeedProperties<SampleProcessProperties> {

    private Map<SampleProcessProperties, String> properties = null;

    @Override
    @BusinessKey
    public String getBusinessKey() {
        return properties == null ? null : properties.get(SampleProcessProperties.FILE_PATH_FOR_POPULATION);
    }

    @Override
    public Class<SampleProcessProperties> getEnumForProperties() {
        return SampleProcessProperties.class;
    }

    @Override
    public String getParametersForUrl(JadeProcessEntity entity) {
        return "idRef=" + entity.getIdRef();
    }

    @Override
    public JadeProcessEntity getPopulation(String line, int numLigne) {
        String[] values = line.split(";", -1);
        if (values[0].trim().length() == 0) {
            return null;
        }
        JadeProcessEntity entity = new JadeProcessEntity();
        entity.setIdRef(values[0].trim());
        entity.setDescription(values.length > 1 ? values[1].trim() : "");
        entity.setValue1(values.length > 2 ? values[2].trim() : "");
        return entity;
    }

    @Override
    public void setProperties(Map<SampleProcessProperties, String> properties) {
        this.properties = properties;
    }
}

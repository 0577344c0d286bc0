package ch.brisaren.jade.process.sample;

import ch.brisaren.jade.process.business.bean.JadeProcessEntity;
import ch.brisaren.jade.process.business.interfaceProcess.entity.JadeProcessEntityInterface;
import ch.brisaren.jade.process.business.interfaceProcess.step.JadeProcessStepInterface;

import brisaren.jade.client.util.JadeNumericUtil;
import brisaren.jade.context.JadeThread;

/**
 * Etape du process d'exemple: contrôle que la valeur de chaque entité est un nombre entier; sinon l'entité finit en
 * erreur.
 */
public class SampleStep implements JadeProcessStepInterface {

    @Override
    public JadeProcessEntityInterface getEntityHandler() {
        return new JadeProcessEntityInterface() {
            private JadeProcessEntity entity = null;

            @Override
            public void run() {
                if (!JadeNumericUtil.isInteger(entity.getValue1())) {
                    JadeThread.logError(SampleStep.class.getName(), "brisaren.jade.process.sample.valueNotInteger",
                            new String[] { entity.getValue1() });
                }
            }

            @Override
            public void setCurrentEntity(JadeProcessEntity entity) {
                this.entity = entity;
            }
        };
    }
}

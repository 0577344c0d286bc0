package ch.brisaren.jade.business.services.codesysteme;

import ch.brisaren.jade.business.models.Langues;
import ch.brisaren.jade.business.models.codesysteme.JadeCodeSysteme;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;

import java.util.List;

/**
 * In JadeCodeSystemeServiceImpl the caches are static, so every instance shares them. They hold
 * active codes only, and they keep their contents until viderCache is called.
 */
public interface JadeCodeSystemeService extends JadeApplicationService {
    /**
     * Fournis la liste des codes systemes de la famille dont la traduction commence par le texte donné. <br>
     * Note : la recherche se fait sur la traduction en majuscule et sans accent. La recherche est toujours faite
     * comme suit : "traductionDansUnDesCodes.startWith(debutTraduction)".
     */
    List<JadeCodeSysteme> getCodesDontTraductionCommencePar(String debutTraduction,
                                                            Langues langueTraduction, String familleCodesSystemes)
            throws JadePersistenceException;

    /**
     * Recherche d'un code systeme par son Id (idCodeSysteme). <br>
     * Retourne null si introuvable.
     */
    JadeCodeSysteme getCodeSysteme(String idCodeSysteme) throws JadePersistenceException;

    /**
     * Retourne une copie de la liste des codes systemes de la famille, gardée en cache.
     */
    List<JadeCodeSysteme> getFamilleCodeSysteme(String familleCodesSystemes) throws JadePersistenceException;

    /**
     * Vide les caches des codes systemes.
     */
    void viderCache();
}

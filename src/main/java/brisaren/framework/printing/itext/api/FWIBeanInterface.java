package brisaren.framework.printing.itext.api;

import brisaren.globall.db.BEntity;

import java.util.Map;

/**
 * Row bean for list documents: each row is built from a BEntity through getNewInstance, and its
 * cells are exposed through getRowOfData.
 */
public interface FWIBeanInterface {

    /**
     * A primitive double, so an amount is never null; an absent amount has to be a number.
     */
    public double getMontant();

    /**
     * retourne une nouvelle instance de l'objet implémentant cette interface avec les valeurs de entity dans thisBean.
     * 
     * @param entity
     *            L'entité qui sert à remplir les valeurs du nouveau bean.
     * @return La nouvelle instance.
     */
    public FWIBeanInterface getNewInstance(BEntity entity);

    /**
     * Nomenclature obligatoire des colonnes dans le Map : [data1..dataN =data] [label1..labelN =label] [border1..borderN
     * =border] (configuration des borders en x Box [O/ = open / N = close / B = both open] Box [H/M/F = header / middle
     * / footer] [light/dark = color] (configuration des couleurs en x Box)
     * 
     * @return
     */
    public Map getRowOfData();

    /**
     * float height_of_breakbox d'une page; Permet de définir combien une box peut prendre de ligne avant de casser la
     * box. 0.0 = pas constraint et peut donc résulter en un débordement.
     * 
     * @return
     */
    public float rowNbLine();
}

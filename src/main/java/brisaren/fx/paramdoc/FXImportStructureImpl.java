/*
 * Resolves document parameters from configurations chosen by document type. loadAll builds a map
 * from each document type number to its FXConfigStructure, plus a MASTER entry. findParameterValue
 * looks up a key for the docInfo's type and falls back to MASTER when the type or the key is
 * missing. A found parameter returns its default value, or reads a docInfo property, optionally
 * cuts it, parses it as an integer and returns the value of the first range that contains it.
 */
package brisaren.fx.paramdoc;

import brisaren.framework.db.paramdoc.FWDDocument;
import brisaren.framework.db.paramdoc.FWDDocumentManager;
import brisaren.framework.printing.itext.fill.FWIImportStructure;
import brisaren.fx.paramdoc.structure.FXConfigStructure;
import brisaren.fx.paramdoc.structure.FXParamStructure;
import brisaren.fx.paramdoc.structure.FXRangeStructure;
import brisaren.globall.db.BSession;
import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.publish.document.JadePublishDocumentInfo;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class FXImportStructureImpl implements FWIImportStructure {
    /**
     * Trouve le param demandé dans la configStructure et calcul sa valeur en fonction des paramètres du docInfo
     * @param csMap Map<String docTypeNumber, FXConfigStructure cs>
     * @param paramKey le paramètre à calculer (ex. archive1)
     */
    private static String findParameterValue(String docTypeNumber, Map csMap, JadePublishDocumentInfo docInfo, String paramKey) throws Exception {
        if(paramKey==null){
            throw new Exception("paramKey ne peut pas être null");
        }
        // A document type with no configuration is resolved against MASTER instead, and a missing
        // MASTER is an error, so the recursion goes at most one level deep.
        FXConfigStructure cs = (FXConfigStructure)csMap.get(docTypeNumber);
        if(cs==null){
            if("MASTER".equals(docTypeNumber)){
                throw new Exception("MASTER CONFIG not found.");
            }else{
                return findParameterValue("MASTER", csMap, docInfo, paramKey);
            }
        }
        FXParamStructure paramStructure = (FXParamStructure)cs.getParams().get(paramKey);
        if(paramStructure==null || JadeStringUtil.isBlank(paramStructure.getParamKey())){
            String p = paramKey.toUpperCase();
            // If the exact key is absent or its paramKey is blank, a language suffix is dropped,
            // case-insensitively: "archive1.fr" is looked up as "archive1".
            if(p.endsWith(".DE") || p.endsWith(".FR") || p.endsWith(".IT")){
                String newKey = paramKey.substring(0, paramKey.length() - 3);
                paramStructure = (FXParamStructure) cs.getParams().get(newKey);
            }
        }
        // MASTER receives the original key with its suffix, so it repeats the same suffix
        // fallback; an unknown key in MASTER yields an empty string.
        if(paramStructure==null || JadeStringUtil.isBlank(paramStructure.getParamKey())){
            // Pas d'élément dans cette configuration, on cherche dans le MASTER
            if(!"MASTER".equals(docTypeNumber)){
                return findParameterValue("MASTER", csMap, docInfo, paramKey);
            }else{
                // Propriété vide
                return "";
            }
        }

        String prop = paramStructure.getDocumentProperty().getDocumentProperty();
        if(JadeStringUtil.isBlank(prop)) {
            // Pas de propriété, valeur par défaut.
            return paramStructure.getDefaultValue();
        }
        String propValue = null;
        try {
            // Tries a public no-argument getter on docInfo derived from the property name; only a
            // missing method falls back to the docInfo property map, and other reflection failures
            // propagate.
            Method method = docInfo.getClass().getMethod(JadeClassUtil.getGetterMethodName(prop));
            Object result = method.invoke(docInfo);
            propValue = result.toString();
        } catch (NoSuchMethodException e) {
            // sinon, selon une hashMap
            propValue = docInfo.getDocumentProperty(prop);
        }

        if(propValue!=null){
            // Both bounds default to 0, and the cut applies only when isIntegerEmpty reports
            // neither as empty; substrFrom is 1-based and substrTo inclusive, so from 3 and to 5
            // on "12345678" give substring(2, 5) = "345".
            if(!JadeStringUtil.isIntegerEmpty(paramStructure.getDocumentProperty().getSubstrFrom() + "") &&
                    !JadeStringUtil.isIntegerEmpty(paramStructure.getDocumentProperty().getSubstrTo() + "")) {
                propValue = propValue.substring(paramStructure.getDocumentProperty().getSubstrFrom()-1, paramStructure.getDocumentProperty().getSubstrTo());
            }
            // A non-numeric value throws NumberFormatException, and range bounds are parsed the
            // same way.
            int iPropValue = Integer.parseInt(propValue);
            Iterator it = paramStructure.getRanges().iterator();
            while(it.hasNext()){
                FXRangeStructure range = (FXRangeStructure)it.next();
                int from = Integer.parseInt(range.getFrom());
                int to = Integer.parseInt(range.getTo());
                // Ranges are tried in list order with inclusive bounds and the first match wins:
                // 345 against [0-99 -> "A", 100-499 -> "B"] returns "B"; no match returns an empty
                // string.
                if(iPropValue<=to && iPropValue>=from){
                    return range.getValue();
                }
            }
            return "";
        }else{
            throw new Exception("Propriété "+prop+" non définie dans le docInfo");
        }
    }

    @Override
    public String findParameterValue(Object csMap, JadePublishDocumentInfo docInfo, String paramKey) throws Exception {
        // csMap is expected to be the map built by loadAll.
        String docTypeNumber = docInfo.getDocumentTypeNumber();
        return findParameterValue(docTypeNumber, (Map)csMap, docInfo, paramKey);
    }

    /**
     * @return la map docTypeNumber -> configuration, avec la configuration MASTER
     */
    @Override
    public Object loadAll(BSession session) throws Exception {
        Map map = new HashMap();
        FWDDocumentManager mgr = new FWDDocumentManager();
        mgr.setSession(session);
        mgr.find(0);

        // Caches configurations by id, so document types that share one configuration load it once
        // and point to the same FXConfigStructure instance.
        Map configMap = new HashMap();
        Iterator it = mgr.iterator();
        while(it.hasNext()){
            FWDDocument doc = (FWDDocument)it.next();
            String idConfig = doc.getIdConfiguration();
            if(!configMap.containsKey(idConfig)){
                FXConfigStructure cs = FXConfigUtil.load(session, idConfig);
                configMap.put(idConfig, cs);
            }
            map.put(doc.getDocTypeNumber(), configMap.get(idConfig));
        }
        // Chargement du MASTER
        map.put("MASTER", FXConfigUtil.load(session, "1"));
        // MASTER is put after the loop from configuration "1", so it replaces any document type
        // whose number is also MASTER.
        return map;
    }
}

package brisaren.jade.jaxb;

import brisaren.jade.exception.JadeJAXBException;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Cette classe permet d’énumérer une structure XML dont la structure est décrite par un objet JAXB.
 * 
 * <p>
 * Elle permet de lire les valeurs de la structure XML en les recherchant par un chemin correspondant au chemin dans
 * le schéma XML avec un délimiteur constitué d’un point et du nom des attributs sous forme camelCase. Par exemple, le
 * chemin <code>"AHVReponseRechercheIdentite.ListeReponseIdentite(0).TypeHomonyme"</code> où 0 précise l’index de la
 * liste.
 * 
 * <p>
 * Cet objet n’est pas instanciable par le développeur et doit être obtenu par le biais de la méthode fabrique <code>newInstance</code>.
 */
@Deprecated
public final class JadeJAXBXMLStructureReader {

    /**
     * Les classes enregistrées dont les packages forment le contexte JAXB.
     */
    private static ArrayList<Class<?>> contexts = new ArrayList<Class<?>>();

    /**
     * Construit le chemin de contexte JAXB à partir des packages des classes enregistrées.
     * 
     * @return Les noms des packages enregistrés séparés par le caractère ':'.
     */
    private static String getContext() {
        // Builds the colon-separated context path that JAXBContext.newInstance(String) expects.
        // Classes registered from packages a.b and c.d give "a.b:c.d". Two registered classes from
        // the same package put that package in the path twice.
        StringBuffer context = new StringBuffer();
        for (Class<?> messageClass : contexts) {
            if (context.length() > 0) {
                context.append(':');
            }
            context.append(messageClass.getPackage().getName());
        }

        return context.toString();
    }

    /**
     * Fabrique d’objet qui crée et initialise une instance de cet objet à partir d’un flux de donnée du XML JAXB.
     * 
     * @param is Le flux de donnée du XML JAXB.
     * @return Une instance de cet objet initialisée.
     * @throws JAXBException Si une exception de type JAXBException est lancée lors de l’instanciation de l’objet XML
     *             JAXB à partir du flux de donnée.
     */
    public static JadeJAXBXMLStructureReader newInstance(InputStream is) throws JAXBException {
        // The private constructor leaves xmlStructure null. Unmarshalling here means a reader is
        // only returned once the stream has been parsed; otherwise the JAXBException propagates.
        JadeJAXBXMLStructureReader reader = new JadeJAXBXMLStructureReader();
        reader.unMarshall(is);

        return reader;
    }

    /**
     * Permet l’enregistrement de l’objet de mapping d’une structure XML au format JAXB.
     * 
     * @param jaxbStructureClass Une classe (jaxbPackage.ObjectFactory.class) du package de l’objet de mapping d’une
     *            structure XML au format JAXB.
     */
    public static void registerJAXBStructure(Class<?> jaxbStructureClass) {
        // Registration is keyed on the class, so registering the same class again is ignored. It
        // must happen before newInstance, because the context path is read from this list when a
        // reader is built.
        if (!contexts.contains(jaxbStructureClass)) {
            contexts.add(jaxbStructureClass);
        }
    }

    /**
     * L’objet XML JAXB obtenu lors de l’initialisation.
     */
    private Object xmlStructure = null;

    /**
     * Constructeur par défaut de l’objet préventif de l’instanciation par un autre moyen que la fabrique.
     */
    private JadeJAXBXMLStructureReader() {
    }

    /**
     * Permet de vérifier que le chemin d’accès d’une donnée existe ou non, sans savoir si le noeud est renseigné ou
     * non.
     * 
     * @param property Le chemin d’accès dans la structure XML de la donnée. Le chemin doit avoir le délimiteur point
     *            (.) et les attributs doivent être en casse camel.
     * @return true = si le chemin existe, false = si le chemin n’existe pas.
     * @throws JadeJAXBException Si une violation de sécurité de la JVM survient lors de la vérification.
     */
    public boolean exists(String property) throws JadeJAXBException {
        // Resolves the bean that owns the last path segment, then only checks that a no-argument
        // getter for that segment is declared. The value itself is never read, so a present but
        // empty node still counts as existing.
        try {
            getBean(property, xmlStructure).getClass().getMethod(
                    JadeJAXBUtil.getMethodName(
                            property.indexOf('.') > -1 ? property.substring(property.lastIndexOf('.') + 1) : property,
                            "get"));

            return true;
        } catch (SecurityException e) {
            throw new JadeJAXBException("JVM Security violation on checking if property exists for property ("
                    + property + ")!", e);
        } catch (Exception e) {
            // Any other failure means the path cannot be followed, and all of these give false: a
            // missing intermediate getter, an index that is not a number or is out of range, or a
            // null intermediate bean (getBean returns null and getClass() then throws). Only a
            // security violation is reported as an error.
            return false;
        }
    }

    /**
     * Permet de parcourir le chemin de la propriété cible dans la structure XML et récupérer le bean dont la propriété
     * pointée fait partie.
     * 
     * @param property Le chemin d’accès dans la structure XML de la donnée. Le chemin doit avoir le délimiteur point
     *            (.) et les attributs doivent être en casse camel.
     * @param currentBean Le bean ou l’objet XML JAXB courant à partir duquel il faut chercher le chemin d’accès
     *            pointant sur la propriété.
     * @return Le bean dont la propriété spécifiée en paramètre fait partie ou null si un bean intermédiaire est null.
     * @throws JadeJAXBException Si le bean ne possède pas de méthode getter correspondant au nom de l'attribut, si
     *             l'index donné ne correspond pas à un élément existant dans une liste de bean ou si l'index donné
     *             n’est pas un nombre.
     */
    private Object getBean(String property, Object currentBean) throws JadeJAXBException {
        // Recursion ends once no dot is left. The remaining text names the target property, which
        // the caller reads from the bean returned here. A path of n segments makes n-1 getter
        // calls: "A.B(0).C" goes to "B(0).C", then to "C".
        if (property == null) {
            return currentBean;
        } else if (property.indexOf('.') < 0) {
            return currentBean;
        } else if (currentBean == null) {
            // A null intermediate node ends the walk without error, so callers get null rather
            // than an exception for an absent branch.
            return null;
        }

        String getterMethodName = JadeJAXBUtil.getMethodName(property, "get");
        // A segment written as Name(i) selects element i of a list. The text between the first '('
        // and the first ')' must parse as an int, or a JadeJAXBException is raised.
        boolean isArrayForCustomer = (getterMethodName.indexOf('(') > -1) && (getterMethodName.indexOf(')') > -1);
        int inArrayIndex = -1;

        if (isArrayForCustomer) {
            try {
                inArrayIndex = Integer.parseInt(getterMethodName.substring(getterMethodName.indexOf('(') + 1,
                        getterMethodName.indexOf(')')));
            } catch (NumberFormatException nfe) {
                throw new JadeJAXBException("Unable to parse property (" + property
                        + "), the index specified for the array is not a number!", nfe);
            }
        }

        if (isArrayForCustomer) {
            // The index suffix is removed so reflection looks up the plain getter name.
            getterMethodName = getterMethodName.substring(0, getterMethodName.indexOf('('));
        }

        Method getterMethod = null;
        try {
            getterMethod = currentBean.getClass().getMethod(getterMethodName);
        } catch (SecurityException e) {
            throw new JadeJAXBException("JVM Security violation on getting bean for property (" + property + ")!", e);
        } catch (NoSuchMethodException e) {
            throw new JadeJAXBException("Unable to parse property (" + property + "), no method named ("
                    + getterMethodName + ") in bean (" + currentBean.getClass().getName() + ") exists!", e);
        }

        // An index on a segment whose getter does not return a List is rejected before the getter
        // is invoked.
        if (isArrayForCustomer && !List.class.isAssignableFrom(getterMethod.getReturnType())) {
            throw new JadeJAXBException("Unable to parse property (" + property + "), method named ("
                    + getterMethodName + ") in bean (" + currentBean.getClass().getName()
                    + ") doesn't return a list but costumer specified that's one!");
        } else if (isArrayForCustomer && !List.class.isAssignableFrom(getterMethod.getReturnType())) {
            throw new JadeJAXBException("Unable to parse property (" + property + "), method named ("
                    + getterMethodName + ") in bean (" + currentBean.getClass().getName()
                    + ") return a list but costumer didn't specify that's one!");
        }

        Object subBean = null;
        try {
            // Getters are called with no arguments. Any exception they throw is wrapped in a
            // JadeJAXBException and ends the walk.
            subBean = getterMethod.invoke(currentBean);
        } catch (IllegalArgumentException iae) {
            throw new JadeJAXBException("Unable to parse property (" + property + "), the getter method ("
                    + getterMethodName + ") must not have any arguments to be used with the EAVS Message Builder!", iae);
        } catch (IllegalAccessException iae) {
            throw new JadeJAXBException("Unable to parse property (" + property + "), the getter method ("
                    + getterMethodName + ") is not accessible!", iae);
        } catch (InvocationTargetException ite) {
            throw new JadeJAXBException("Unable to parse property (" + property + "), the getter method ("
                    + getterMethodName
                    + ") had an exception thrown during is execution. Getter method must not have any other business than return a value!",
                    ite);
        }

        // The element is picked only when an index was given and the getter really returned a
        // list. A list reached without an index is passed on unchanged, and a null list passes on
        // as null. An index past the end raises JadeJAXBException.
        if ((subBean != null) && List.class.isAssignableFrom(subBean.getClass()) && (inArrayIndex > -1)) {
            try {
                subBean = ((List) subBean).get(inArrayIndex);
            } catch (IndexOutOfBoundsException ioobe) {
                throw new JadeJAXBException("Unable to parse property (" + property
                        + "), the list get from getter method (" + getterMethodName
                        + ") doesn't have an object in index (" + inArrayIndex + ")!", ioobe);
            }
        }

        // Continue with the text after the first dot, which drops the segment just resolved.
        return getBean(property.substring(property.indexOf('.') + 1), subBean);
    }

    /**
     * Permet de récupérer la valeur d’une propriété cible déterminée par le chemin de recherche des attributs de
     * mapping XML JAXB.
     * 
     * @param property Le chemin d’accès dans la structure XML de la donnée. Le chemin doit avoir le délimiteur point
     *            (.) et les attributs doivent être en casse camel.
     * @return La valeur de la propriété sous forme de chaîne ou null si elle n’est pas renseignée.
     * @throws JadeJAXBException Si le bean ne possède pas de méthode getter correspondant au nom de l'attribut, si
     *             l'index donné ne correspond pas à un élément existant dans une liste de bean ou si l'index donné
     *             n’est pas un nombre.
     */
    public String getValue(String property) throws JadeJAXBException {
        // The parent bean is resolved from the full path, while only the text after the last dot
        // names the property read from it. For example, "A.B.C" reads C from the bean reached
        // through B.
        return getValue(
                property.indexOf('.') > -1 ? property.substring(property.lastIndexOf('.') + 1) : property,
                getBean(property, xmlStructure));
    }

    /**
     * Permet de récupérer la valeur d’une propriété cible à partir d'un bean identifié.
     * 
     * @param property Le nom de la propriété, éventuellement suivi d'un index de liste entre parenthèses.
     * @param bean Le bean ou l’objet XML JAXB dont la propriété fait partie.
     * @return La valeur de la propriété sous forme de chaîne ou null si elle n’est pas renseignée.
     * @throws JadeJAXBException Si le bean ne possède pas de méthode getter correspondant au nom de l'attribut, si
     *             l'index donné ne correspond pas à un élément existant dans une liste de bean ou si l'index donné
     *             n’est pas un nombre.
     */
    private String getValue(String property, Object bean) throws JadeJAXBException {
        // An absent branch or missing property name yields null, the same result as a node that is
        // not filled.
        if (bean == null) {
            return null;
        } else if (property == null) {
            return null;
        }

        String getterMethodName = JadeJAXBUtil.getMethodName(property, "get");
        boolean isArrayForCustomer = (getterMethodName.indexOf('(') > -1) && (getterMethodName.indexOf(')') > -1);
        int inArrayIndex = -1;

        if (isArrayForCustomer) {
            try {
                inArrayIndex = Integer.parseInt(getterMethodName.substring(getterMethodName.indexOf('(') + 1,
                        getterMethodName.indexOf(')')));
            } catch (NumberFormatException nfe) {
                throw new JadeJAXBException("Unable to parse property (" + property
                        + "), the index specified for the array is not a number!", nfe);
            }
        }

        if (isArrayForCustomer) {
            getterMethodName = getterMethodName.substring(0, getterMethodName.indexOf('('));
        }

        Method getterMethod = null;
        try {
            getterMethod = bean.getClass().getMethod(getterMethodName);
        } catch (SecurityException e) {
            throw new JadeJAXBException("JVM Security violation on getting bean for property (" + property + ")!", e);
        } catch (NoSuchMethodException e) {
            throw new JadeJAXBException("Unable to parse property (" + property + "), no method named ("
                    + getterMethodName + ") in bean (" + bean.getClass().getName() + ") exists!", e);
        }

        Object value = null;
        try {
            value = getterMethod.invoke(bean);
        } catch (IllegalArgumentException iae) {
            throw new JadeJAXBException("Unable to parse property (" + property + "), the getter method ("
                    + getterMethodName + ") must not have any arguments to be used with the EAVS Message Builder!", iae);
        } catch (IllegalAccessException iae) {
            throw new JadeJAXBException("Unable to parse property (" + property + "), the getter method ("
                    + getterMethodName + ") is not accessible!", iae);
        } catch (InvocationTargetException ite) {
            throw new JadeJAXBException("Unable to parse property (" + property + "), the getter method ("
                    + getterMethodName
                    + ") had an exception thrown during is execution. Getter method must not have any other business than return a value!",
                    ite);
        }

        // The index is applied here too, so a path may end in a list element such as "Items(2)".
        // Without an index, the whole list goes through toString() below.
        if ((value != null) && List.class.isAssignableFrom(value.getClass()) && isArrayForCustomer) {
            try {
                value = ((List) value).get(inArrayIndex);
            } catch (IndexOutOfBoundsException ioobe) {
                throw new JadeJAXBException("Unable to parse property (" + property
                        + "), the list get from getter method (" + getterMethodName
                        + ") doesn't have an object in index (" + inArrayIndex + ")!", ioobe);
            }
        }

        // Non-String values are returned through toString(), so an Integer 5 becomes "5".
        if ((value != null) && !String.class.isAssignableFrom(value.getClass())) {
            value = value.toString();
        }

        return (String) value;
    }

    /**
     * Permet de retourner le nombre d’éléments contenu dans une liste.
     * 
     * @param property Le chemin d’accès de la propriété identifiant la liste à prendre en compte. Le chemin doit avoir
     *            le délimiteur point (.) et les attributs doivent être en casse camel.
     * @return Le nombre d’élément contenu dans la liste ou -1 si la propriété ne pointe pas sur une liste.
     * @throws JadeJAXBException Si le bean ne possède pas de méthode getter correspondant au nom de l’attribut de la
     *             propriété pointée.
     */
    public int listSize(String property) throws JadeJAXBException {
        // -1 marks a property whose value is null or not a List. An empty list returns 0, so the
        // two cases stay distinct.
        int size = -1;
        Object bean = getBean(property, xmlStructure);
        if (bean == null) {
            return size;
        }
        String getterMethodName = JadeJAXBUtil.getMethodName(
                property.indexOf('.') > 0 ? property.substring(property.lastIndexOf('.') + 1) : property,
                "get");

        Method getterMethod = null;
        try {
            getterMethod = bean.getClass().getMethod(getterMethodName);
        } catch (SecurityException e) {
            throw new JadeJAXBException("JVM Security violation on getting bean for property (" + property + ")!", e);
        } catch (NoSuchMethodException e) {
            throw new JadeJAXBException("Unable to parse property (" + property + "), no method named ("
                    + getterMethodName + ") in bean (" + bean.getClass().getName() + ") exists!", e);
        }

        Object value = null;

        try {
            value = getterMethod.invoke(bean);
        } catch (IllegalArgumentException iae) {
            throw new JadeJAXBException("Unable to parse property (" + property + "), the getter method ("
                    + getterMethodName + ") must not have any arguments to be used with the EAVS Message Builder!", iae);
        } catch (IllegalAccessException iae) {
            throw new JadeJAXBException("Unable to parse property (" + property + "), the getter method ("
                    + getterMethodName + ") is not accessible!", iae);
        } catch (InvocationTargetException ite) {
            throw new JadeJAXBException("Unable to parse property (" + property + "), the getter method ("
                    + getterMethodName
                    + ") had an exception thrown during is execution. Getter method must not have any other business than return a value!",
                    ite);
        }

        if ((value != null) && List.class.isAssignableFrom(value.getClass())) {
            size = ((List) value).size();
        }

        return size;
    }

    /**
     * Méthode privée qui initialise l’instance de l’objet XML JAXB avec le flux de donnée contenu du XML.
     * 
     * @param is Le flux de donnée du XML JAXB.
     * @throws JAXBException Si une erreur de type JAXBException est lancée lors de l’instanciation de l’objet XML JAXB à
     *             partir du flux de donnée.
     */
    private void unMarshall(InputStream is) throws JAXBException {
        // The context is built from the registry at each unmarshal, so a structure registered
        // later only affects readers created afterwards.
        JAXBContext jc = JAXBContext.newInstance(getContext());
        Unmarshaller unmarshaller = jc.createUnmarshaller();
        xmlStructure = unmarshaller.unmarshal(is);
    }
}

/*
 * Models a period as a pair of start and end date strings, each either a full day date or a
 * month-year date, and offers ordering, overlap tests, intersection, union and differences. Every
 * operation first normalises both periods through convertDateDebut and convertDateFin under a
 * StrategieConversionDateMoisAnnee, which picks the first or last day of a month and replaces
 * unrecognised bounds with fixed far dates. compareTo orders by start and then by end, and
 * comparerChevauchement builds on that ordering. difference, intersection and union then branch on
 * both results. The stored strings are kept as given, so each call converts them again.
 */
package brisaren.jade.client.util;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class JadePeriodWrapper implements Comparable<JadePeriodWrapper> {
    /**
     * Result of comparerChevauchement: the periods overlap, follow each other, or are apart. In
     * the month-based variant, an end and a next start falling in the same month also count as
     * overlapping.
     */
    public enum ComparaisonDePeriode {
        LesPeriodesSeChevauchent,
        LesPeriodesSeSuivent,
        LesPeriodesSontIndependantes;
    }

    /**
     * Applies only to month-year bounds and chooses, for the start and for the end separately, the
     * first or the last day of the month. Full dates pass through unchanged.
     */
    public enum StrategieConversionDateMoisAnnee {
        DateDebutDernierDuMois_DateFinDernierDuMois,
        DateDebutDernierDuMois_DateFinPremierDuMois,
        DateDebutPremierDuMois_DateFinDernierDuMois,
        DateDebutPremierDuMois_DateFinPremierDuMois;
    }

    /**
     * Set once in the constructor from whichever bound it inspects, and shown by toString.
     */
    public enum TypePeriode {
        JourMoisAnnee,
        MoisAnnee;
    }

    /**
     * Used by every overload without a strategy argument, so by default a month-year period covers
     * whole months: a start month becomes its first day and an end month its last day.
     */
    private final static StrategieConversionDateMoisAnnee strategieParDefaut = StrategieConversionDateMoisAnnee.DateDebutPremierDuMois_DateFinDernierDuMois;

    /**
     * A full date is returned as is. A month-year start becomes day 01 of that month, except under
     * the two DateDebutDernierDuMois strategies, which take the month's last day from
     * JadeDateUtil.getLastDateOfMonth. A null strategy behaves like day 01. Any other value falls
     * through to the fixed start 01.01.1970.
     */
    public static String convertDateDebut(String dateDebut, StrategieConversionDateMoisAnnee strategie) {

        if (JadeDateUtil.isBrisarenDate(dateDebut)) {
            return dateDebut;
        }

        if (JadeDateUtil.isBrisarenDateMonthYear(dateDebut)) {
            if (strategie == null) {
                return "01." + dateDebut;
            } else {
                switch (strategie) {
                    case DateDebutDernierDuMois_DateFinDernierDuMois:
                    case DateDebutDernierDuMois_DateFinPremierDuMois:
                        return JadeDateUtil.getLastDateOfMonth(dateDebut);
                    case DateDebutPremierDuMois_DateFinDernierDuMois:
                    case DateDebutPremierDuMois_DateFinPremierDuMois:
                        return "01." + dateDebut;
                }
            }
        }

        return "01.01.1970";
    }

    /**
     * Mirror of convertDateDebut for ends. A month-year end becomes the month's last day unless a
     * DateFinPremierDuMois strategy asks for day 01, and a null strategy also gives the last day.
     * Any value that is neither a full nor a month-year date becomes 31.12.2999, so such an end
     * reads as far in the future in every comparison.
     */
    public static String convertDateFin(String dateFin, StrategieConversionDateMoisAnnee strategie) {

        if (JadeDateUtil.isBrisarenDate(dateFin)) {
            return dateFin;
        }

        if (JadeDateUtil.isBrisarenDateMonthYear(dateFin)) {
            if (strategie == null) {
                return JadeDateUtil.getLastDateOfMonth(dateFin);
            } else {
                switch (strategie) {
                    case DateDebutDernierDuMois_DateFinDernierDuMois:
                    case DateDebutPremierDuMois_DateFinDernierDuMois:
                        return JadeDateUtil.getLastDateOfMonth(dateFin);
                    case DateDebutDernierDuMois_DateFinPremierDuMois:
                    case DateDebutPremierDuMois_DateFinPremierDuMois:
                        return "01." + dateFin;
                }
            }
        }

        return "31.12.2999";
    }

    /**
     * Delegates to the instance method of the first argument with the default strategy, so that
     * argument must not be null.
     */
    public static JadePeriodWrapper intersection(JadePeriodWrapper unePeriode, JadePeriodWrapper uneAutrePeriode) {
        return JadePeriodWrapper.intersection(unePeriode, uneAutrePeriode, JadePeriodWrapper.strategieParDefaut);
    }

    public static JadePeriodWrapper intersection(JadePeriodWrapper unePeriode, JadePeriodWrapper uneAutrePeriode,
            StrategieConversionDateMoisAnnee strategiePourLesDatesMoisAnnee) {
        return unePeriode.intersection(uneAutrePeriode, strategiePourLesDatesMoisAnnee);
    }

    /**
     * Kept exactly as passed to the constructor, possibly blank or month-year. Methods convert
     * them on each use instead of storing converted values.
     */
    private String dateDebut;
    private String dateFin;

    private TypePeriode type;

    /**
     * The type comes from the start date when it is neither blank nor zero, otherwise from the end
     * date, and defaults to JourMoisAnnee when both are empty. A non-empty value that is not a
     * full date is taken as month-year without further checks.
     */
    public JadePeriodWrapper(String dateDebut, String dateFin) {
        super();

        if (!JadeStringUtil.isBlankOrZero(dateDebut)) {
            if (JadeDateUtil.isBrisarenDate(dateDebut)) {
                type = TypePeriode.JourMoisAnnee;
            } else {
                type = TypePeriode.MoisAnnee;
            }
        } else if (!JadeStringUtil.isBlankOrZero(dateFin)) {
            if (JadeDateUtil.isBrisarenDate(dateFin)) {
                type = TypePeriode.JourMoisAnnee;
            } else {
                type = TypePeriode.MoisAnnee;
            }
        } else {
            type = TypePeriode.JourMoisAnnee;
        }

        this.dateDebut = dateDebut;
        this.dateFin = dateFin;
    }

    public ComparaisonDePeriode comparerChevauchement(JadePeriodWrapper uneAutrePeriode) {
        return comparerChevauchement(uneAutrePeriode, JadePeriodWrapper.strategieParDefaut);
    }

    public ComparaisonDePeriode comparerChevauchement(JadePeriodWrapper uneAutrePeriode,
            StrategieConversionDateMoisAnnee strategiePourLesDatesMoisAnnee) {
        return comparerChevauchement(uneAutrePeriode, strategiePourLesDatesMoisAnnee, false);
    }

    /**
     * Orders the two periods with compareTo first, so only the earlier period's end has to be
     * checked against the later period's start. Equal starts always overlap. With the flag false,
     * an end on or after the other start means overlap, and a day count of at most 1 between them
     * means the periods follow. With the flag true, the end and the other start are reduced to the
     * first day of their months and compared by month count instead.
     */
    private ComparaisonDePeriode comparerChevauchement(JadePeriodWrapper uneAutrePeriode,
            StrategieConversionDateMoisAnnee strategiePourLesDatesMoisAnnee, boolean lesPeriodesSeSuiventSiMoisSuivant) {

        String dateDebut = convertDateDebut(getDateDebut(), strategiePourLesDatesMoisAnnee);
        String dateFin = convertDateFin(getDateFin(), strategiePourLesDatesMoisAnnee);
        String dateDebutAutrePeriode = convertDateDebut(uneAutrePeriode.getDateDebut(), strategiePourLesDatesMoisAnnee);
        String dateFinAutrePeriode = convertDateFin(uneAutrePeriode.getDateFin(), strategiePourLesDatesMoisAnnee);
        // Relies on compareTo returning exactly -1, 0 or 1. Any other value would reach default
        // and report independent periods.
        switch (compareTo(uneAutrePeriode, strategiePourLesDatesMoisAnnee)) {
            // This period starts first, so its end is tested against the other period's start.
            case -1:
                if (JadeDateUtil.areDatesEquals(dateDebut, dateDebutAutrePeriode)) {
                    return ComparaisonDePeriode.LesPeriodesSeChevauchent;
                }
                if (JadeDateUtil.isDateAfter(dateFin, dateDebutAutrePeriode)
                        || JadeDateUtil.areDatesEquals(dateFin, dateDebutAutrePeriode)) {
                    return ComparaisonDePeriode.LesPeriodesSeChevauchent;
                }

                if (lesPeriodesSeSuiventSiMoisSuivant) {
                    // Month mode example: an end of 15.03.2020 and a next start of 20.03.2020
                    // reduce to the same month and count as overlapping. A next start of
                    // 02.04.2020 is one month on, so the periods follow. Two or more months apart
                    // leaves them independent.
                    switch (JadeDateUtil.getNbMonthsBetween(JadeDateUtil.getFirstDateOfMonth(dateFin),
                            JadeDateUtil.getFirstDateOfMonth(dateDebutAutrePeriode))) {
                        case 0:
                            return ComparaisonDePeriode.LesPeriodesSeChevauchent;
                        case 1:
                            return ComparaisonDePeriode.LesPeriodesSeSuivent;
                        default:
                            return ComparaisonDePeriode.LesPeriodesSontIndependantes;
                    }
                } else {
                    // In day mode, a gap of at most one day as counted by getNbDayBetween makes
                    // the periods consecutive; any larger gap leaves them independent.
                    if (JadeDateUtil.getNbDayBetween(dateFin, dateDebutAutrePeriode) <= 1) {
                        return ComparaisonDePeriode.LesPeriodesSeSuivent;
                    } else {
                        return ComparaisonDePeriode.LesPeriodesSontIndependantes;
                    }
                }
            case 0:
                return ComparaisonDePeriode.LesPeriodesSeChevauchent;
            // The other period starts first, so the roles swap and this start is checked against
            // the other period's end.
            case 1:
                if (JadeDateUtil.areDatesEquals(dateDebut, dateDebutAutrePeriode)) {
                    return ComparaisonDePeriode.LesPeriodesSeChevauchent;
                }
                if (JadeDateUtil.isDateBefore(dateDebut, dateFinAutrePeriode)
                        || JadeDateUtil.areDatesEquals(dateDebut, dateFinAutrePeriode)) {
                    return ComparaisonDePeriode.LesPeriodesSeChevauchent;
                } else {
                    if (lesPeriodesSeSuiventSiMoisSuivant) {
                        switch (JadeDateUtil.getNbMonthsBetween(JadeDateUtil.getFirstDateOfMonth(dateFinAutrePeriode),
                                JadeDateUtil.getFirstDateOfMonth(dateDebut))) {
                            case 0:
                                return ComparaisonDePeriode.LesPeriodesSeChevauchent;
                            case 1:
                                return ComparaisonDePeriode.LesPeriodesSeSuivent;
                            default:
                                return ComparaisonDePeriode.LesPeriodesSontIndependantes;
                        }
                    } else {
                        if (JadeDateUtil.getNbDayBetween(dateFinAutrePeriode, dateDebut) <= 1) {
                            return ComparaisonDePeriode.LesPeriodesSeSuivent;
                        } else {
                            return ComparaisonDePeriode.LesPeriodesSontIndependantes;
                        }
                    }
                }
            default:
                return ComparaisonDePeriode.LesPeriodesSontIndependantes;
        }
    }

    /**
     * Same classification, but adjacency is judged by calendar month. unionMois relies on this.
     */
    public ComparaisonDePeriode comparerChevauchementMois(JadePeriodWrapper uneAutrePeriode) {
        return comparerChevauchement(uneAutrePeriode, JadePeriodWrapper.strategieParDefaut, true);
    }

    public ComparaisonDePeriode comparerChevauchementMois(JadePeriodWrapper uneAutrePeriode,
            StrategieConversionDateMoisAnnee strategie) {
        return comparerChevauchement(uneAutrePeriode, strategie, true);
    }

    @Override
    public int compareTo(JadePeriodWrapper uneAutrePeriode) {
        return compareTo(uneAutrePeriode, JadePeriodWrapper.strategieParDefaut);
    }

    /**
     * Orders by converted start date and, when the starts are equal, by converted end date, and
     * returns only -1, 0 or 1. For example, 01.01.2020–31.03.2020 against 01.01.2020–30.06.2020
     * gives -1 through the equal-start branch, while 01.02.2020–31.03.2020 against
     * 01.01.2020–31.12.2020 gives 1 from the starts alone.
     */
    public int compareTo(JadePeriodWrapper uneAutrePeriode,
            StrategieConversionDateMoisAnnee strategiePourLesDatesMoisAnnee) {
        String dateDebut = convertDateDebut(getDateDebut(), strategiePourLesDatesMoisAnnee);
        String dateFin = convertDateFin(getDateFin(), strategiePourLesDatesMoisAnnee);
        String dateDebutAutrePeriode = convertDateDebut(uneAutrePeriode.getDateDebut(), strategiePourLesDatesMoisAnnee);
        String dateFinAutrePeriode = convertDateFin(uneAutrePeriode.getDateFin(), strategiePourLesDatesMoisAnnee);

        // When both starts are blank, the periods are ordered by end date only.
        if ((JadeStringUtil.isBlank(dateDebut)) && (JadeStringUtil.isBlank(dateDebutAutrePeriode))) {

            if (JadeDateUtil.isDateAfter(dateFin, dateFinAutrePeriode)) {
                return 1;
            }
            if (JadeDateUtil.isDateBefore(dateFin, dateFinAutrePeriode)) {
                return -1;
            }
            return 0;
        } else if (JadeDateUtil.areDatesEquals(dateDebut, dateDebutAutrePeriode)) {
            if (JadeDateUtil.isDateAfter(dateFin, dateFinAutrePeriode)) {
                return 1;
            }
            if (JadeDateUtil.isDateBefore(dateFin, dateFinAutrePeriode)) {
                return -1;
            }
            return 0;
        } else {
            // When the starts differ, a blank or zero start places that period after the other.
            // These checks come before the date comparison, so such values never reach
            // isDateAfter.
            if (JadeStringUtil.isBlankOrZero(dateDebut)) {
                return 1;
            }
            if (JadeStringUtil.isBlankOrZero(dateDebutAutrePeriode)) {
                return -1;
            }
            if (JadeDateUtil.isDateAfter(dateDebut, dateDebutAutrePeriode)) {
                return 1;
            }
            if (JadeDateUtil.isDateBefore(dateDebut, dateDebutAutrePeriode)) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Every difference overload returns a new sorted set, ordered by compareTo or by the given
     * comparator. Pieces that the ordering treats as equal are kept once.
     */
    public SortedSet<JadePeriodWrapper> difference(JadePeriodWrapper uneAutrePeriode) {
        return difference(uneAutrePeriode, JadePeriodWrapper.strategieParDefaut, null);
    }

    public SortedSet<JadePeriodWrapper> difference(JadePeriodWrapper uneAutrePeriode,
            Comparator<JadePeriodWrapper> comparateur) {
        return difference(uneAutrePeriode, JadePeriodWrapper.strategieParDefaut, comparateur);
    }

    public SortedSet<JadePeriodWrapper> difference(JadePeriodWrapper uneAutrePeriode,
            StrategieConversionDateMoisAnnee strategie) {
        return difference(uneAutrePeriode, strategie, null);
    }

    public SortedSet<JadePeriodWrapper> difference(JadePeriodWrapper uneAutrePeriode,
            StrategieConversionDateMoisAnnee strategie, Comparator<JadePeriodWrapper> comparateur) {
        return difference(uneAutrePeriode, strategie, comparateur, false);
    }

    /**
     * Removes the other period from this one. With differenceSymetrique it also keeps the parts of
     * the other period that lie outside this one. Overlap is always tested in day mode here.
     * Pieces reuse the shared boundary dates instead of shifting them by a day:
     * 01.01.2020–31.12.2020 minus 01.03.2020–30.06.2020 takes the -1 branch with a later end and
     * yields 01.01.2020–01.03.2020 and 30.06.2020–31.12.2020. Identical periods give an empty set.
     */
    private SortedSet<JadePeriodWrapper> difference(JadePeriodWrapper uneAutrePeriode,
            StrategieConversionDateMoisAnnee strategie, Comparator<JadePeriodWrapper> comparateur,
            boolean differenceSymetrique) {
        SortedSet<JadePeriodWrapper> resultat;
        if (comparateur != null) {
            resultat = new TreeSet<JadePeriodWrapper>(comparateur);
        } else {
            resultat = new TreeSet<JadePeriodWrapper>();
        }

        String dateDebut = convertDateDebut(getDateDebut(), strategie);
        String dateFin = convertDateFin(getDateFin(), strategie);
        String dateDebutAutrePeriode = convertDateDebut(uneAutrePeriode.getDateDebut(), strategie);
        String dateFinAutrePeriode = convertDateFin(uneAutrePeriode.getDateFin(), strategie);
        // Adjacent periods are handled like overlapping ones, so their pieces are built from the
        // converted dates.
        switch (comparerChevauchement(uneAutrePeriode, strategie)) {
            case LesPeriodesSeChevauchent:
            case LesPeriodesSeSuivent:
                switch (compareTo(uneAutrePeriode, strategie)) {
                    case 0:
                        break;
                    case -1: {
                        // Equal starts with this end earlier leave nothing of this period. Only
                        // the symmetric variant adds the other period's tail.
                        if (JadeDateUtil.areDatesEquals(dateDebut, dateDebutAutrePeriode)) {
                            if (differenceSymetrique) {
                                resultat.add(new JadePeriodWrapper(dateFin, dateFinAutrePeriode));
                            }
                        } else {
                            if (JadeDateUtil.isDateAfter(dateFin, dateFinAutrePeriode)) {
                                resultat.add(new JadePeriodWrapper(dateDebut, dateDebutAutrePeriode));
                                resultat.add(new JadePeriodWrapper(dateFinAutrePeriode, dateFin));
                            } else {
                                resultat.add(new JadePeriodWrapper(dateDebut, dateDebutAutrePeriode));
                                if (differenceSymetrique) {
                                    resultat.add(new JadePeriodWrapper(dateFin, dateFinAutrePeriode));
                                }
                            }
                        }

                        break;
                    }
                    // This period starts later, or starts at the same date and ends later.
                    case 1: {
                        if (JadeDateUtil.areDatesEquals(dateDebut, dateDebutAutrePeriode)) {
                            // Equal starts with this end later leave only the part of this period
                            // past the other end.
                            resultat.add(new JadePeriodWrapper(dateFinAutrePeriode, dateFin));
                        } else {
                            // This period lies inside the other, so the plain difference is empty.
                            // Only the symmetric variant adds the other period's two outer parts.
                            if (JadeDateUtil.isDateBefore(dateFin, dateFinAutrePeriode)) {
                                if (differenceSymetrique) {
                                    resultat.add(new JadePeriodWrapper(dateDebutAutrePeriode, dateDebut));
                                    resultat.add(new JadePeriodWrapper(dateFin, dateFinAutrePeriode));
                                }
                            } else {
                                if (differenceSymetrique) {
                                    resultat.add(new JadePeriodWrapper(dateDebutAutrePeriode, dateDebut));
                                }

                                resultat.add(new JadePeriodWrapper(dateFinAutrePeriode, dateFin));
                            }
                        }

                        break;
                    }
                }
                break;
            // Independent periods are returned as copies of the stored, unconverted strings, so
            // month-year or blank bounds stay as given.
            case LesPeriodesSontIndependantes: {
                resultat.add(new JadePeriodWrapper(getDateDebut(), getDateFin()));
                if (differenceSymetrique) {
                    resultat.add(new JadePeriodWrapper(uneAutrePeriode.getDateDebut(), uneAutrePeriode.getDateFin()));
                }
            }
                break;
        }

        return resultat;
    }

    public SortedSet<JadePeriodWrapper> differenceSymetrique(JadePeriodWrapper uneAutrePeriode) {
        return difference(uneAutrePeriode, JadePeriodWrapper.strategieParDefaut, null, true);
    }

    public SortedSet<JadePeriodWrapper> differenceSymetrique(JadePeriodWrapper uneAutrePeriode,
            Comparator<JadePeriodWrapper> comparator) {
        return difference(uneAutrePeriode, JadePeriodWrapper.strategieParDefaut, comparator, true);
    }

    public SortedSet<JadePeriodWrapper> differenceSymetrique(JadePeriodWrapper uneAutrePeriode,
            StrategieConversionDateMoisAnnee strategie) {
        return difference(uneAutrePeriode, strategie, null, true);
    }

    /**
     * Equality follows compareTo under the default strategy. A month-year period and a full-date
     * period whose converted bounds compare equal are therefore equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof JadePeriodWrapper)) {
            return false;
        }
        return (compareTo((JadePeriodWrapper) obj) == 0);
    }

    public String getDateDebut() {
        return dateDebut;
    }

    public String getDateFin() {
        return dateFin;
    }

    public TypePeriode getType() {
        return type;
    }

    /**
     * Hashes the default-converted start and end joined by " - ". Month-year and full-date forms
     * of the same range hash alike when their converted strings match.
     */
    @Override
    public int hashCode() {
        return (convertDateDebut(getDateDebut(), strategieParDefaut) + " - " + convertDateFin(getDateFin(),
                strategieParDefaut)).hashCode();
    }

    /**
     * Goes through the static overload, which applies the default strategy.
     */
    public JadePeriodWrapper intersection(JadePeriodWrapper uneAutrePeriode) {
        return intersection(this, uneAutrePeriode);
    }

    /**
     * Returns null for a null strategy or when the periods do not overlap; periods that only
     * follow each other have no intersection. Otherwise the result runs from the later start to
     * the earlier end, built from converted dates. Example: 01.01.2020–30.06.2020 with
     * 01.03.2020–31.12.2020 gives -1 from compareTo and the result 01.03.2020–30.06.2020.
     */
    public JadePeriodWrapper intersection(JadePeriodWrapper uneAutrePeriode, StrategieConversionDateMoisAnnee strategie) {
        if (strategie == null) {
            return null;
        }

        String dateDebut = getDateDebut();
        String dateFin = getDateFin();
        String dateDebutAutrePeriode = uneAutrePeriode.getDateDebut();
        String dateFinAutrePeriode = uneAutrePeriode.getDateFin();

        dateDebut = convertDateDebut(dateDebut, strategie);
        dateFin = convertDateFin(dateFin, strategie);
        dateDebutAutrePeriode = convertDateDebut(dateDebutAutrePeriode, strategie);
        dateFinAutrePeriode = convertDateFin(dateFinAutrePeriode, strategie);

        ComparaisonDePeriode typeChevauchement = comparerChevauchement(uneAutrePeriode, strategie);
        int typeClassement = compareTo(uneAutrePeriode, strategie);

        String dateDebutNouvelleePeriode = null;
        String dateFinNouvelleePeriode = null;
        if (ComparaisonDePeriode.LesPeriodesSeChevauchent.equals(typeChevauchement)) {
            switch (typeClassement) {
                case 0:
                    dateDebutNouvelleePeriode = dateDebut;
                    dateFinNouvelleePeriode = dateFin;
                    // falls through to case 1
                case 1:
                    // This period starts no earlier than the other, so its start bounds the
                    // intersection and the end is the earlier of the two ends.
                    dateDebutNouvelleePeriode = dateDebut;
                    if (JadeDateUtil.areDatesEquals(dateFin, dateFinAutrePeriode)) {
                        dateFinNouvelleePeriode = dateFin;
                    } else if (JadeDateUtil.isDateAfter(dateFin, dateFinAutrePeriode)) {
                        dateFinNouvelleePeriode = dateFinAutrePeriode;
                    } else {
                        dateFinNouvelleePeriode = dateFin;
                    }
                    break;
                case -1:
                    // The other period starts later, so its start bounds the result and the end is
                    // again the earlier of the two ends.
                    dateDebutNouvelleePeriode = dateDebutAutrePeriode;
                    if (JadeDateUtil.areDatesEquals(dateDebut, dateDebutAutrePeriode)) {
                        dateFinNouvelleePeriode = dateFin;
                    } else if (JadeDateUtil.isDateBefore(dateFin, dateFinAutrePeriode)) {
                        dateFinNouvelleePeriode = dateFin;
                    } else {
                        dateFinNouvelleePeriode = dateFinAutrePeriode;
                    }
                    break;
            }

            return new JadePeriodWrapper(dateDebutNouvelleePeriode, dateFinNouvelleePeriode);
        }

        return null;
    }

    /**
     * Accepts only a full date, so a month-year argument returns false. Both bounds count as
     * inside and use the default strategy, so for a period stored as month-year, the first day of
     * the start month and the last day of the end month both match.
     */
    public boolean isDateDansLaPeriode(String date) {
        if (!JadeDateUtil.isBrisarenDate(date)) {
            return false;
        }

        String dateDebutPeriode = convertDateDebut(dateDebut, strategieParDefaut);
        String dateFinPeriode = convertDateFin(dateFin, strategieParDefaut);

        if (JadeDateUtil.areDatesEquals(date, dateDebutPeriode) || JadeDateUtil.areDatesEquals(date, dateFinPeriode)) {
            return true;
        } else if (JadeDateUtil.isDateAfter(date, dateDebutPeriode) && JadeDateUtil.isDateBefore(date, dateFinPeriode)) {
            return true;
        }

        return false;
    }

    /**
     * Shows the stored strings, not the converted ones, followed by the type set in the
     * constructor.
     */
    @Override
    public String toString() {
        StringBuilder toStringBuilder = new StringBuilder();

        toStringBuilder.append(JadePeriodWrapper.class.getName());
        toStringBuilder.append("(");
        toStringBuilder.append("[").append(getDateDebut()).append(" - ").append(getDateFin()).append("]");
        toStringBuilder.append(" type:").append(getType().toString());
        toStringBuilder.append(")");

        return toStringBuilder.toString();
    }

    public JadePeriodWrapper union(JadePeriodWrapper uneAutrePeriode) {
        return union(uneAutrePeriode, JadePeriodWrapper.strategieParDefaut, false);
    }

    public JadePeriodWrapper union(JadePeriodWrapper uneAutrePeriode, StrategieConversionDateMoisAnnee strategie) {
        return union(uneAutrePeriode, strategie, false);
    }

    /**
     * When the periods overlap or follow each other, merges them into one period from the earlier
     * start to the later end; independent periods give null. Example: 01.01.2020–31.03.2020 union
     * 01.03.2020–30.06.2020 takes the -1 branch and, since the other end is later, returns
     * 01.01.2020–30.06.2020. The flag switches adjacency to whole months, so unionMois also joins
     * periods that end and start in consecutive months even with days between them.
     */
    private JadePeriodWrapper union(JadePeriodWrapper uneAutrePeriode, StrategieConversionDateMoisAnnee strategie,
            boolean lesPeriodesSeSuiventSiMoisSuivant) {
        String dateDebut = convertDateDebut(getDateDebut(), strategie);
        String dateFin = convertDateFin(getDateFin(), strategie);
        String dateDebutAutrePeriode = convertDateDebut(uneAutrePeriode.getDateDebut(), strategie);
        String dateFinAutrePeriode = convertDateFin(uneAutrePeriode.getDateFin(), strategie);

        ComparaisonDePeriode typeChevauchement = lesPeriodesSeSuiventSiMoisSuivant ? comparerChevauchementMois(
                uneAutrePeriode, strategie) : comparerChevauchement(uneAutrePeriode, strategie);
        int typeClassement = compareTo(uneAutrePeriode, strategie);

        switch (typeChevauchement) {
            case LesPeriodesSeChevauchent:
            case LesPeriodesSeSuivent:
                // The merged bounds come from the converted dates, so month-year inputs produce a
                // period of full dates.
                switch (typeClassement) {
                    case 0:
                        return new JadePeriodWrapper(dateDebut, dateFin);
                    case -1:
                        if (JadeDateUtil.areDatesEquals(dateDebut, dateDebutAutrePeriode)) {
                            return new JadePeriodWrapper(dateDebut, dateFinAutrePeriode);
                        }

                        if (JadeDateUtil.isDateAfter(dateFinAutrePeriode, dateFin)) {
                            return new JadePeriodWrapper(dateDebut, dateFinAutrePeriode);
                        }

                        return new JadePeriodWrapper(dateDebut, dateFin);
                    case 1:
                        if (JadeDateUtil.areDatesEquals(dateDebut, dateDebutAutrePeriode)) {
                            return new JadePeriodWrapper(dateDebut, dateFin);
                        }

                        if (JadeDateUtil.isDateAfter(dateFin, dateFinAutrePeriode)) {
                            return new JadePeriodWrapper(dateDebutAutrePeriode, dateFin);
                        }

                        return new JadePeriodWrapper(dateDebutAutrePeriode, dateFinAutrePeriode);
                }
            default:
                break;
        }

        return null;
    }

    /**
     * Month-based union using the default strategy.
     */
    public JadePeriodWrapper unionMois(JadePeriodWrapper uneAutrePeriode) {
        return union(uneAutrePeriode, JadePeriodWrapper.strategieParDefaut, true);
    }

    public JadePeriodWrapper unionMois(JadePeriodWrapper uneAutrePeriode, StrategieConversionDateMoisAnnee strategie) {
        return union(uneAutrePeriode, strategie, true);
    }
}

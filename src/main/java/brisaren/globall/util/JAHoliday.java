/*
 * Holiday record holding a JADate, a default name and optional per-language names kept in a
 * TreeMap. Equality and hash code depend only on the date, so two holidays on the same day are
 * equal whatever their names.
 */
package brisaren.globall.util;

import brisaren.jade.common.JadeCodingUtil;

import java.io.Serializable;
import java.util.TreeMap;

public final class JAHoliday implements Serializable {
    private static final long serialVersionUID = 1L;
    private JADate date = null;
    private String name = "";
    private TreeMap names = new TreeMap();

    public JAHoliday(JADate date) {
        this(date, null);
    }

    public JAHoliday(JADate date, String name) {
        super();
        this.date = date;
        if (name == null) {
            this.name = "";
        } else {
            this.name = name;
        }
    }

    protected void _setDate(JADate newDate) {
        date = newDate;
    }

    /**
     * A holiday with a null date equals nothing, not even itself; otherwise JADate.equals compares
     * the dates as year*10000 + month*100 + day integers.
     */
    @Override
    public boolean equals(Object obj) {
        if (date == null) {
            return false;
        }
        if (obj instanceof JAHoliday) {
            JADate objDate = ((JAHoliday) obj).getDate();
            return date.equals(objDate);
        }
        return false;
    }

    public JADate getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    /**
     * Falls back to the default name when the language has no entry.
     */
    public String getName(String language) {
        Object obj = names.get(language);
        if (obj == null) {
            return name;
        }
        return (String) obj;
    }

    @Override
    public int hashCode() {
        if (date == null) {
            return 0;
        }
        return date.hashCode();
    }

    /**
     * A null name removes the language's entry; otherwise the entry is replaced.
     */
    protected void setName(String language, String name) {
        Object obj;

        // remove
        if (name == null) {
            try {
                names.remove(language);
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "setName", e);
            }
        } else
        // insert or update
        {
            obj = names.get(language);
            if (obj != null) {
                names.remove(language);
            }
            names.put(language, name);
        }
    }

    /**
     * Empty for a null date, otherwise JADate.toString, which prints zero-padded day, month and
     * year with no separator.
     */
    @Override
    public String toString() {
        if (date == null) {
            return "";
        }
        return date.toString();
    }
}

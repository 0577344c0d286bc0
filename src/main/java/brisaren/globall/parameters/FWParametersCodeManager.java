/*
 * Abstract list of codes that holds filter criteria for subclasses: mutation-right and visibility
 * flags, group and label patterns, and a starting label. The flags default to false and the
 * strings to empty.
 */
package brisaren.globall.parameters;

import brisaren.globall.db.BManager;

/**
 * Liste des codes
 */
public abstract class FWParametersCodeManager extends BManager {
    private Boolean forDroitMutationOnly = Boolean.FALSE;
    private String forGroupLike = "";
    private String forLibelleLike = "";
    private Boolean forVisibleOnly = Boolean.FALSE;
    private String fromLibelle = "";

    public final Boolean getForDroitMutationOnly() {
        return forDroitMutationOnly;
    }

    public final String getForGroupLike() {
        return forGroupLike;
    }

    public final String getForLibelleLike() {
        return forLibelleLike;
    }

    public final Boolean getForVisibleOnly() {
        return forVisibleOnly;
    }

    public final String getFromLibelle() {
        return fromLibelle;
    }

    public final void setForDroitMutationOnly(Boolean newForDroitMutationOnly) {
        forDroitMutationOnly = newForDroitMutationOnly;
    }

    public final void setForGroupLike(String newForGroupLike) {
        forGroupLike = newForGroupLike;
    }

    public final void setForLibelleLike(String newForLibelleLike) {
        forLibelleLike = newForLibelleLike;
    }

    public final void setForVisibleOnly(Boolean newForVisibleOnly) {
        forVisibleOnly = newForVisibleOnly;
    }

    public final void setFromLibelle(String newFromLibelle) {
        // Null is stored as an empty string, so this setter never leaves fromLibelle null. The
        // other setters store whatever they are given, null included.
        if (newFromLibelle == null) {
            fromLibelle = "";
        } else {
            fromLibelle = newFromLibelle;
        }
    }
};

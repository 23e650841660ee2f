/*
 * Holds two nullable Boolean closure flags and the numbon they refer to. BondCmd holds one of
 * these through setPointage, and the class implements Serializable so it can be serialized along
 * with that object.
 */
package com.ixsalin.clinisys.panierbloc.model;

import java.io.Serializable;

public class CloturePointage implements Serializable {


    private Boolean deuxiemeCloture;
    private String numbon;
    private Boolean premierCloture;

    @Override
    public String toString() {
        return "CloturePointage{" +
                "deuxiemeCloture=" + deuxiemeCloture +
                ", numbon='" + numbon + '\'' +
                ", premierCloture=" + premierCloture +
                '}';
    }

    public Boolean getDeuxiemeCloture() {
        return deuxiemeCloture;
    }

    public void setDeuxiemeCloture(Boolean deuxiemeCloture) {
        this.deuxiemeCloture = deuxiemeCloture;
    }

    public String getNumbon() {
        return numbon;
    }

    public void setNumbon(String numbon) {
        this.numbon = numbon;
    }

    public Boolean getPremierCloture() {
        return premierCloture;
    }

    public void setPremierCloture(Boolean premierCloture) {
        this.premierCloture = premierCloture;
    }
    /**
     * The arguments follow field declaration order, so the second-closure flag comes first and the
     * first-closure flag last. A positional call that swaps them still compiles, because both are
     * Boolean.
     */
    public CloturePointage(Boolean deuxiemeCloture, String numbon, Boolean premierCloture) {
        this.deuxiemeCloture = deuxiemeCloture;
        this.numbon = numbon;
        this.premierCloture = premierCloture;
    }

    /**
     * Leaves all three fields null, so each getter returns null until its setter runs.
     */
    public CloturePointage(){

    }
}

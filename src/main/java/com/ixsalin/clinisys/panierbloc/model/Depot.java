/*
 * Holds a code, a description and a nullable Boolean flag. It can be filled through the
 * three-argument constructor or through its setters, and unlike the other model classes it does
 * not implement Serializable.
 */
package com.ixsalin.clinisys.panierbloc.model;

/**
 * a class to indicate Depot details.
 */
public class Depot {

    private String codDep;
    private String descDep;
    /**
     * A Boolean wrapper, so it is null after the no-arg constructor and may also be passed as null
     * to the full constructor.
     */
    private Boolean hispointage;


    public Depot(String codDep, String descDep, Boolean hispointage){
        this.codDep =codDep;
        this.descDep =descDep;
        this.hispointage =hispointage;
    }
    public Depot(){}

    @Override
    public String toString() {
        // hispointage is wrapped in quotes although it is a Boolean, so it prints as 'true',
        // 'false' or 'null'.
        return "Depot{" +
                "codDep='" + codDep + '\'' +
                ", descDep='" + descDep + '\'' +
                ", hispointage='" + hispointage + '\'' +
                '}';
    }

    public String getCodDep() {
        return codDep;
    }

    public void setCodDep(String codDep) {
        this.codDep = codDep;
    }

    public String getDescDep() {
        return descDep;
    }

    public void setDescDep(String descDep) {
        this.descDep = descDep;
    }

    public Boolean getHispointage() {
        return hispointage;
    }

    public void setHispointage(Boolean hispointage) {
        this.hispointage = hispointage;
    }
}

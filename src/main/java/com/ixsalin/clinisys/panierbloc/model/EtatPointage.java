package com.ixsalin.clinisys.panierbloc.model;

/**
 * One entry of the double pointage filter: code sent to the list, label and colour.
 */
public class EtatPointage {

    private String code;
    private String description;
    private int color;

    public EtatPointage(String code, String description, int color) {
        this.code = code;
        this.description = description;
        this.color = color;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public int getColor() {
        return color;
    }
}

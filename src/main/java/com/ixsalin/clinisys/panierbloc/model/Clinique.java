package com.ixsalin.clinisys.panierbloc.model;

/**
 * A clinic and its two server addresses (base URLs such as http://host:port): urlCli, and
 * urlLocalCli used when the user is on the clinic's network. An empty Clinique has "" everywhere.
 */
public class Clinique {

    private int id;
    private String nomCli = "";
    public String codCli = "";
    private String urlCli = "";
    private String urlLocalCli = "";

    public Clinique() {
    }

    public Clinique(int id, String nomCli, String codCli, String urlCli, String urlLocalCli) {
        this.id = id;
        this.nomCli = nomCli;
        this.codCli = codCli;
        this.urlCli = urlCli;
        this.urlLocalCli = urlLocalCli;
    }

    /** The local URL when the user is local, the public one otherwise. */
    public String getUrlServer(User user) {
        return Boolean.TRUE.equals(user.getIsLocal()) ? urlLocalCli : urlCli;
    }

    public int getId() {
        return id;
    }

    public String getNomCli() {
        return nomCli;
    }

    public String getCodCli() {
        return codCli;
    }

    public String getUrlCli() {
        return urlCli;
    }

    public String getUrlLocalCli() {
        return urlLocalCli;
    }
}

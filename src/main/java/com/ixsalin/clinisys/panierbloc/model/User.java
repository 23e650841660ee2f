/*
 * Plain holder for one user's credentials, clinic code and status flags, filled only through
 * setters and read through getters. Every boolean getter, including getStatu and getActive, uses a
 * get prefix. toString shows only the id, name, clinic code and active flag, and leaves out the
 * password and the other flags.
 */
package com.ixsalin.clinisys.panierbloc.model;

/**
 * The user stored for a clinic (table user). id 0 means no stored user. dateBlockage is in epoch
 * seconds.
 */
public class User {

    private int id;
    private String userName;
    private String passWord;
    private String codeCli;
    /**
     * The tests store the active user of a clinic with both statu and active set to true.
     */
    private boolean statu;
    private boolean active;
    private boolean isInf;
    /**
     * Boxed, unlike the other flags, so it can be null when never set; the primitive flags default
     * to false.
     */
    private Boolean isLocal;
    private boolean blocked;
    private long dateBlockage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getCodeCli() {
        return codeCli;
    }

    public void setCodeCli(String codeCli) {
        this.codeCli = codeCli;
    }

    public boolean getStatu() {
        return statu;
    }

    public void setStatu(boolean statu) {
        this.statu = statu;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getIsInf() {
        return isInf;
    }

    public void setIsInf(boolean isInf) {
        this.isInf = isInf;
    }

    public Boolean getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(Boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public long getDateBlockage() {
        return dateBlockage;
    }

    public void setDateBlockage(long dateBlockage) {
        this.dateBlockage = dateBlockage;
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", userName='" + userName + "', codeCli='" + codeCli + "', active=" + active + "}";
    }
}

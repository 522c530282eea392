/*
 * Plain data holder for one spell: name, short and long descriptions, tags, source and two text
 * fields, with toString giving the name. The game shows nome and tests difinc.
 */
package com.priletia.dexef.incantesimihp;

public class Incantesimo {

    public String nome;
    public String descrizione;
    public String[] tag;
    public String difinc;
    public String contrinc;
    public String shortdesc;

    public String fonte;

    /**
     * Argument order differs from the fields: cntinc comes before difinc.
     */
    public Incantesimo(String nome, String sdesc, String[] tag, String cntinc, String difinc, String descrizione, String fonte) {
        this.nome = nome;
        this.descrizione = descrizione;
        this.difinc = difinc;
        this.tag = tag;
        this.fonte = fonte;
        this.shortdesc = sdesc;
        this.contrinc = cntinc;
    }

    @Override
    public String toString() {
        return this.nome;
    }

}

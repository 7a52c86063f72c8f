/*
 * Bundles seven package-visible values, set by the full constructor or left at defaults (null, 0,
 * 0.0) by the empty one.
 */
package com.galvador.gasdroid.posnet.Model;

public class ParagonLine {
    String nazwaTowaru;
    int ilosc;
    String idVat;
    double cena;
    double Brutto;
    int butleObce;
    double rabat;

    public ParagonLine() {
    }

    public ParagonLine(String nazwaTowaru, int ilosc, String idVat, double cena, double brutto, int butleObce, double rabat) {
        // Removes every "_vat8" occurrence; a null name throws NullPointerException.
        this.nazwaTowaru = nazwaTowaru.replace("_vat8","");
        this.ilosc = ilosc;
        this.idVat = idVat;
        this.cena = cena;
        Brutto = brutto;
        this.butleObce = butleObce;
        this.rabat = rabat;
    }
}

/*
 * Serializable route record with a bounding box, company and route names, an id list and a color;
 * equals compares only the two names.
 */
package com.lorlanix.busroute;

import java.io.Serializable;
import java.util.ArrayList;

public class routes implements Serializable {
    private static final long serialVersionUID = 1L;
    double west, east, north, south;

    // equalsで比較する会社名と路線名
    String	naCompany;
    String	naRoute;

    ArrayList<String> lids;
    String color;

    /**
     * This object's names must be non-null and other must be a routes instance, as the cast and
     * equals calls assume; null names on other just give false.
     */
    @Override
    public boolean equals(Object other){
        routes obj2	= (routes)other;
        String	naCompany2	= obj2.naCompany;
        String	naRoute2	= obj2.naRoute;

        String naCompany1	= this.naCompany;
        String naRoute1		= this.naRoute;
        if ( (naCompany1.equals(naCompany2)) && (naRoute1.equals(naRoute2)) )
            return true;
        else
            return false;
    }
}

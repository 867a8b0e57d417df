/*
 * Serializable record of one stop; getData fills sid, name, address, lat, lng and distance from
 * the search JSON.
 */
package com.lorlanix.busroute;

import java.io.Serializable;

public class block implements Serializable {
    private static final long serialVersionUID = 1L;
    String	sid;
    String	name;
    String	address;
    double	lat;
    double	lng;
    double	distance;
    String  postal_code;
    String  phone_number;
    String  website;
    String  mid;
    String  url;
}

/*
 * Orders routes by naCompany, then naRoute, using String.compareTo, so route "10" sorts before "2"
 * within one company.
 */
package com.lorlanix.busroute;

import java.util.Comparator;

public class RouteComparator  implements Comparator<routes> {
	 
    @Override
    public int compare(routes route1, routes route2) {
    	int comCom= route1.naCompany.compareTo(route2.naCompany);
    	
    	if (comCom==0)
    	{
    		 return route1.naRoute.compareTo(route2.naRoute);
     	}
    	return comCom;
       
    }   
}

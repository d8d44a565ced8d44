/*
 * Carries one page of chart users together with the link to the next page and whether the chart is
 * weekly or monthly.
 */
package com.galnonia.isitok.Classes;

import java.util.ArrayList;

public class ChartWalkMeta {
    public String nextPage;
    public ArrayList<ChartWalkUsersInfo> users;
    public ChartWalkType chartWalkType;

    public ChartWalkMeta( String next, ArrayList<ChartWalkUsersInfo> usr, ChartWalkType cwt  ){
        this.nextPage = next;
        this.users = usr;
        this.chartWalkType = cwt;
    }
}

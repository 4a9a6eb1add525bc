package com.lorrera.jianzhi.entry;

import java.util.Comparator;

/**
 * Orders items newest first by comparing the second argument's time with the first's.
 */
public class SortByTime implements Comparator {


    public SortByTime() {

    }

    @Override
    public int compare(Object arg0, Object arg1) {
        // Only arg0's type is checked, and arg1 is cast to the same type. Other types always give
        // -1.
        int flag = -1;
        if (arg0 instanceof ReplayInfo) {
            ReplayInfo jpi = (ReplayInfo) arg0;
            ReplayInfo jpi1 = (ReplayInfo) arg1;
            flag = jpi1.getCreat_time().compareTo(jpi.getCreat_time());
        } else if (arg0 instanceof JobInfo) {
            JobInfo jpi = (JobInfo) arg0;
            JobInfo jpi1 = (JobInfo) arg1;
            flag = jpi1.getCreate_time().compareTo(jpi.getCreate_time());
        }
        return flag;
    }


}

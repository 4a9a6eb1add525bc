/*
 * Orders ReplayInfo or JobInfo objects by their time strings in descending string order. Both
 * arguments must be of the same type, and any other first argument yields -1.
 */
package com.lorrera.jianzhi.entry;

import java.util.Comparator;

public class SortByTime implements Comparator {


    public SortByTime() {

    }

    @Override
    public int compare(Object arg0, Object arg1) {
        int flag = -1;
        if (arg0 instanceof ReplayInfo) {
            ReplayInfo first = (ReplayInfo) arg0;
            ReplayInfo second = (ReplayInfo) arg1;
            flag = second.getCreat_time().compareTo(first.getCreat_time());
        } else if (arg0 instanceof JobInfo) {
            JobInfo first = (JobInfo) arg0;
            JobInfo second = (JobInfo) arg1;
            flag = second.getCreate_time().compareTo(first.getCreate_time());
        }
        return flag;
    }


}

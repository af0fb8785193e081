/*
 * Turns a timestamp string into a relative-age label: it parses the string, subtracts it from the
 * current clock and picks a suffix bucket by the size of the gap. The to* helpers chain integer
 * divisions, so each unit is the previous one truncated.
 */
package com.netease.nim.demo.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RelativeDateFormat {
    private static final long ONE_MINUTE = 60000L;
    private static final long ONE_HOUR = 3600000L;
    private static final long ONE_DAY = 86400000L;
    private static final long ONE_WEEK = 604800000L;
    private static final String ONE_SECOND_AGO = "秒前";
    private static final String ONE_MINUTE_AGO = "分钟前";
    private static final String ONE_HOUR_AGO = "小时前";
    private static final String ONE_DAY_AGO = "天前";
    private static final String ONE_MONTH_AGO = "月前";
    private static final String ONE_YEAR_AGO = "年前";


    /**
     * Returns an empty string when parsing throws, because ftime is only assigned after a
     * successful parse. The single m and s pattern letters still accept two-digit minutes and
     * seconds.
     */
    public static String format(String time){
        String ftime = "" ;
        try{
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:m:s") ;
            Date date = format.parse(time) ;
            Date today = new Date() ;
            // A time in the future makes delta negative, so it falls into the first bucket and the
            // clamp below shows 1 second.
            long delta = today.getTime() - date.getTime() ;

            if(delta<1L*ONE_MINUTE){
                long seconds = toSeconds(delta) ;
                ftime = (seconds<=0?1:seconds)+ONE_SECOND_AGO ;
            }else if(delta<60L*ONE_MINUTE){
                long minutes = toMinutes(delta) ;
                ftime = (minutes<=0?1:minutes)+ONE_MINUTE_AGO ;
            }else if(delta<24L*ONE_HOUR){
                // Example: a gap of 5,400,000 ms (90 minutes) lands here, and toHours goes 5400 s,
                // then 90 min, then 1 hour.
                long hours = toHours(delta) ;
                ftime = (hours<=0?1:hours)+ONE_HOUR_AGO ;
            }else if(delta<48L*ONE_HOUR){
                // Any gap from 24 up to 48 hours gets this fixed label, whatever the calendar day.
                ftime = "昨天" ;
            }else if(delta<30L*ONE_DAY){
                long days = toDays(delta) ;
                ftime = (days<=0?1:days)+ONE_DAY_AGO ;
            }else if(delta<12L*4L*ONE_WEEK){
                long months = toMonths(delta) ;
                ftime = (months<=0?1:months)+ONE_MONTH_AGO ;
            }else{
                long years = toYears(delta) ;
                ftime = (years<=0?1:years)+ONE_YEAR_AGO ;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ftime ;
    }


    private static long toSeconds(long date){
        return date/1000L;
    }

    private static long toMinutes(long date){
        return toSeconds(date)/60L;
    }

    private static long toHours(long date){
        return toMinutes(date)/60L;
    }

    private static long toDays(long date){
        return toHours(date)/24L;
    }

    private static long toMonths(long date){
        return toDays(date)/30L;
    }

    private static long toYears(long date){
        return toMonths(date)/12L;
    }

    public static void main(String[] args) throws ParseException {
        System.out.println(format("2017-3-18 17:35:35"));
    }
}

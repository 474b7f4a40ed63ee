/*
 * Converts between Date and fixed-layout text in the default Calendar. parseDate reads year,
 * month, day, hour, minute and second from fixed character offsets and passes them to createDate.
 * createDate starts from the current time and overrides only the fields that are not negative. The
 * two formatters write day.month.year or dash-separated fields, using two-digit zero padding.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public class DateUtils{
  public static Date parseDate(String str){
    Date date = null;

    //Return null if invalid date
    if(str.length() < 19 || str.charAt(10) != 'T'){
      return null;
    }

    //Calendar months are zero based
    date = createDate(parseDigits(str, 0, 4), parseDigits(str, 5, 2)-1, parseDigits(str, 8, 2),
                      parseDigits(str, 11, 2), parseDigits(str, 14, 2), parseDigits(str, 17, 2), 0);
    return date;
  }

  //Creates a date, the missing parts will be filled from current date
  public static Date createDate(int year, int month, int day, int hour, int minute, int second, int mil){
    // A negative field keeps the current time's value. A month text of "00" becomes -1 in
    // parseDate, so the current month is kept.
    Calendar cal = Calendar.getInstance();
    if(year >= 0) cal.set(Calendar.YEAR, year);
    if(month >= 0) cal.set(Calendar.MONTH, month);
    if(day >= 0) cal.set(Calendar.DAY_OF_MONTH, day);
    if(hour >= 0) cal.set(Calendar.HOUR_OF_DAY, hour);
    if(minute >= 0) cal.set(Calendar.MINUTE, minute);
    if(second >= 0) cal.set(Calendar.SECOND, second);
    if(mil >= 0) cal.set(Calendar.MILLISECOND, mil);
    return cal.getTime();
  }

  private static String padTwoDigits(int num){
    // Only values up to 9 get a leading zero, so a four-digit year passes through unchanged.
    return (num <= 9) ? ("0"+num) : String.valueOf(num);
  }
  public static String formatDateTime(Date date){
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    return  padTwoDigits(cal.get(Calendar.DAY_OF_MONTH))+"."+padTwoDigits(cal.get(Calendar.MONTH)+1)+"."+padTwoDigits(cal.get(Calendar.YEAR))+
            " "+padTwoDigits(cal.get(Calendar.HOUR_OF_DAY))+":"+padTwoDigits(cal.get(Calendar.MINUTE))+":"+padTwoDigits(cal.get(Calendar.SECOND));
  }
  public static String formatDateTimeIso(Date date){
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    // Produces year, month and day joined by dashes, then a 'T' before the time.
    return  padTwoDigits(cal.get(Calendar.YEAR))+"-"+padTwoDigits(cal.get(Calendar.MONTH)+1)+"-"+padTwoDigits(cal.get(Calendar.DAY_OF_MONTH))+
            "T"+padTwoDigits(cal.get(Calendar.HOUR_OF_DAY))+":"+padTwoDigits(cal.get(Calendar.MINUTE))+":"+padTwoDigits(cal.get(Calendar.SECOND));


  }

  private static int parseDigits(String str, int offset, int len){
    int result = 0;
    int mul = 1;

    // Accumulates from the rightmost character, multiplying the place value by ten each step: "12"
    // at offset 0 gives 2*1 + 1*10 = 12. Characters are not checked to be digits.
    for (int i=offset+len-1; i>=offset; i--){
      result += (str.charAt(i)-'0')*mul;
      mul *=10;
    }
    return result;
  }

}

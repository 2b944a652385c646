/*
 * Validates gender strings and computes whole years of age from a birthdate string.
 */
package com.dalrador.imerando.utils;

import java.util.Calendar;
import java.util.Date;

public class PersonUtils {

    public static boolean isValidGender(String gender) {
        if (gender == null) {
            return false;
        }

        // The check ignores case, so "male" and "Female" both pass and any other value fails.
        gender = gender.toUpperCase();
        return gender.equals("MALE") || gender.equals("FEMALE");
    }

    public static int getAge(String birthdate) {
        Date date = new Date(birthdate);
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(date.getTime());

        long now = System.currentTimeMillis();
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(now);
        int age = nowCal.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        int monthDiff = (nowCal.get(Calendar.MONTH) + 1) - (born.get(Calendar.MONTH) + 1);
        boolean dayPass = nowCal.get(Calendar.DAY_OF_MONTH) >= born.get(Calendar.DAY_OF_MONTH);
        // Takes a year off before this year's birthday. Born on day 15 and checked on day 10 of
        // the same month 34 years later, monthDiff is 0 and dayPass is false, so the age drops
        // from 34 to 33.
        if (monthDiff < 0 || (monthDiff == 0 && !dayPass)) {
            age = age - 1;
        }
        return age;
    }
}

package unnamed;

/** some math functions which cldc doesn't provide as in J2SE.
 */
public class MathUtil {

    /** rational approximation of atan for small arguments
     */
    private static double atanSeries(double x) {
        // The rational approximation is meant for |x| up to about tan(pi/8) = 0.4142, which the
        // range reduction in atanReduced provides.
        double g = x * x;
        return ((((16.15364129822302 * g
                + 268.42548195503974) * g
                + 1153.029351540485) * g
                + 1780.406316433197) * g
                + 896.7859740366387)
                / (g * ((((58.95697050844462 + g) * g
                + 536.2653740312153) * g
                + 1666.7838148816338) * g
                + 2079.33497444541) + 896.7859740366387) * x;
    }

    /** range reduction and check of argument
     */
    private static double atanReduced(double x) {
        double atan;

        // The thresholds are tan(pi/8) and tan(3pi/8); for x=1 the middle branch gives pi/4 +
        // atanSeries(0) = pi/4.
        if (x < 0.41421356237309503) {
            atan = atanSeries(x);
        } else if (x > 2.414213562373095) {
            // This uses atan(x) = pi/2 - atan(1/x) for large x.
            atan = 1.5707963267948966 - atanSeries(1f / x);
        } else {
            atan = 0.7853981633974483 + atanSeries((x - 1f) / (x + 1f));
        }
        return (atan);
    }

    public static double atan(double x) {
        double atan;

        // atan is odd, so a negative argument is reduced to a positive one.
        if (x > 0f) {
            atan = atanReduced(x);
        } else {
            atan = -atanReduced(-x);
        }

        return (atan);
    }

    /** "Math.atan2"
     * @param y
     * @param x
     * @return
     */
    public static double atan2(double y, double x) {
        double atan;

        // x is negligible next to y, which includes x=0, so the result is +-pi/2 without dividing.
        if ((y + x) == y) {
            if (y >= 0f) {
                atan = 1.5707963267948966;
            } else {
                atan = -1.5707963267948966;
            }
        } else {
            atan = MathUtil.atan(y / x);
            // This moves the result into the left half-plane: atan2(1,-1) gives -pi/4 + pi =
            // 3pi/4.
            if (x < 0f) {
                if (atan <= 0f) {
                    atan += Math.PI;
                } else {
                    atan -= Math.PI;
                }
            }
        }
        return (atan);
    }

    /** "Math.asin"
     */
    public static double asin(double x) {
        boolean negFlag = false;
        double asin;

        if (x < 0f) {
            negFlag = true;
            x = -x;
        }
        if (x > 1f) {
            asin = Double.NaN;
        } else {
            double y = Math.sqrt(1f - x * x);
            // Above 0.7 the complement form is used, which keeps the atan argument below about
            // 1.02 and avoids a near-zero y in the divisor.
            if (x > 0.7) {
                asin = 1.5707963267948966 - MathUtil.atan(y / x);
            } else {
                asin = MathUtil.atan(x / y);
            }
            if (negFlag) {
                asin = -asin;
            }
        }
        return asin;
    }

    /** "Math.acos"
     */
    public static double acos(double x) {
        // Out-of-range input gives NaN instead of throwing.
        return ((x > 1f) || (x < -1f)) ? Double.NaN : 1.5707963267948966 - asin(x);
    }

    /** "round" to integer.
     */
    public static int round(double argd) {
        double floord = Math.floor(argd);
        double decof = argd - floord;
        int result;
        // Halves round up: 2.5 gives 3, -2.5 gives -2.
        if (decof >= 0.5d) {
            result = (int) Math.ceil(argd);
        } else {
            result = (int) floord;
        }
        return result;
    }

    /** Math.abs for int.
     */
    public static int abs(int n) {
        if (n < 0) {
            // Integer.MIN_VALUE stays negative, because the negation overflows.
            return n * -1;
        }
        return n;
    }

    /** find square of euclid distance XY. 
     * return Maximum if it is too high (over 2000000000)
     */
    public static int squaredDistance(int x1, int y1, int x2, int y2) {
        long d2 = ((long) (x1 - x2) * (long) (x1 - x2)) + ((long) (y1 - y2) * (long) (y1 - y2));
        // The sum is clamped so that the cast to int cannot overflow.
        if (d2 > 2000000000L) {
            return 2000000000;
        }
        return (int) d2;
    }

    /** Check that the xy distance is within (dist).
     */
    public static boolean withinDistance(int x1, int y1, int x2, int y2, int dist) {
        // dist*dist is computed in int and overflows for dist above 46340.
        return (dist * dist) >= squaredDistance(x1, y1, x2, y2);
    }

    /** copy all elements of one list to another list (keeping the source)
     */
    public static void copyElements(PointList from, PointList to) {
        int sz = from.size();
        Object[] fl = from.toArray();
        for (int i = 0; i < sz; ++i) {
            to.addElement(fl[i]);
        }
    }

    /** parse a decimal number, using a max of 9 decimal places
     **/
    public static double parseDouble(String floStr) {
        int maxDecimalPlaces = 9;
        double decimals, integer;
        int sign = 1;
        int decLen = 1;
        // The sign is stripped first so that "-0.5" keeps its sign, since Integer.parseInt("-0")
        // would lose it.
        if ((floStr.length() > 0) && (floStr.charAt(0) == '-')) {
            sign = -1;
            floStr = floStr.substring(1);
        }
        int decimalPos = floStr.indexOf('.');	// Does it contain a decimal?
        if (decimalPos < 0) {
            // Values outside the int range, exponents, or an empty string throw
            // NumberFormatException.
            return (double) Integer.parseInt(floStr) * sign;
        } else {
            // This counts the digits after the dot plus 1 for the dot: "1.25" gives 3, and the
            // else branch reduces that to 2, so the result is 1 + 25/100.
            int mantissaDigits = floStr.length() - decimalPos;
            integer = (double) Integer.parseInt(floStr.substring(0, decimalPos));
            if (mantissaDigits > maxDecimalPlaces) {
                // Only 9 decimals are kept; Integer.parseInt of 9 digits always fits in an int.
                decimals = (double) Integer.parseInt(floStr.substring(decimalPos + 1, decimalPos + 10));
                mantissaDigits = maxDecimalPlaces;
            } else {
                decimals = (double) Integer.parseInt(floStr.substring(decimalPos + 1));
                mantissaDigits--;
            }

            while (mantissaDigits > 0) {
                decLen *= 10;
                mantissaDigits--;
            }

            if (integer < 0) {
                return (integer - (decimals / (double) decLen)) * (double) sign;
            } else {
                return (integer + (decimals / (double) decLen)) * (double) sign;
            }
        }
    }// parseDouble

    /* parse a decimal number as float, using a max of 9 decimal places
	 */
    public static float parseFloat(String floStr) {

        int maxDecimalPlaces = 9;
        int sign = 1;
        int decLen = 1;
        if ((floStr.length() > 0) && (floStr.charAt(0) == '-')) {
            sign = -1;
            floStr = floStr.substring(1);
        }
        int decimalPos = floStr.indexOf('.');	// Does it contain a decimal?
        float integer;
        float decimals;
        if (decimalPos < 0) {
            return (float) Integer.parseInt(floStr) * sign;
        } else {
            int mantissaDigits = floStr.length() - decimalPos;
            integer = (float) Integer.parseInt(floStr.substring(0, decimalPos));

            if (mantissaDigits > maxDecimalPlaces) {
                // Same rules as parseDouble, but the arithmetic is done in float.
                decimals = (float) Integer.parseInt(floStr.substring(decimalPos + 1, decimalPos + 10));
                mantissaDigits = maxDecimalPlaces;
            } else {
                decimals = (float) Integer.parseInt(floStr.substring(decimalPos + 1));
                mantissaDigits--;

            }

            while (mantissaDigits > 0) {
                decLen *= 10;
                mantissaDigits--;
            }

            if (integer < 0) {
                return (integer - (decimals / (float) decLen)) * (float) sign;
            } else {
                return (integer + (decimals / (float) decLen)) * (float) sign;

            }
        }
    }// parseFloat

    /** Stable merge sort.
     * @param argSource Source Array
     * @param result     Result Array
     * @param count     number of leading elements copied before sorting
     * @param icaCompare Comparator to use for elements
     */
    public static void mergeSort(Object[] argSource, Object[] result, int count, ItemComparator icaCompare) {

        // result must be at least as long as argSource; the whole array is sorted into it.
        System.arraycopy(argSource, 0, result, 0, argSource.length);
        if (count >= argSource.length) {
            // The count is clamped so that at least the last element is sorted.
            count = argSource.length - 1;
        }

        for (int i = 0; i < count; i++) {
            result[i] = argSource[i];
        }

        // Only the range [count, length) is sorted; the first count elements stay as they are.
        mergeSortRange(argSource, result, count, argSource.length, 0, icaCompare);
    }//mergeSort

    /** helper for mergeSort from to
     */
    private static void mergeSortRange(Object[] src, Object[] dest,
            int low, int high, int off, ItemComparator c2) {
        int length = high - low;

        // Insertion sort on smallest arrays
        if (length < 7) {
            for (int i = low; i < high; i++) {
                for (int j = i; j > low && c2.compare(dest[j - 1], dest[j]) > 0; j--) {
                    MathUtil.swap(dest, j, j - 1);					
                }
            }
            return;
        }

        // Recursively sort halves of dest into src
        int destLow = low + off;
        int destHigh = high + off;
        // The unsigned shift avoids overflow when computing the midpoint.
        int mid = (destLow + destHigh) >>> 1;
        // src and dest swap roles at each level, so src must hold the same data as dest on entry.
        mergeSortRange(dest, src, destLow, mid, -off, c2);
        mergeSortRange(dest, src, mid, destHigh, -off, c2);		

        // Merge sorted halves (now in src) into dest
        for (int i = low, p = destLow, q = mid; i < high; i++) {
            // Ties take from the left half, which keeps the sort stable.
            if (q >= destHigh || p < mid && (c2.compare(src[p], src[q]) <= 0)) {	
                dest[i] = src[p++];
            } else {				
                dest[i] = src[q++];
            }
        }
    }

    private static void swap(Object[] arr, int i, int j) {
        Object tmp = arr[i];
        arr[i] = arr[j];
        arr[j] = tmp;
    }

    /** natural logarithm */
    public static double ln(double number) {
        // The number is scaled by 2^n into [1,2) so the series converges fast; 0.34657359 is
        // ln(2)/2, so n*2*that equals n*ln(2).
        int n = bitLength((long) number);
        // Values below 1 give n=0 and rely on the series alone, which gets less accurate as the
        // number approaches 0.
        return lnSeries(number / (1L << n)) + n * 2 * 0.346573590279973;
    }

    /** helperMethod for ln
     *
     * @param  p positive operand
     * @return number of right shifts until p is 0, or 1 if not reached
     */
    private static int bitLength(long p) {
        int len = 32;

        // Above 2000000000 up to 64 shifts are allowed, otherwise 32.
        if (p > 2000000000) {
            len = 64;
        }
        for (int i = 0; i < len; ++i) {
            p >>= 1;
            if (p == 0L) {
                return i;
            }
        }
        return 1;
    }

    /** helperMethod for ln: series 2*atanh((p-1)/(p+1))
     *
     * @param  p operand
     * @return ln(p)
     */
    private static double lnSeries(double p) {
        double y = (p - 1.0) / (p + 1.0);
        double ret = y * 2.0;
        double power = y;

        // Eight odd-power terms after the first are added.
        for (int i = 0; i < 8; i++) {
            power *= y * y;
            ret += 2.0 / ((i + 1) * 2.0 + 1.0) * power;
        }

        return ret;
    }
  
    /** exp function
     * @param d
     * @return
     */
    public static double exp(double d) {
        boolean invert = false;
        if (d < 0.0) {
            d *= -1;
            invert = true;
        }
        int ntimes = 10;
        if (d > 1000) {
            ntimes = 21;
        } else if (d > 100) {
            ntimes = 18;
        } else if (d > 10) {
            ntimes = 15;
        }
        // The integer part is done as a repeated product of e and the fraction by the series; for
        // d=2.5 this gives e*e*expSeries(0.5).
        int n = (int) d;
        double e = 2.718281828459045;
        double factor = 1.0;
        for (int i = 0; i < n; i++) {
            factor *= e;
        }
        if (invert) {
            return 1 / (factor * expSeries(d - n,ntimes));
        }
        return factor * expSeries(d - n,ntimes);
    }

    /** helper function for "exp(double)": taylor series
     * @param x
     * @param iterations
     * @return
     */
    public static double expSeries(double x, int iterations) {
        int MULITPLYER = 10;
        double total = 0;
        double xN = 1.0;
        double fact = 1.0;
        // This runs 10*iterations terms, so 100 to 210 terms; for large i the factorial reaches
        // infinity and the terms become 0.
        for (int i = 0; i < MULITPLYER * iterations; i++) {
            if (i != 0) {
                fact = fact * i;
            }
            total += xN / fact;
            xN *= x;
        }
        return total;
    }
}

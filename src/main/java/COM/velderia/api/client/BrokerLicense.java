package COM.velderia.api.client;

import java.util.Date;

/**
* Class for parsing and validating broker license strings.
*/

public class BrokerLicense {

	private static boolean library_loaded = false;

    static { 
		try {
        	// A failed load is swallowed so that the Java parsing methods still work.
        	// library_loaded then stays false, and any call to validate fails with
        	// UnsatisfiedLinkError.
        	System.loadLibrary("awl61");
			library_loaded = true;
		} catch (Throwable e) {}
	}

	/**
	 * Implemented in the native library loaded above, not in Java.
	 */
	public static native int validate(String sLicense, String sProduct,
									  int nPlatform, int nVersion);

   /**
    * Checks the format of a license string and whether it has expired.
    * <pre>
    * Possible status codes:
    *   &lt;0  Error - this license is not valid
	*   0   Okay - this license is valid
	*  
	*  Possible Errors:
	*  VALIDATE_BAD_LICENSE 
	*  VALIDATE_EXPIRED 
    * </pre>
    */

	public static int simpleValidate(String sLicense) {
		try {
			if (sLicense == null)
				return VALIDATE_BAD_LICENSE;

			// The parsers below are called only for the exceptions they throw, and their results
			// are discarded. Flags are not checked here.
			checkChars(sLicense, 0, 3);
			getMajorVersion(sLicense);
			getMinorVersion(sLicense);
			getPlatform(sLicense);

			// Null means the license carries no usable expiration and is treated as never
			// expiring.
			BrokerDate d = getExpiration(sLicense);
			getSerialNumber(sLicense);

			if (d != null) {
				BrokerDate d2 = new BrokerDate();
				d2.setJavaDate(new Date(System.currentTimeMillis()));
				// The expiration time is 23:59:59 of its day, so a license stays valid through the
				// whole of its last day.
				if (d.compareTo(d2) < 0)
					return VALIDATE_EXPIRED;
			}

			return 0;
		} catch (BrokerException x) {
			return VALIDATE_BAD_LICENSE;
		}
	}

   /**
    * Get the product code from a licence string.
    *
    * @throws BrokerException if <code>sLicense</code> is not properly formatted.
    */

	public static String getProduct(String sLicense) throws BrokerException {
		try {
			if (sLicense == null)
				throw new BrokerNullParameterException(7756,
										               1400, 
													   "license_string");

			// The product code is the first three characters, uppercased. Any non-alphanumeric
			// character among them is a format error.
			return copyChars(sLicense, 0, 3);
		} catch (BrokerException x) {
			x.tag("BrokerLicense.getProduct");
			throw x;
		}
	}

   /**
    * Get the platform code from a licence string.
    * The Platform constants (e.g.
    * <code>PLATFORM_WINDOWS</code>)
    * may be or-ed together based on whether a specific platform
    * specific is in or not in the license string.
    *
    * @throws BrokerException if <code>sLicense</code> is not properly formatted.
    */

	public static int getPlatform(String sLicense) throws BrokerException {
		try {
			int nPlatforms = 0;
	
			if (sLicense == null)
				throw new BrokerNullParameterException(7757,
										               1400,
													   "license_string");

			checkChars(sLicense, 0, 6);

			int i = 5;
			try {
				while (sLicense.charAt(i) != '-') {
					char c = sLicense.charAt(i);
	
					if (c == 'x' || c == 'X')
						nPlatforms |= PLATFORM_ANY;
					else if (c == 'w' || c == 'W')
						nPlatforms |= PLATFORM_WINDOWS;
					else if (c == 's' || c == 'S')
						nPlatforms |= PLATFORM_SOLARIS;
					else if (c == 'i' || c == 'I')
						nPlatforms |= PLATFORM_IRIX;
					else if (c == 'h' || c == 'H')
						nPlatforms |= PLATFORM_HPUX;

					++i;
				}
	
				return nPlatforms;
			} catch (Exception e) {
				throw new BrokerFormatException(7758,
												1186);
			}
		} catch (BrokerException x) {
			x.tag("BrokerLicense.getPlatform");
			throw x;
		}
	}

    /**
     * Get the broker's version number from a licence string.
     *
     * @throws BrokerException if <code>sLicense</code> is not properly formatted.
     */
 
	public static int getMajorVersion(String sLicense) throws BrokerException {
		try {
			if (sLicense == null)
				throw new BrokerNullParameterException(7759,
										               1400,
													   "license_string");

			checkChars(sLicense, 0, 4);

			char version_digit;
			try {
				version_digit = sLicense.charAt(3);
			} catch (Exception e) {
				throw new BrokerFormatException(7760,
												1186);
			}

			// X means any major version and is reported as 0.
			if (version_digit == 'x' || version_digit == 'X')
				return 0;
	
			if (version_digit >= '0' && version_digit <= '9')
				return version_digit - '0';

			throw new BrokerFormatException(7761,
											1186);
		} catch (BrokerException x) {
			x.tag("BrokerLicense.getMajorVersion");
			throw x;
		}
	}

    /**
     * Get the minor broker version number from a licence string.
     * Use -1 if it's not valid for the license.
     *
     * @throws BrokerException if <code>sLicense</code> is not properly formatted.
     */
 
	public static int getMinorVersion(String sLicense) throws BrokerException {
		try {
			if (sLicense == null)
				throw new BrokerNullParameterException(7762,
										               1400,
													   "license_string");

			checkChars(sLicense, 0, 5);
	
			char minor_version_digit;
			try {
				minor_version_digit = sLicense.charAt(4);
			} catch (Exception e) {
				throw new BrokerFormatException(7763,
												1186);
			}
	
			// X means no minor version and is reported as -1, unlike the 0 used for the major
			// version.
			if (minor_version_digit == 'x' || minor_version_digit == 'X')
				return -1;

			if (minor_version_digit >= '0' && minor_version_digit <= '9')
				return minor_version_digit - '0';

			throw new BrokerFormatException(7764,
											1186);
		} catch (BrokerException x) {
			x.tag("BrokerLicense.getMinorVersion");
			throw x;
		}
	}

    /**
     * Get the expiration date from a licence string.
     * Returns null if doesn't expire.
     *
     * @throws BrokerException if <code>sLicense</code> is not properly formatted.
     */

	public static BrokerDate getExpiration(String sLicense)
											    throws BrokerException {
		try {
			if (sLicense == null)
				throw new BrokerNullParameterException(7765,
										               1400,
													   "license_string");

			// Starts just past the first dash, where the optional expiration segment sits.
			int i = findDash(sLicense, 0, true) + 1;
	
			char date_array_element;
			try {
				date_array_element = sLicense.charAt(i);
			} catch (Exception e) {
				throw new BrokerFormatException(7766,
												1186);
			}

			if (date_array_element == 'e' || date_array_element == 'E') {
				int n = findDash(sLicense, i, true);
				// Seven characters before the next dash means the E plus six digits MMDDYY. For
				// example, "E123105" is 31 December 2005.
				if (n == 7) {
					try {
						for (int j = i + 1; j < i + 7; ++j) {
							date_array_element = sLicense.charAt(j);
							// A non-digit here means the segment is not an expiration, so null is
							// returned rather than a format error. getFlags then treats that
							// segment as a flag.
							if (date_array_element < '0' ||
									date_array_element > '9')
								return null;
						}
					} catch (Exception e) {
						throw new BrokerFormatException(7767,
												        1186);
					}

					int month;
					int day;
					int year;
					try {
						month = (sLicense.charAt(i+1) - '0') * 10 + 
									 (sLicense.charAt(i+2) - '0');
						day = (sLicense.charAt(i+3) - '0') * 10 + 
							       (sLicense.charAt(i+4) - '0');
						year = (sLicense.charAt(i+5) - '0') * 10 + 
						  		    (sLicense.charAt(i+6) - '0');
						// Two-digit years pivot at 70: 69 becomes 2069 and 70 becomes 1970.
						if (year < 70)
							year += 2000;
						else
							year += 1900;
					} catch (Exception e) {
						throw new BrokerFormatException(7768,
												        1186);
					}

					return new BrokerDate(year, month, day, 
									      23, 59, 59, 0);
				}
			}

			return null;
		} catch (BrokerException x) {
			x.tag("BrokerLicense.getExpiration");
			throw x;
		}
	}
	
    /**
     * Get the serial number from a licence string.
     *
     * @throws BrokerException if <code>sLicense</code> is not properly formatted.
     */

	public static long getSerialNumber(String sLicense)
										   throws BrokerException {
		try {
			if (sLicense == null)
				throw new BrokerNullParameterException(7769,
										               1400,
													   "license_string");

			// The serial is read from the end. The last segment must be exactly 6 characters and
			// the one before it exactly 4.
			int i = sLicense.length() - 1;
			int n = findDash(sLicense, i, false);
			if (n != 6)
				throw new BrokerFormatException(7770,
												1186);
			// Steps back over the 6-character segment and its dash to the serial's last character.
			// For "...-ABCD-123456" of length L, i goes from L-1 to L-8.
			i -= n + 1;
			n = findDash(sLicense, i, false);
			if (n != 4)
				throw new BrokerFormatException(7771,
												1186);
	
			// Serials range from 0 to 32^4 - 1 = 1048575. For example, digit values 1, 0, 0, 2
			// give 32768 + 2 = 32770.
			String sSerial = copyChars(sLicense, i - 3, 4);
	
			// Each of the four characters is a base-32 digit, most significant first.
			return (long)(decode(sSerial, 0, base32) * (1 << 15) +
			   			  decode(sSerial, 1, base32) * (1 << 10) +
						  decode(sSerial, 2, base32) * (1 << 5) +
				  		  decode(sSerial, 3, base32));
		} catch (BrokerException x) {
			x.tag("BrokerLicense.getSerialNumber");
			throw x;
		}
	}

    /**
     * Get the flags from a licence string.
     *
     * @throws BrokerException if <code>sLicense</code> is not properly formatted.
     */

	public static String[] getFlags(String sLicense)
									    throws BrokerException {
		try {
			int nFlags = 0;
			int next_flag = 0;
	
			if (sLicense == null)
				throw new BrokerNullParameterException(7772,
										               1400,
													   "license_string");

			// Same expiration scan as getExpiration, so that a valid E segment is skipped and not
			// returned as a flag.
			int i = findDash(sLicense, 0, true) + 1;

			char date_array_element;
			try {
				date_array_element = sLicense.charAt(i);
			} catch (Exception e) {
				throw new BrokerFormatException(7773,
												1186);
			}

			if (date_array_element == 'e' || date_array_element == 'E') {
				int n = findDash(sLicense, i, true);
				if (n == 7) {
					boolean okay = true;
					try {
						for (int j = i + 1; j < i + 7; ++j) {
							date_array_element = sLicense.charAt(j);
							if (date_array_element < '0' || 
										    date_array_element > '9') {
								okay = false;
								break;
							}
						}
					} catch (Exception e) {
						throw new BrokerFormatException(7774,
												        1186);
					}

					// Skips the E, the six digits and the trailing dash.
					if (okay)
						i += 8;
				}
			}

			int end = sLicense.length() - 1;
			int n = findDash(sLicense, end, false);
			if (n != 6) {
				throw new BrokerFormatException(7775,
									            1186);
			}
	
			end -= n + 1;
			n = findDash(sLicense, end, false);
			if (n != 4) {
				throw new BrokerFormatException(7776,
									            1186);
			}

			// end now indexes the dash before the serial, so the flags lie in [i, end).
			end -= n;

			// When there is nothing between the header segments and the serial, the result is
			// null, not an empty array.
			if (i >= end)
				return null;

			int pos;
			// The first pass only counts dash-terminated segments so the array can be sized. The
			// second pass must step in exactly the same way.
			for (pos = i; pos < end; pos += n + 1) {
				n = findDash(sLicense, pos, true);
				nFlags += 1;
			}

			if (nFlags == 0)
				return null;

			String aFlags[] = new String[nFlags];

			for (pos = i; pos < end; pos += n + 1) {
				n = findDash(sLicense, pos, true);
				// Each flag is uppercased and must be alphanumeric. Two adjacent dashes give an
				// empty flag, returned as "".
				aFlags[next_flag] = copyChars(sLicense, pos, n);
				next_flag++;
			}

			return aFlags;
		} catch (BrokerException x) {
			x.tag("BrokerLicense.getFlags");
			throw x;
		}
	}

   /**
    * Possible <code>platform</code> codes for a broker license. See {@link #validate}. 
    */
	public static final int PLATFORM_ANY = 0xffff;

   /**
    * Possible <code>platform</code> codes for a broker license. See {@link #validate}. 
    */
	public static final int PLATFORM_WINDOWS = 0x0001;

   /**
    * Possible <code>platform</code> codes for a broker license. See {@link #validate}. 
    */
	public static final int PLATFORM_SOLARIS = 0x0002;

   /**
    * Possible <code>platform</code> codes for a broker license. See {@link #validate}. 
    */
	public static final int PLATFORM_IRIX = 0x0004;

   /**
    * Possible <code>platform</code> codes for a broker license. See {@link #validate}. 
    */
	public static final int PLATFORM_HPUX = 0x0008;

   /**
    * Possible <code>status</code> codes from {@link #validate}.
    */
	public static final int VALIDATE_OKAY = 0;

   /**
    * Possible <code>status</code> codes from {@link #validate}.
    */
	public static final int VALIDATE_BAD_LICENSE = -1;

   /**
    * Possible <code>status</code> codes from {@link #validate}.
    */
	public static final int VALIDATE_BAD_PLATFORM = -2;

   /**
    * Possible <code>status</code> codes from {@link #validate}.
    */
	public static final int VALIDATE_EXPIRED = -3;

   /**
    * Possible <code>status</code> codes from {@link #validate}.
    */
	public static final int VALIDATE_BAD_PRODUCT = -4;

   /**
    * Possible <code>status</code> codes from {@link #validate}.
    */
	public static final int VALIDATE_BAD_VERSION = -5;

//----------------------------------------------------------------------------
//----------------------------------------------------------------------------
// Private Stuff
//----------------------------------------------------------------------------
//----------------------------------------------------------------------------

	private static String copyChars(String st, int start, int n)
											    throws BrokerException {
		String new_st = new String("");
	
		try {
			for (int i = 0; i < n; ++i) {
				char c = st.charAt(start + i);
				if ((c < 'A' || c > 'Z') &&
					(c < 'a' || c > 'z') &&
					(c < '0' || c > '9')) {
					throw new BrokerFormatException(7777,
											        1186);
				}
	
				// Lowercase letters are uppercased, so returned codes are always uppercase.
				if (c >= 'a' && c <= 'z')
					new_st += (char)(c - 'a' + 'A');
				else
					new_st += c;
			}

			return new_st;
		} catch (Exception e) {
			throw new BrokerFormatException(7778,
											1186);
		}
	}

	private static void checkChars(String st, int start, int n)
										   throws BrokerException {
		try {
			for (int i = 0; i < n; ++i) {
				char c = st.charAt(start + i);
				if ((c < 'A' || c > 'Z') &&
					(c < 'a' || c > 'z') &&
					(c < '0' || c > '9')) {
					throw new BrokerFormatException(7779,
												    1186);
				}
			}
		} catch (Exception e) {
			throw new BrokerFormatException(7780,
											1186);
		}
	}

    //++
    //   Find the dash.
    //      st: the license string to look in.
    //   start: the index to start looking at.
    // forward: search forward?
    //
    // Return: return the distance from start to the dash.


	private static int findDash(String st, int start, boolean forward)
												throws BrokerException {
		// Returns a count of steps, not an index, so a dash at start returns 0. Running off either
		// end of the string throws and is reported as a format error.
		int n = 0;

		try {
			if (forward) {
				while (st.charAt(start) != '-') {
					++start;
					++n;
				}

				return n;
			}

			while (st.charAt(start) != '-') {
				--start;
				++n;
			}

			return n;
		} catch (Exception e) {
			throw new BrokerFormatException(7781,
											1186);
		}
	}

	private static int decode(String st, int n, String base) {
		try {
			// The position in the table is the digit value. A character absent from the table, or
			// n past the end of st, yields -1.
			return base.indexOf(st.charAt(n));
		} catch (Exception e) {
			return -1;
		}
	}

	private static final String base32 =
		           "X2Y3Z4W5V6U7T8S9RAQBPCNDMELFKGJH";
}

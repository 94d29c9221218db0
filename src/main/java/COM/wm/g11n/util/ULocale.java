package COM.wm.g11n.util;

import com.wm.g11n.util.wmResourceBundleLoader;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ListIterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * encodes java, posix, and other international locale specifications into
 * a locally unique common form.
 */
public class ULocale
{

// locale specifiers and other constants

private static final String preamble          = "urn:ulocale:";
/**
 * The urn is split on this with StringTokenizer, so a value containing ':' becomes extra sections,
 * and empty sections such as "::" are skipped, not kept.
 */
private static final String sectionSeparator  = ":";
/**
 * Region values are dot-separated groups, e.g. "EURO.DE". The parsers below tokenize on a literal
 * ".".
 */
private static final String groupSeparator    = ".";

private static final String javaID  = "java.sun.com";
private static final String publicID = "pub";

private static final String langPfx      = "lang="      ;
private static final String regionPfx    = "region="    ;
private static final String variantPfx   = "variant="   ;

private static final String xopenID   = "POSIX";
private static final String scriptPfx = "script=";

private static final String collationPfx = "collation=";
private static final String charsetPfx   = "charset=";

private static final MessageFormat typeFmt = 
   new MessageFormat("{0}={1}");

/**
 * Positions of sections after splitting on ':', e.g. "urn:ulocale:pub:lang=en:region=US" gives 0
 * to 4. Also used as ParseException offsets. Only positions 0 to 4 are fixed; later sections are
 * matched by prefix.
 */
private static final int URN_SECTION       = 0;
private static final int ULOCALE_SECTION   = 1;
private static final int VENDOR_SECTION    = 2;
private static final int LANG_SECTION      = 3;
private static final int REGION_SECTION    = 4;
private static final int SCRIPT_SECTION    = 5;
private static final int COLLATION_SECTION = 6;
private static final int CHARSET_SECTION   = 7;
private static final int VARIANT_SECTION   = 8;

private static final String[] vendors = {javaID, xopenID};

/**
 * The bundle maps country codes to continent group names. When it is absent, cres stays null and
 * class initialization still succeeds.
 */
static
{
   try
   {
      cres = wmResourceBundleLoader.getBundle(
         "COM.wm.g11n.util.ULocaleContinents");
   }
   catch (MissingResourceException mre)
   {
      cres = null;
   }
}

/**
 * Builds "language-COUNTRY", e.g. Locale("en","US") gives "en-US" and Locale("no","NO","NY") gives
 * "no-NO@NY". Returns "" when the language is empty.
 */
private static String calculateLanguage(Locale in)
{
   StringBuffer c = new StringBuffer();
   String lang = in.getLanguage();
   String region = in.getCountry();
   String variant = in.getVariant();
   // is the language field non-empty
   if (lang.length() != 0 && lang != null)
   {
      c.append(lang); // the language
      // if the region anem is not empty
      if (region.length() > 0)
      {
         c.append('-'); // concat on regionname w/separator
         c.append(region);
      }
      // Norwegian keeps its 'NY' variant as part of the language
      if (lang.equalsIgnoreCase("no") && variant.equalsIgnoreCase("NY"))
      {
         c.append("@");
         c.append(variant);
      }
      return c.toString();
   }
   else // I gotta return something, otherwise I'll get a null pointer
   {
      return new String("");
   }
}

/**
 * Builds "continent.EURO.COUNTRY". The continent group is dropped when the bundle has no entry for
 * the country, and EURO is dropped unless the variant is EURO. E.g. Locale("de","DE","EURO") with
 * no entry for DE gives "EURO.DE". An empty country gives "", even with a EURO variant.
 */
private static String calculateRegion(Locale in)
{
   StringBuffer c = new StringBuffer();
   String lang = in.getLanguage();
   String region = in.getCountry();
   String variant = in.getVariant();
   String continent = new String();
   if (region.length() > 0)
   {
      try
      {
         continent = (cres != null) ? cres.getString(region) : "";
      }
      catch (MissingResourceException mre)
      {
         continent = "";
      }
      if (continent.length() > 0)
      {
         c.append(continent); // the continent
         c.append(".");
      }
      // the EURO variant is carried as an extra region group
      if (variant.equalsIgnoreCase("EURO"))
      {
         c.append("EURO");
         c.append(".");
      }
   }
   // The country must stay the last group, because buildRegionFromTokens searches from the end.
   c.append(region);
   return c.toString();
}

/**
 * This must keep no initializer. A "= null" here would run after the static block above, which
 * comes earlier in the source, and throw away the loaded bundle.
 */
private static ResourceBundle cres; // continent resource bundle

/**
 * Returns the last dot group of region that is a key in the continent bundle. Failing that, it
 * returns the part of lang after its first '-' if that is a key, else "". E.g. lang "en-US" with
 * region "" gives "US" when US is a key.
 */
private static String buildRegionFromTokens(String lang, String region)
{
   String country = new String();
   String alternate = new String();
   if (lang == null)
      lang = "";
   if (region == null)
      region = "";
   if (cres == null)
      return country;
   // The '-' must follow at least one character, so "-US" supplies no alternate.
   if (lang.indexOf('-') > 0)
   // assure the region is really a region, not a language
   {
      alternate = lang.substring(lang.indexOf('-')+1);
   }
   StringTokenizer tk = new StringTokenizer(region,".");
   Vector v = new Vector();
   while (tk.hasMoreTokens())
   {
      v.add(tk.nextToken());
   }
   if (v.size() > 0)
   {
      // Moves the iterator past the last group so the loop below can step backwards with
      // previous().
      ListIterator li = v.listIterator();
      while(li.hasNext())
         { Object ok = li.next(); }
      // walk back from the last group to the first one known as a country
      for (int x = 0; x < v.size(); x++)
      {
         try
         {
            // Each pass steps one group back. There are at most v.size() passes, so it never runs
            // past the first group.
            String key = (String)li.previous();
            // getString throws MissingResourceException for an unknown key, which serves as the
            // membership test; the value itself is not needed.
            String aval = cres.getString(key);
            country = key;
            break;
         }
         // groups that are not countries are skipped
         catch (MissingResourceException mre)
         {
         }
      }
   }
   if (country.length() == 0 && alternate.length() > 0)
   {
      try
      {
         String aval = cres.getString(alternate);
         country = alternate;
      }
      catch (MissingResourceException mre)
      {
      }
   }
   return country;
}

/**
 * Returns the last dot group of lang without any "-COUNTRY" suffix, e.g. "en-US" gives "en" and ""
 * gives "".
 */
private static String buildLangFromTokens(String lang)
{
   StringTokenizer tk = new StringTokenizer(lang,".");
   Vector v = new Vector();
   while (tk.hasMoreTokens())
      v.add(tk.nextToken());
   String[] langs = new String[v.size()];
   v.toArray(langs);
   if (langs.length == 0)
      return "";
   for (int x = langs.length - 1; x >= 0; x--)
   {
      if (langs[x].indexOf('-') > 0)
         langs[x] = langs[x].substring(0,langs[x].indexOf('-'));
   }
   return langs[langs.length-1];
}


/**
 * Entries are "key=value". The keys lang, region and variant match as case-insensitive prefixes,
 * and a later duplicate wins. Other keys containing '=' are ignored, and an entry with no '='
 * throws ParseException at offset 0.
 */
private static Locale constructLocaleFromArray(
   String[] in) throws ParseException
{

   int langPos    = -1;
   int regionPos  = -1;
   int variantPos = -1;

   String lang    = "";
   String region  = "";
   String variant = "";

   for (int s = 0; s < in.length; s++)
   {
      if (in[s].regionMatches(true,0,langPfx,0,langPfx.length()))
      {
         langPos = s;
         // The value is everything after the first '=', so "lang=a=b" gives "a=b".
         lang = in[s].substring(in[s].indexOf('=') + 1);
      }
      else if (in[s].regionMatches(true,0,regionPfx,0,regionPfx.length()))
      {
         regionPos = s;
         region = in[s].substring(in[s].indexOf('=') + 1);
      }
      else if (in[s].regionMatches(true,0,variantPfx,0,variantPfx.length()))
      {
         variantPos = s;
         variant = in[s].substring(in[s].indexOf('=') + 1);
      }
      else if (in[s].indexOf('=') < 0)
      {
         throw new ParseException(in[s],0);
      }
   }

   // Region must be resolved before lang is trimmed, because it may fall back on lang's "-COUNTRY"
   // part.
   region = buildRegionFromTokens(lang,region);
   lang = buildLangFromTokens(lang);
   return new Locale(lang, region, variant);

}

private static String constructPosixFromArray(
   String[] in) throws ParseException
{

   int langPos    = -1;
   int regionPos  = -1;
   int variantPos = -1;
   int charsetPos = -1;

   String lang    = "";
   String region  = "";
   String variant = "";
   String charset = System.getProperty("file.encoding");

   for (int s = 0; s < in.length; s++)
   {
      if (in[s].regionMatches(true,0,langPfx,0,langPfx.length()))
      {
         langPos = s;
         lang = in[s].substring(in[s].indexOf('=') + 1);
      }
      else if (in[s].regionMatches(true,0,regionPfx,0,regionPfx.length()))
      {
         regionPos = s;
         region = in[s].substring(in[s].indexOf('=') + 1);
      }
      else if (in[s].regionMatches(true,0,variantPfx,0,variantPfx.length()))
      {
         variantPos = s;
         variant = in[s].substring(in[s].indexOf('=') + 1);
      }
      else if (in[s].regionMatches(true,0,charsetPfx,0,charsetPfx.length()))
      {
         charsetPos = s;
         charset = in[s].substring(in[s].indexOf('=') + 1);
      }
      else if (in[s].indexOf('=') < 0)
      {
         throw new ParseException(in[s],0);
      }
   }

   // Region comes first here too, since it may need lang's "-COUNTRY" part.
   region = buildRegionFromTokens(lang,region);
   lang = buildLangFromTokens(lang);
   // first the language
   String retVal = lang;
   // is there a region
   if (region.length() > 0)
   {
      retVal = retVal + "_" + region;
   }
   // is there a charset, and posixly speaking, it's incorrect to use a charset
   // without an associated region
   if (charsetPos >= 0)
   {
      retVal = retVal + "." + charset;
   }
   // always last
   if (variantPos >= 0)
   {
      // POSIX puts the modifier after the charset, so the variant is appended last.
      retVal = retVal + "@" + variant;
   }
   return retVal;

}

/**
 * Returns the string encoding of the specified Java Locale.
 * @param locale java.util.Locale of the locale wanted.
 * @return String encoding of the specified Java Locale.
 */
public static String getULocale(Locale locale)
{

   // The form is urn:ulocale:<vendor>:lang=..:region=..:variant=.., where the vendor is
   // java.sun.com when a variant exists and pub otherwise. E.g. Locale("en","US") with no bundle
   // entry for US gives "urn:ulocale:pub:lang=en-US:region=US".
   StringBuffer urn = new StringBuffer();
   urn.append(preamble);
   String lang = calculateLanguage(locale);
   boolean langExists = lang.length() > 0;
   String region = calculateRegion(locale);
   boolean regionExists = region.length() > 0;
   String variant = locale.getVariant();
   boolean variantExists = variant.length() > 0;

   if (variantExists)
   {
      urn.append(javaID);
      variant = variantPfx+variant;
   }
   else
      urn.append(publicID);

   urn.append(sectionSeparator);

   if (langExists)
   {
      urn.append(langPfx);
      urn.append(lang);
      // Separators go only between sections that are present, so no trailing ':' is written. A
      // locale with no fields gives "urn:ulocale:pub:".
      if (regionExists || variantExists)
         urn.append(sectionSeparator);
   }

   if (regionExists)
   {
      urn.append(regionPfx);
      urn.append(region);
      if (variantExists)
         urn.append(sectionSeparator);
   }

   if (variantExists)
      urn.append(variant);

   return urn.toString();
}

/**
 * Return a urn encoding of the specified xopen locale.
 * @param posix String representing the posix locale id wanted.
 * @return String encoding of the specified xopen locale.
 */
public static String getULocaleFromPosix(String posix)
{
   StringBuffer urn = new StringBuffer();
   urn.append(preamble);
   urn.append(xopenID);
   urn.append(sectionSeparator);
   // Delimiters come back as tokens, so each one tells which field follows. E.g.
   // "en_US.UTF-8@euro" yields lang=en, region=[continent.]US, charset=UTF-8 and variant=euro.
   StringTokenizer tk = new StringTokenizer(posix, "_.@", true);
   int count = tk.countTokens();
   // An empty string, or a separator with nothing after it such as "en_", makes nextToken throw
   // NoSuchElementException.
   String lang = tk.nextToken();
   urn.append(langPfx);
   urn.append(lang);
   while (tk.hasMoreTokens())
   {
      String sep = (String)tk.nextToken();
      urn.append(sectionSeparator);
      if (sep.equals("_"))
      {
         String region = (String)tk.nextToken();
         urn.append(regionPfx);
         try
         {
            // The continent group is put in front only when the bundle knows the region.
            if (cres != null)
            {
               String continent = cres.getString(region);
               urn.append(continent);
               urn.append(".");
            }
         }
         catch (MissingResourceException mre)
         {
         }
         urn.append(region);
      }
      else
         if (sep.equals("."))
         {
            urn.append(charsetPfx);
            urn.append((String)tk.nextToken());
         }
         else
            if (sep.equals("@"))
            {
               urn.append(variantPfx);
               urn.append((String)tk.nextToken());
            }
            else
            {
               System.out.println("mungled "+(String)tk.nextToken());
            }
   }
   return urn.toString();
}

/**
 * Transform the specified Java encoded locale into a posix encoded locale.
 * @param urn String representing the ulocale string encoding wanted.
 * @return String encoding of the specified xopen locale.
 * @throws ParseException when the ulocale cannot be encoded.
 */
public static String getPosixFromULocale(String urn) throws ParseException
{
   StringTokenizer stk = new StringTokenizer(urn,sectionSeparator);
   String vendor = new String();
   String tok = new String();
   String lang = new String();
   String region = new String();
   String charset = new String();
   String script = new String();
   String collation = new String();
   int count = stk.countTokens();
   // At least "urn", "ulocale" and the vendor are required; fewer sections give offset -1.
   if (count < 3)
   {
      throw new ParseException(urn,-1);
   }
   if (!((String)stk.nextToken()).equalsIgnoreCase("urn"))
   {
      throw new ParseException(urn,URN_SECTION);
   }
   if (!((String)stk.nextToken()).equalsIgnoreCase("ulocale"))
   {
      throw new ParseException(urn,ULOCALE_SECTION);
   }
   vendor = (String) stk.nextToken();
   Vector v = new Vector();
   while (stk.hasMoreTokens())
   {
      v.add((String)stk.nextToken());
   }
   String[] f = new String[v.size()];
   v.toArray(f);
   try
   {
      String ps = constructPosixFromArray(f);
      return ps;
   }
   catch(ParseException pe)
   {
      // Any failure in the remaining sections is reported at VENDOR_SECTION, and the inner offset
      // is lost.
      throw new ParseException(urn,VENDOR_SECTION);
   }
}

/**
 * Returns a Locale object representing the specified URN resource encoding
 * for the Java runtime.
 * @param urn String representing the urn locale id string encoding wanted.
 * @return java.util.Locale of the specified locale string.
 * @throws ParseException if the ulocale string was unparsable
 */
public static Locale getJavaLocale(String urn) throws ParseException
{
   // Positions are fixed: section 3 must start with lang= and section 4 with region=, both
   // case-insensitive, so "urn:ulocale:pub:region=US" fails at 3. Sections after 4 are matched by
   // prefix, and unknown ones are ignored. Short input is accepted: "urn:ulocale" alone gives the
   // empty Locale.
   StringTokenizer stk = new StringTokenizer(urn,sectionSeparator);
   String tok = new String();
   String lang = new String();
   String region = new String();
   String variant = new String();
   String charset = new String();
   String script = new String();
   String collation = new String();
   String vendor = new String();
   boolean posix = false;
   int count = stk.countTokens();
   for (int x = 0; x<count; x++)
   {
      tok = (String)stk.nextElement();
      switch(x)
      {
         case URN_SECTION:
            if (!tok.equalsIgnoreCase("urn"))
            {
               throw new ParseException(urn,x);
            }
            break;
         case ULOCALE_SECTION:
            if (!tok.equalsIgnoreCase("ulocale"))
            {
               throw new ParseException(urn,x);
            }
            break;
         case VENDOR_SECTION:
            vendor = tok;
            if (vendor.equalsIgnoreCase(xopenID))
               posix = true;
            break;
         case LANG_SECTION:
            if (!tok.toUpperCase().startsWith("LANG="))
            {
               throw new ParseException(urn,x);
            }
            lang = tok.substring(tok.indexOf('=')+1);
            // Under the POSIX vendor, language "POSIX" or "C" means no language.
            if (posix && (lang.equalsIgnoreCase("POSIX") || lang.equalsIgnoreCase("C")))
               lang = "";
            break;
         case REGION_SECTION:
            if (!tok.toUpperCase().startsWith("REGION="))
            {
               throw new ParseException(urn,x);
            }
            region = tok.substring(tok.indexOf('=')+1);
            break;
         default:
            String tmp = tok.toUpperCase();
            if (tmp.startsWith(variantPfx.toUpperCase()))
            {
               variant = tok.substring(tok.indexOf('=')+1);
            }
            else
            if (tmp.startsWith(charsetPfx.toUpperCase()))
            {
               charset = tok.substring(tok.indexOf('=')+1);
            }
            else
            if (tmp.startsWith(collationPfx.toUpperCase()))
            {
               collation = tok.substring(tok.indexOf('=')+1);
            }
            else
            if (tmp.startsWith(scriptPfx.toUpperCase()))
            {
               script = tok.substring(tok.indexOf('=')+1);
            }
            break;
      }
   }
   // Region is resolved before lang loses its "-COUNTRY" part, which region may fall back on.
   region = buildRegionFromTokens(lang,region);
   if (lang.indexOf('-') > 0)
      lang = lang.substring(0,lang.indexOf('-'));
   if (lang.length() == 0)
      lang = new String("");
   if (region.length() == 0)
      region = new String("");
   if (variant.length() == 0)
      variant = new String("");

   return new Locale(lang, region, variant);
}

/**
 * Returns the string encoding that takes its language from one locale and
 * its region and variant from another.
 * @param resourceLocale java.util.Locale supplying the language.
 * @param formatLocale java.util.Locale supplying the region and variant.
 * @return String encoding of the combined locale.
 */
public static String getULocale(Locale resourceLocale, Locale formatLocale)
{
   // The language comes from resourceLocale, including its own country, e.g. "en-US". Region and
   // variant come from formatLocale, and only formatLocale's variant decides the vendor. E.g.
   // Locale("en","US") with Locale("de","DE") gives "urn:ulocale:pub:lang=en-US:region=DE" when DE
   // has no bundle entry.
   StringBuffer urn = new StringBuffer();
   urn.append(preamble);
   String lang = calculateLanguage(resourceLocale);
   boolean langExists = lang.length() > 0;
   String region = calculateRegion(formatLocale);
   boolean regionExists = region.length() > 0;
   String variant = formatLocale.getVariant();
   boolean variantExists = variant.length() > 0;

   if (variantExists)
   {
      urn.append(javaID);
      variant = variantPfx+variant;
   }
   else
      urn.append(publicID);

   urn.append(sectionSeparator);

   if (langExists)
   {
      urn.append(langPfx);
      urn.append(lang);
      if (regionExists || variantExists)
         urn.append(sectionSeparator);
   }

   if (regionExists)
   {
      urn.append(regionPfx);
      urn.append(region);
      if (variantExists)
         urn.append(sectionSeparator);
   }

   if (variantExists)
      urn.append(variant);

   return urn.toString();
}

/**
 * Returns the Java locale for resources which matches the urn passed in.
 * @param urn String representing the urn-like locale id
 * string encoding wanted.
 * @return Locale built from the language, region and variant of the encoding.
 * @throws ParseException thrown if the locale cannot be built.
 */
public static Locale getResourceLocale(String urn) throws ParseException
{
   // Unlike getJavaLocale, sections after the vendor may come in any order, but each must contain
   // '='.
   Locale l = new Locale("","");
   StringTokenizer stk = new StringTokenizer(urn,sectionSeparator);
   String tok = new String();
   String vendor = new String();
   int count = stk.countTokens();
   if (count < 3)
   {
      throw new ParseException(urn,-1);
   }
   if (!((String)stk.nextToken()).equalsIgnoreCase("urn"))
   {
      throw new ParseException(urn,0);
   }
   if (!((String)stk.nextToken()).equalsIgnoreCase("ulocale"))
   {
      throw new ParseException(urn,1);
   }
   vendor = (String) stk.nextToken();
   Vector v = new Vector();
   while (stk.hasMoreTokens())
   {
      v.add((String)stk.nextToken());
   }
   String[] f = new String[v.size()];
   v.toArray(f);
   try
   {
      l = constructLocaleFromArray(f);
   }
   catch(ParseException pe)
   {
      throw new ParseException(urn,VENDOR_SECTION);
   }

   return l;
}

/**
 * Returns the Java locale for formatting which matches the urn passed in.
 * @param urn String representing the urn-like locale id
 * string encoding wanted.
 * @return Locale representing the Java release locale which matches the
 * encoding wanted.
 * @throws ParseException thrown if the java locale cannot be built.
 */
public static Locale getFormatLocale(String urn) throws ParseException
{
   try
   {
      Locale l = getJavaLocale(urn);
      return l;
   }
   catch (ParseException pe)
   {
      // Rethrown with the same message and offset; the stack trace now starts here.
      throw new ParseException(pe.getMessage(), pe.getErrorOffset());
   }
}

}

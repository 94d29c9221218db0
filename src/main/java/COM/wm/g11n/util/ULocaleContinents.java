package COM.wm.g11n.util;

import java.util.ListResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Maps each ISO 3166 country code to the name of its continent group, which ULocale puts in front
 * of the country in a region, e.g. "EUROPE.DE". Being a key here is what makes a region group a
 * country for ULocale, so group names must never be country codes. Countries on two continents
 * are listed once.
 */
public class ULocaleContinents extends ListResourceBundle
{
   private static final String[][] continents = {
      {"AFRICA", "AO BF BI BJ BW CD CF CG CI CM CV DJ DZ EG EH ER ET GA GH GM GN GQ GW KE KM LR LS LY"
         + " MA MG ML MR MU MW MZ NA NE NG RE RW SC SD SH SL SN SO SS ST SZ TD TG TN TZ UG YT ZA ZM ZW"},
      {"ANTARCTICA", "AQ BV GS HM TF"},
      {"ASIA", "AE AF AM AZ BD BH BN BT CC CN CX GE HK ID IL IN IO IQ IR JO JP KG KH KP KR KW KZ LA LB"
         + " LK MM MN MO MV MY NP OM PH PK PS QA SA SG SY TH TJ TL TM TR TW UZ VN YE"},
      {"EUROPE", "AD AL AT AX BA BE BG BY CH CY CZ DE DK EE ES FI FO FR GB GG GI GR HR HU IE IM IS IT"
         + " JE LI LT LU LV MC MD ME MK MT NL NO PL PT RO RS RU SE SI SJ SK SM UA VA"},
      {"NORTHAMERICA", "AG AI AW BB BL BM BQ BS BZ CA CR CU CW DM DO GD GL GP GT HN HT JM KN KY LC MF"
         + " MQ MS MX NI PA PM PR SV SX TC TT US VC VG VI"},
      {"OCEANIA", "AS AU CK FJ FM GU KI MH MP NC NF NR NU NZ PF PG PN PW SB TK TO TV UM VU WF WS"},
      {"SOUTHAMERICA", "AR BO BR CL CO EC FK GF GY PE PY SR UY VE"}
   };

   public Object[][] getContents()
   {
      Vector v = new Vector();
      for (int c = 0; c < continents.length; c++)
      {
         StringTokenizer tk = new StringTokenizer(continents[c][1]);
         while (tk.hasMoreTokens())
            v.add(new Object[] {tk.nextToken(), continents[c][0]});
      }
      return (Object[][]) v.toArray(new Object[v.size()][]);
   }
}

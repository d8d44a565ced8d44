/*
 * Singleton that keeps a table of two-letter country keys mapped to dialling-code digits and turns
 * it into an alphabetically ordered list of PhoneCodeModel entries, with one entry preselected.
 * Callers must run createCountryCodes before sortCountries; otherwise the map is empty, phoneCodes
 * comes out empty and selectedPhoneCode keeps whatever it held before. Because the one instance is
 * shared, phoneCodes, selectedPhoneCode and observerActivity are seen by every caller. update only
 * forwards to the SingUp registered through setObserverActivity, so that registration has to come
 * first.
 */
package com.galnonia.isitok.Helpers;

import com.galnonia.isitok.Activities.SingUp;
import com.galnonia.isitok.Classes.PhoneCodeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CountryPhoneCodeHelper {
    /**
     * Public and mutable. sortCountries clears and refills it, so any reference a caller holds
     * sees the contents change on each rebuild. Each entry's index equals its position in this
     * list.
     */
    public ArrayList<PhoneCodeModel> phoneCodes = new ArrayList<PhoneCodeModel>();
    /**
     * Keys are two-letter country codes and values are dialling-code digits without a plus sign.
     * Values are not unique: US and CA both map to "1", and KZ and RU both map to "7". A value
     * therefore cannot be used to look a country back up.
     */
    private Map<String, String> countryCodeDictionary = new HashMap<String, String>();
    /**
     * Created eagerly when the class is initialised, which Java performs once, so getInstance
     * never returns null and never builds a second copy.
     */
    private static final CountryPhoneCodeHelper ourInstance = new CountryPhoneCodeHelper();
    public static CountryPhoneCodeHelper getInstance() {
        return ourInstance;
    }
    /**
     * Holds a single observer. Each call to setObserverActivity replaces the previous one instead
     * of adding to it.
     */
    public SingUp observerActivity;

    /**
     * Stays null until sortCountries finds the TR entry. Each rebuild points it at the new TR
     * object, replacing any selection made in between.
     */
    public PhoneCodeModel selectedPhoneCode = null;

    /**
     * Private, so instances come only from getInstance. The map starts empty until
     * createCountryCodes fills it.
     */
    private CountryPhoneCodeHelper() {
    }

    public void setObserverActivity(SingUp singUp){
        observerActivity = singUp;
    }

    /**
     * Builds phoneCodes in ascending key order, since HashMap iteration order is unspecified. Each
     * call (every time SingUp opens) builds the list anew.
     */
    public void sortCountries() {

        // Without this clear, a second call would append a second full copy of every entry and the
        // indexes would no longer match list positions.
        this.phoneCodes.clear();
        Set<String> keys = countryCodeDictionary.keySet();
        List<String> keyList = new ArrayList<String>(keys);
        // Natural String order on uppercase two-letter keys is alphabetical. The first three keys
        // are AD, AE and AF, so they get indexes 0, 1 and 2.
        Collections.sort(keyList);
        int idx = 0;
        for (String item : keyList) {
            String value = countryCodeDictionary.get(item);
            PhoneCodeModel codStore = new PhoneCodeModel(item, value);
            // idx goes up once for every entry, and every entry is added below, so index always
            // equals the list position. A picker can use it to find the selected row.
            codStore.index = idx;
            idx++;

            // Whichever entry's countryName equals TR becomes the default selection. If the map
            // had no TR key, selectedPhoneCode would keep its earlier value, which could be an
            // object no longer in phoneCodes.
            if(codStore.countryName.equals("TR")){
                selectedPhoneCode = codStore;
            }
            this.phoneCodes.add(codStore);
        }

    }

    /**
     * Forwards straight to the registered activity. If setObserverActivity was never called, this
     * throws a NullPointerException.
     */
    public void update() {
        observerActivity.update();
    }

    /**
     * Insertion order here has no effect on the result, because a HashMap keeps no order and
     * sortCountries sorts the keys itself. Calling this again is harmless, since put overwrites
     * each key with the same value.
     */
    public void createCountryCodes() {

        countryCodeDictionary.put("US", "1");
        countryCodeDictionary.put("AF", "93");
        countryCodeDictionary.put("DE", "49");
        countryCodeDictionary.put("AS", "1684");
        countryCodeDictionary.put("AD", "376");
        countryCodeDictionary.put("AO", "244");
        countryCodeDictionary.put("AI", "1264");
        countryCodeDictionary.put("AR", "54");
        countryCodeDictionary.put("AL", "355");
        countryCodeDictionary.put("AW", "297");
        countryCodeDictionary.put("AU", "61");
        countryCodeDictionary.put("AT", "43");
        countryCodeDictionary.put("AZ", "994");
        countryCodeDictionary.put("AE", "971");
        countryCodeDictionary.put("BS", "1242");
        countryCodeDictionary.put("BH", "973");
        countryCodeDictionary.put("BD", "880");
        countryCodeDictionary.put("BB", "1246");
        countryCodeDictionary.put("BE", "32");
        countryCodeDictionary.put("BZ", "501");
        countryCodeDictionary.put("BJ", "229");
        countryCodeDictionary.put("BM", "1441");
        countryCodeDictionary.put("BY", "375");
        countryCodeDictionary.put("BO", "591");
        countryCodeDictionary.put("BA", "387");
        countryCodeDictionary.put("BW", "267");
        countryCodeDictionary.put("BR", "55");
        countryCodeDictionary.put("VG", "1284");
        countryCodeDictionary.put("BN", "673");
        countryCodeDictionary.put("BG", "359");
        countryCodeDictionary.put("BF", "226");
        countryCodeDictionary.put("BI", "257");
        countryCodeDictionary.put("TD", "235");
        countryCodeDictionary.put("GI", "350");
        countryCodeDictionary.put("CZ", "420");
        countryCodeDictionary.put("DZ", "213");
        countryCodeDictionary.put("DJ", "253");
        countryCodeDictionary.put("CN", "86");
        countryCodeDictionary.put("CK", "682");
        countryCodeDictionary.put("DK", "45");
        countryCodeDictionary.put("DM", "1767");
        countryCodeDictionary.put("DO", "1809");
        countryCodeDictionary.put("EC", "593");
        countryCodeDictionary.put("GQ", "240");
        countryCodeDictionary.put("SV", "503");
        countryCodeDictionary.put("ID", "62");
        countryCodeDictionary.put("AM", "374");
        countryCodeDictionary.put("EE", "372");
        countryCodeDictionary.put("ET", "251");
        countryCodeDictionary.put("FR", "33");
        countryCodeDictionary.put("GY", "592");
        countryCodeDictionary.put("GA", "241");
        countryCodeDictionary.put("GM", "220");
        countryCodeDictionary.put("GH", "233");
        countryCodeDictionary.put("GN", "224");
        countryCodeDictionary.put("GW", "245");
        countryCodeDictionary.put("GD", "1473");
        countryCodeDictionary.put("GL", "299");
        countryCodeDictionary.put("GU", "1671");
        countryCodeDictionary.put("GT", "502");
        countryCodeDictionary.put("ZA", "27");
        countryCodeDictionary.put("KR", "82");
        countryCodeDictionary.put("GE", "995");
        countryCodeDictionary.put("HT", "509");
        countryCodeDictionary.put("IN", "91");
        countryCodeDictionary.put("HR", "385");
        countryCodeDictionary.put("NL", "31");
        countryCodeDictionary.put("HK", "852");
        countryCodeDictionary.put("HN", "504");
        countryCodeDictionary.put("IQ", "964");
        countryCodeDictionary.put("GB", "44");
        countryCodeDictionary.put("IR", "98");
        countryCodeDictionary.put("IE", "353");
        countryCodeDictionary.put("ES", "34");
        countryCodeDictionary.put("IL", "972");
        countryCodeDictionary.put("SE", "46");
        countryCodeDictionary.put("CH", "41");
        countryCodeDictionary.put("IT", "39");
        countryCodeDictionary.put("IS", "354");
        countryCodeDictionary.put("JM", "1876");
        countryCodeDictionary.put("JP", "81");
        countryCodeDictionary.put("KH", "855");
        countryCodeDictionary.put("CM", "237");
        countryCodeDictionary.put("CA", "1");
        countryCodeDictionary.put("CV", "238");
        countryCodeDictionary.put("QA", "974");
        countryCodeDictionary.put("KY", "1345");
        countryCodeDictionary.put("KZ", "7");
        countryCodeDictionary.put("KE", "254");
        countryCodeDictionary.put("KG", "996");
        countryCodeDictionary.put("KI", "686");
        countryCodeDictionary.put("XK", "383");
        countryCodeDictionary.put("CO", "57");
        countryCodeDictionary.put("KM", "269");
        countryCodeDictionary.put("CG", "242");
        countryCodeDictionary.put("CR", "506");
        countryCodeDictionary.put("CU", "53");
        countryCodeDictionary.put("KW", "965");
        countryCodeDictionary.put("KP", "850");
        countryCodeDictionary.put("LA", "856");
        countryCodeDictionary.put("LS", "266");
        countryCodeDictionary.put("LV", "371");
        countryCodeDictionary.put("LR", "231");
        countryCodeDictionary.put("LY", "218");
        countryCodeDictionary.put("LI", "423");
        countryCodeDictionary.put("LT", "370");
        countryCodeDictionary.put("LB", "961");
        countryCodeDictionary.put("LU", "352");
        countryCodeDictionary.put("HU", "36");
        countryCodeDictionary.put("MG", "261");
        countryCodeDictionary.put("MO", "853");
        countryCodeDictionary.put("MK", "389");
        countryCodeDictionary.put("MW", "265");
        countryCodeDictionary.put("MV", "960");
        countryCodeDictionary.put("MY", "60");
        countryCodeDictionary.put("ML", "223");
        countryCodeDictionary.put("MT", "356");
        countryCodeDictionary.put("EG", "20");
        countryCodeDictionary.put("MN", "976");
        countryCodeDictionary.put("MD", "373");
        countryCodeDictionary.put("MC", "377");
        countryCodeDictionary.put("MR", "222");
        countryCodeDictionary.put("MZ", "258");
        countryCodeDictionary.put("NA", "264");
        countryCodeDictionary.put("NR", "674");
        countryCodeDictionary.put("NP", "977");
        countryCodeDictionary.put("NE", "227");
        countryCodeDictionary.put("NG", "234");
        countryCodeDictionary.put("NI", "505");
        countryCodeDictionary.put("NU", "683");
        countryCodeDictionary.put("NO", "47");
        countryCodeDictionary.put("UZ", "998");
        countryCodeDictionary.put("PK", "92");
        countryCodeDictionary.put("PW", "680");
        countryCodeDictionary.put("PA", "507");
        countryCodeDictionary.put("PG", "675");
        countryCodeDictionary.put("PY", "595");
        countryCodeDictionary.put("PE", "51");
        countryCodeDictionary.put("PL", "48");
        countryCodeDictionary.put("PT", "351");
        countryCodeDictionary.put("RE", "262");
        countryCodeDictionary.put("RO", "40");
        countryCodeDictionary.put("RW", "250");
        countryCodeDictionary.put("RU", "7");
        countryCodeDictionary.put("SM", "378");
        countryCodeDictionary.put("ST", "239");
        countryCodeDictionary.put("SN", "221");
        countryCodeDictionary.put("SC", "248");
        countryCodeDictionary.put("RS", "381");
        countryCodeDictionary.put("SL", "232");
        countryCodeDictionary.put("CL", "56");
        countryCodeDictionary.put("SG", "65");
        countryCodeDictionary.put("SK", "421");
        countryCodeDictionary.put("SI", "386");
        countryCodeDictionary.put("SB", "677");
        countryCodeDictionary.put("SO", "252");
        countryCodeDictionary.put("LK", "94");
        countryCodeDictionary.put("SH", "290");
        countryCodeDictionary.put("PM", "508");
        countryCodeDictionary.put("SD", "249");
        countryCodeDictionary.put("SR", "597");
        countryCodeDictionary.put("SY", "963");
        countryCodeDictionary.put("SA", "966");
        countryCodeDictionary.put("SZ", "268");
        countryCodeDictionary.put("TJ", "992");
        countryCodeDictionary.put("TZ", "255");
        countryCodeDictionary.put("TH", "66");
        countryCodeDictionary.put("TW", "886");
        countryCodeDictionary.put("TG", "228");
        countryCodeDictionary.put("TK", "690");
        countryCodeDictionary.put("TO", "676");
        countryCodeDictionary.put("TT", "1868");
        countryCodeDictionary.put("TN", "216");
        // This is the entry sortCountries selects by default. Removing or renaming it leaves
        // selectedPhoneCode unset after a fresh start.
        countryCodeDictionary.put("TR", "90");
        countryCodeDictionary.put("TM", "993");
        countryCodeDictionary.put("TV", "688");
        countryCodeDictionary.put("UG", "256");
        countryCodeDictionary.put("UA", "380");
        countryCodeDictionary.put("OM", "968");
        countryCodeDictionary.put("UY", "598");
        countryCodeDictionary.put("JO", "962");
        countryCodeDictionary.put("WF", "681");
        countryCodeDictionary.put("VE", "58");
        countryCodeDictionary.put("VN", "84");
        countryCodeDictionary.put("YE", "967");
        countryCodeDictionary.put("NC", "687");
        countryCodeDictionary.put("NZ", "64");
        countryCodeDictionary.put("GR", "30");
        countryCodeDictionary.put("ZM", "260");
        countryCodeDictionary.put("ZW", "263");

    }
}

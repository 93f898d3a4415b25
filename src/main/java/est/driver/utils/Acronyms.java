package est.driver.utils;

import java.util.HashMap;

import org.json.JSONObject;

public class Acronyms
{
    public static class Acronym
    {
        /**
         * The abbreviated word - (ТО)
         */
        public String acronym;

        /**
         * The unabbreviated word / expression
         */
        public String name;

        /**
         * Description for expanded form
         */
        public String description;

        /**
         * True if the "is-auto" flag is set.
         */
        public boolean auto;

        /**
         * True if the "is-multiple" flag is set.
         */
        public boolean multiple;

        /**
         * getString throws on a missing key, so an object without "acronym", "name" or "desc"
         * leaves the later fields null or false.
         */
        Acronym(JSONObject obj)
        {
            try
            {
                this.acronym = obj.getString("acronym");
                this.name = obj.getString("name");
                this.description = obj.getString("desc");
                // The flags are numeric: any nonzero value means true, and an absent key means
                // false.
                this.auto = obj.optInt("is-auto", 0) != 0;
                this.multiple = obj.optInt("is-multiple", 0) != 0;
            }
            catch (Exception e)
            {
                // A missing required key leaves the remaining fields unset
            }

        }
    }

    /**
     * Static map shared by all callers and keyed by the short form.
     */
    static HashMap<String, Acronym> acronyms = new HashMap<String, Acronym>();
    public static void add(JSONObject o)
    {
        Acronym a = new Acronym(o);
        // A later entry with the same acronym replaces the earlier one; one that failed to parse
        // is stored under a null key.
        acronyms.put(a.acronym, a);
    }

    public static Acronym get(String acronym)
    {
        return acronyms.get(acronym);
    }

    public static String expand(String acronym)
    {
        Acronym a = acronyms.get(acronym);
        // An unknown acronym is returned unchanged, so the result is never null for a non-null
        // argument.
        return a != null ? a.name : acronym;
    }
}

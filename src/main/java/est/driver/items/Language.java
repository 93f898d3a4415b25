package est.driver.items;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A language of the program: its locale code and its own name. The chosen one is kept in the
 * app preferences under KEY.
 */
public class Language {

    public static final String KEY = "language";

    public static final List<Language> ALL = Collections.unmodifiableList(Arrays.asList(
            new Language("ru", "Русский"),
            new Language("en", "English"),
            new Language("kk", "Қазақша"),
            new Language("uk", "Українська")));

    public final String code;
    public final String name;

    public Language(String code, String name) {
        this.code = code;
        this.name = name;
    }
}

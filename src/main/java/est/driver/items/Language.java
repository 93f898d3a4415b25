package est.driver.items;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Язык, которым владеет водитель
 */
public class Language {

    public static final List<Language> ALL = Collections.unmodifiableList(Arrays.asList(
            new Language("ru", "Русский"),
            new Language("en", "English")));

    private final String code;
    private final String name;

    public Language(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

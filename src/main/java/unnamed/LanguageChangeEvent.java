/*
 * Event carrying the language key just applied by a switch.
 */
package unnamed;

public class LanguageChangeEvent {
    public String languageCode;

    public LanguageChangeEvent(String languageCode) {
        this.languageCode = languageCode;
    }
}

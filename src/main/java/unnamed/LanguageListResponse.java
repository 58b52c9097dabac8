/*
 * Language list response; status 200 counts as success.
 */
package unnamed;

import java.util.ArrayList;

public class LanguageListResponse {
    public ArrayList<ScanEntry> languages;
    public int status;

    public boolean isSuccess() {
        return this.status == 200;
    }
}

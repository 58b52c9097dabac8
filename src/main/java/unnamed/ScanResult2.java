/*
 * ScanState plus the LeveledScanResult list that queryAppInfo stores after a successful query.
 */
package unnamed;

import java.util.List;

public class ScanResult2 extends ScanState {

    List<LeveledScanResult> results;

    public List<LeveledScanResult> getResults() {
        return results;
    }

    public void setResults(List<LeveledScanResult> results) {
        this.results = results;
    }
}

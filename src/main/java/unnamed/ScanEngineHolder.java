/*
 * Lazily creates one shared holder whose constructor builds a ScanEngine and calls init with the
 * first caller's context; later contexts are ignored.
 */
package unnamed;

import android.content.Context;

public class ScanEngineHolder {

	private ScanEngine engine;
	private static ScanEngineHolder instance;

	public ScanEngine getEngine() {
		return engine;
	}

	public static ScanEngineHolder getInstance(Context context) {
		if (instance == null) {
			instance = new ScanEngineHolder(context);

		}
		return instance;
	}

	private ScanEngineHolder(Context context) {
		if (engine == null) {
			engine = new ScanEngine(context);
		}
		engine.init(context);
	}
}

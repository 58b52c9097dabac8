/*
 * Shows two checkboxes with the cache and residual sizes from a ScanStats. When a button is
 * clicked, it records which button it was and which boxes were ticked, so the caller can read the
 * choices afterwards.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hi.security.R;

/**
 * Asks what to clean of the junk found: the memory of running apps (cache) and the junk files
 * (residual), each with its size.
 */
public class JunkCleanDialog extends AbstractDialog {
    private ScanStats stats;
    private CheckBox cacheBox;
    private CheckBox residualBox;
    private boolean confirmed;
    private boolean cleanCache;
    private boolean cleanResidual;

    /**
     * Use this factory: createView reads stats, so a dialog made without it has no sizes to show.
     */
    public static JunkCleanDialog create(ScanStats stats) {
        JunkCleanDialog dialog = new JunkCleanDialog();
        dialog.stats = stats;
        dialog.setParams(new DialogParams());
        return dialog;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_junk_clean, null);
        cacheBox = view.findViewById(R.id.cb_junk_cache);
        residualBox = view.findViewById(R.id.cb_junk_residual);
        cacheBox.setText(context.getString(R.string.junk_clean_memory, AppUtils.formatFileSize(stats.cacheSize)));
        residualBox.setText(context.getString(R.string.junk_clean_files, AppUtils.formatFileSize(stats.residualSize)));
        // A box is enabled and ticked only when its size is above zero. With cacheSize 0 the cache
        // box is disabled and unticked, so cleanCache() comes out false.
        cacheBox.setEnabled(stats.cacheSize > 0);
        cacheBox.setChecked(stats.cacheSize > 0);
        residualBox.setEnabled(stats.residualSize > 0);
        residualBox.setChecked(stats.residualSize > 0);
        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(R.string.junk_clean_title);
        view.findViewById(R.id.btn_dialog_left).setOnClickListener(this);
        view.findViewById(R.id.btn_dialog_right).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The choices are copied before super.onClick runs. Only the right button counts as
        // confirmed.
        confirmed = v.getId() == R.id.btn_dialog_right;
        cleanCache = cacheBox.isChecked();
        cleanResidual = residualBox.isChecked();
        super.onClick(v);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public boolean cleanCache() {
        return cleanCache;
    }

    public boolean cleanResidual() {
        return cleanResidual;
    }
}

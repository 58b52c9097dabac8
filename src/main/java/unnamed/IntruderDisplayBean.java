/*
 * Groups intruder entries under one time title. The same list object is handed to PagedList and
 * kept here, so addSubItem adds to the very list the superclass received.
 */
package unnamed;

import java.util.ArrayList;

public class IntruderDisplayBean extends PagedList {
    private String mTimeTitle = "";
    private ArrayList<IntruderEntry> mSubList = new ArrayList<IntruderEntry>();

    public IntruderDisplayBean(String timeTitle, ArrayList<IntruderEntry> list) {
        super(list);
        mTimeTitle = timeTitle;
        mSubList = list;
    }

    public String getTimeTitle() {
        return mTimeTitle;
    }

    public ArrayList<IntruderEntry> getSubList() {
        return mSubList;
    }

    public void addSubItem(IntruderEntry item) {
        // A null list passed to the constructor leaves the field null, making additions a silent
        // no-op.
        if (mSubList != null) {
            mSubList.add(item);
        }
    }

    @Override
    public String toString() {
        return "IntruderDisplayBean{" +
                "mTimeTitle='" + mTimeTitle + '\'' +
                ", mSubList=" + mSubList +
                '}';
    }
}

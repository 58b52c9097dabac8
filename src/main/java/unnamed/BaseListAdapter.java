package unnamed;

import java.util.List;

/**
 * A list of items kept by reference: changes to the list show through.
 */
public class BaseListAdapter<T> {
    private final List<T> dataList;

    public BaseListAdapter(List<T> dataList) {
        this.dataList = dataList;
    }

    public List<T> getItems() {
        return dataList;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public T getItemAt(int index) {
        return dataList.get(index);
    }

    /**
     * One page holds the whole list.
     */
    public int getPageCount() {
        return getItemCount() > 0 ? 1 : 0;
    }
}

/*
 * Adapter reporting pages of three items; e.g. 7 items give 3 pages, 6 give 2, and 0 give 0.
 */
package unnamed;

import java.util.List;

public class PagedList<T> extends BaseListAdapter {
	
	protected PagedList(List list) {
		super(list);
	}

	// 每页3项，向上取整
	@Override
	public int getPageCount() {
		int pageCount = (getDataList().size() / 3) + 1;
		if (getDataList().size() % 3 == 0) {
			pageCount--;
		}
		return pageCount;
	}

}

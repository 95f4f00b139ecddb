/*
 * Read-only view of one page of a list: totals, page position, page size and that page's items.
 */
package asia.proxure.keepdata.util;

import java.util.List;

/**
 * 分页接口
 */
public interface PageDao {

    int getCount();

    int getCurrentPage();

    int getPageNum();

    int getPerPage();

    List<?> getCurrentList();
}

/*
 * Pages a list into fixed-size slices: page size and page count come from the list, and
 * currentPage is a 1-based cursor kept within 1 to pageNum by the navigation methods.
 * getCurrentList returns the subList view for the cursor's page, with a shorter last page.
 * hasNextPage and hasPrepage move the cursor as a side effect, and next/prev call them. initList
 * swaps the data and recomputes size and count but keeps currentPage.
 */
package asia.proxure.keepdata;

import java.util.List;

/**
 * 分页类实现
 */
public class PageDaoImpl implements PageDao {
    private int perPage = PER_PAGE;

    private int currentPage = 1;

    private int pageNum = 1;

    private List<?> list;
    private List<?> cList;
    
    private int allNum;
    
    public static final int PER_PAGE = 50;

    /**
     * 默认构造方法不给页面重置
     */
    public PageDaoImpl() {

    }

    /**
     *
     * 创建一个新的实例 PageDaoImpl
     * @param list List<?>
     * @param perPage int
     */
    public PageDaoImpl(List<?> list, int perPage) {
        this.list = list;
        // A page size below 1 keeps the default of 50, and one larger than the list shrinks to the
        // list size.
        if (perPage >= 1) {
        	if (perPage <= list.size()) {
        		this.perPage = perPage;
        	} else {
        		this.perPage = list.size();
        	}
        }
        if (list != null && this.perPage > 0) {
        	cList = list.subList(0, this.perPage - 1);
        }
    	allNum = this.list.size();
    	
        // Page count rounds up: 120 items at 50 per page gives 120 % 50 = 20, so 2 + 1 = 3 pages.
        // An empty list gives a page size of 0 and a count of 1.
        if (this.perPage > 0) {
	    	if (allNum % this.perPage == 0) {
	    		pageNum = allNum / this.perPage;
	    	} else {
	    		pageNum = (allNum / this.perPage) + 1;
	    	}
        } else {
        	pageNum = 1;
        }
    }

    @Override
    public int getCount() {
        return allNum;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getPageNum() {
        return pageNum;
    }

    @Override
    public int getPerPage() {
        return perPage;
    }

    @Override
    public void gotoPage(int n) {
        if (n > pageNum) {
            currentPage = pageNum;
        } else {
            currentPage = n;
        }
    }

    @Override
    public boolean hasNextPage() {
        boolean b = true;
        // The cursor moves first and is pulled back if it passes the last page, so on the last
        // page this returns false and stays put.
        currentPage++;
        if (currentPage <= pageNum) {
            b = true;
        } else {
            currentPage = pageNum;
            b = false;
        }
        return b;
    }

    @Override
    public boolean hasPrepage() {
        boolean b = true;
        // Same pattern as hasNextPage: on page 1 this returns false and the cursor stays at 1.
        currentPage--;
        if (currentPage <= 0) {
            currentPage = 1;
            b = false;
        }
        return b;
    }

    @Override
    public void headPage() {
        currentPage = 1;
    }

    @Override
    public void lastPage() {
        currentPage = pageNum;
    }

    @Override
    public void nextPage() {
        hasNextPage();
    }

    @Override
    public void prePage() {
        hasPrepage();
    }

    @Override
    public void setPerPage(int page) {
        // pageNum is not recomputed here, so getCurrentList then uses the new size with the old
        // page count.
        this.perPage = page;
    }
    
    @Override
    public List<?> getCurrentList() {
        if (currentPage > pageNum)
        	currentPage = pageNum;

        // The last page runs to allNum. For 120 items at 50 per page, page 3 is subList(100, 120),
        // and an empty list gives subList(0, 0).
        if (currentPage == pageNum) {
        	cList = list.subList((currentPage - 1) * perPage, allNum);
        } else {
	        cList = list.subList((currentPage - 1) * perPage,
	        		currentPage * perPage);
        }
        return cList;
    }
    
    @Override
    public void initList(List<?> _list) {
        list = _list;

        // Lists shorter than PER_PAGE become a single page the size of the list.
        if (list.size() < PER_PAGE) { 
    		perPage = list.size();
    	} else {
    		perPage = PER_PAGE;
    	}
    	allNum = list.size();
        if (perPage > 0) {
	    	if (allNum % perPage == 0) {
	    		pageNum = allNum / perPage;
	    	} else {
	    		pageNum = (allNum / perPage) + 1;
	    	}
        } else {
        	pageNum = 1;
        }
    }
}

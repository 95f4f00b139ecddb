/*
 * Splits an in-memory list into fixed-size pages and tracks a 1-based current page. The
 * two-argument constructor or initList sets the list, the page size, the total count and the page
 * count. The navigation methods then move currentPage, and getCurrentList slices the list for that
 * page with subList, which returns a view of the backing list.
 */
package asia.proxure.keepdata.util;

import java.util.List;

public class PageDaoImpl implements PageDao{
    /**
     * 默认每页显示的记录数
     */
    public static final int PER_PAGE=50;
    /**
     * 每页显示记录的条数,默认50条
     */
    private int perPage =PER_PAGE;
     
    /**
     * 当前页
     */
    private int currentPage=1;
     
    /**
     * 总页数
     */
    private int pageNum =1;
     
    /**
     * 所有的数据进行分页
     */
    private List<?> list;
     
    /**
     * 需要显示的数据
     */
    private List<?> cList;
     
    /**
     * 查询的数据总条数
     */
    private int allNum;
     
    /**
     * 探测是否有下一页
     */
    public  boolean hasNextPage(){
        // Moves forward before checking, so a successful probe leaves the cursor on the next page.
        // With pageNum 3 and currentPage 3, it becomes 4, is pulled back to 3, and false is
        // returned.
        currentPage++;
        if(currentPage<=pageNum)
            return true;
        else
        {
            currentPage=pageNum;
            return  false;
        }
    }
     
    /**
     * 探测是否有前一页
     * @return false代表没有前一页
     */
    public  boolean hasPrepage(){
        boolean flag=true;
        // Steps back first; from page 1 it drops to 0, is reset to 1, and false is returned.
        currentPage--;
        if(currentPage<=0)
        {
            currentPage=1;
            flag=false;
        }
        return Boolean.valueOf(flag);
    }
     
    /**
     * 直接跳转到首页
     *
     */
    public void headPage(){
        currentPage=1;
    }
     
    /**
     * 直接跳转到尾页
     */
    public void lastPage(){
        currentPage=pageNum;
    }
     
    /**
     * 跳转到下一页
     */
    public void nextPage(){
        // The page change happens inside hasNextPage; its result is not used here.
        if(hasNextPage()){
        }
    }
     
    /**
     * 跳转到前一页
     */
    public void prePage(){
        if(hasPrepage()){
        }
    }
     
    /**
     * 无参构造函数
     */
    public PageDaoImpl(){
         
    }
     
    /**
     *有参构造函数
     *@param list 要分页的数据
     *@param per 每页显示的记录条数
     */
    public PageDaoImpl(List<?> list,int per){
        // per is capped at the list size, so a list of 10 with per 50 gives perPage 10; a per
        // below 1 keeps the default of 50.
        this.list=list;
        if(per>=1)
        {
             
             
            if(per<=list.size())
            {
                this.perPage =per;
            }
            else
            {
                this.perPage =list.size();
            }
        }
         
        if(list!=null&&perPage>0)
        {
            cList=list.subList(0, perPage-1);
        }
        allNum=this.list.size();
         
        // Page count is the ceiling of allNum/perPage: 120 items at 50 per page is 2 full pages
        // plus 20, so 3. An empty list with per of at least 1 sets perPage to 0, so pageNum falls
        // back to 1.
        if(perPage>0)
        {
            if(allNum%perPage==0)
                pageNum=allNum/perPage;
            else
                pageNum=allNum/perPage+1;
        }
        else
        {
            pageNum=1;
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
     
    public void gotoPage(int n)
    {
        // Only the upper bound is clamped; an n of 0 or below is stored as given.
        if(n>pageNum)
        {
            currentPage=pageNum;
        }
        else
        {
            currentPage=n;
        }
         
    }
     
    /**
     * 设置每页显示记录的条数
     * @param n 每页显示记录的条数
     */
    public void setPerPage(int n)
    {
        // Only perPage changes; pageNum and allNum keep the values computed with the earlier page
        // size.
        perPage=n;
    }
 
    @Override
    public List<?> getCurrentList() {
        if(currentPage>pageNum)
        {
            currentPage=pageNum;
        }
         
        // The last page runs to allNum so a short final page is included: 120 items, perPage 50,
        // page 3 gives subList(100, 120).
        if(currentPage==pageNum)
        {
            cList=list.subList((currentPage-1)*perPage, allNum);
        }
        else
        {
            cList=list.subList((currentPage-1)*perPage, currentPage*perPage);
        }
         
        return cList;
    }
     
    public void initList(List<?> list)
    {
        this.list=list;
        // Sizes pages from PER_PAGE, not the current perPage, capped at the list size: 30 items
        // give perPage 30 and pageNum 1, 120 items give 50 and 3. currentPage is left unchanged.
        if(list.size()<PER_PAGE)
        {
            perPage=list.size();
        }
        else
        {
            perPage=PER_PAGE;
        }
         
        allNum=this.list.size();
         
        if(perPage>0)
        {
            if(allNum%perPage==0)
                pageNum=allNum/perPage;
            else
                pageNum=allNum/perPage+1;
        }
        else
        {
            pageNum=1;
        }
         
         
         
    }
}

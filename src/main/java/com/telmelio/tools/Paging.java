package com.telmelio.tools;

/***
 * @Description 类描述：服务器分页结果。list 为具体的 bean 数组（如 Dynamic[]），由 JsonM.parsePaging 生成
 */
public class Paging {

    private Object[] list;
    private int total;
    private boolean hasNextPage;
    private int nextPage;
    private int pageSize;

    public Object[] getList() {
        return list;
    }

    public void setList(Object[] list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean getHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public int getNextPage() {
        return nextPage;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
